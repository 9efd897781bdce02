/*
 * Checks that ConfigFile saves the incremental settings to a .fnc file and reads them back, and
 * how it behaves when the write fails or no encoder is detected. Each case first sets the static
 * MainController.foundEncoderType, because the tests show that the stored fields depend on it. For
 * IC_MU these are resolution, index pulse length and direction. For IC_PZ they are resolution, Z
 * gate and direction, and with a null type nothing is written or opened.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving the settings to a .fnc file and opening it again. */
class ConfigFileTest {

	/**
	 * JUnit makes a fresh empty directory for each test, so a file written in one case never shows
	 * up in another.
	 */
	@TempDir
	Path dir;

	/**
	 * Sets the encoder type first because both save and open depend on it, then names the file
	 * after the type, e.g. IC_MU.fnc. A second ConfigFile opens the file, so the values can only
	 * come back through the file.
	 */
	private DataStructures saveAndOpen(MainController.EncoderType type, DataStructures data) {
		MainController.foundEncoderType = type;
		String file = dir.resolve(type + ".fnc").toString();
		new ConfigFile().saveConfig(file, data);
		return new ConfigFile().openConfig(file);
	}

	@Test
	void icMuSettingsComeBack() {
		DataStructures data = new DataStructures();
		data.incrementalData.resolution = 2048;
		data.incrementalData.indexPulseLength = IndexPulseLength.L360;
		data.incrementalData.directionOfRotation = DirectionOfRotation.INVERSION;

		DataStructures opened = saveAndOpen(MainController.EncoderType.IC_MU, data);
		assertEquals(2048, opened.incrementalData.resolution);
		assertEquals(IndexPulseLength.L360, opened.incrementalData.indexPulseLength);
		assertEquals(DirectionOfRotation.INVERSION, opened.incrementalData.directionOfRotation);
	}

	@Test
	void icPzSettingsComeBack() {
		DataStructures data = new DataStructures();
		data.incrementalData.resolution = 5000;
		data.incrementalData.zGate = ZGate.ZB;
		data.incrementalData.directionOfRotation = DirectionOfRotation.NO_INVERSION;

		DataStructures opened = saveAndOpen(MainController.EncoderType.IC_PZ, data);
		assertEquals(5000, opened.incrementalData.resolution);
		assertEquals(ZGate.ZB, opened.incrementalData.zGate);
		assertEquals(DirectionOfRotation.NO_INVERSION, opened.incrementalData.directionOfRotation);
	}

	@Test
	void aSaveThatFailsIsPassedOn() {
		MainController.foundEncoderType = MainController.EncoderType.IC_MU;
		DataStructures data = new DataStructures();
		data.incrementalData.directionOfRotation = DirectionOfRotation.NO_INVERSION;
		// The parent folder "missing" is never created, so the write cannot succeed, and the test
		// expects that failure to come out as a RuntimeException rather than a silent return.
		assertThrows(RuntimeException.class, () -> new ConfigFile().saveConfig(dir.resolve("missing/c.fnc").toString(), data));
	}

	@Test
	void withNoEncoderNothingIsWrittenOrOpened() throws Exception {
		Path file = dir.resolve("none.fnc");
		MainController.foundEncoderType = null;
		new ConfigFile().saveConfig(file.toString(), new DataStructures());
		assertFalse(Files.exists(file));

		// A well-formed file is written by hand so that the null below comes from the null encoder
		// type, not from a bad file.
		Files.writeString(file, "{\"resolution\": 4096, \"indexPulseLength\": 0, \"directionOfRotation\": 0}");
		assertNull(new ConfigFile().openConfig(file.toString()));
	}
}
