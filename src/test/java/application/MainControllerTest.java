/*
 * Drives the controller behind Main.fxml while its main loop runs. The window is loaded once for
 * the whole class, and the loop's first pass is awaited before an iC-MU is plugged in. Its EEPROM
 * is then shown in the fields, so the later tests start from resolution 4096. Every read and write
 * of a control goes through MainWindowTest.onFx on the FX thread.
 */
package application;

import static application.MainWindowTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.hansolo.medusa.Gauge;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The controller of Main.fxml with the stand-in's iC-MU behind it. Needs a display (Xvfb on CI). */
class MainControllerTest {

	private static FXMLLoader loader;
	private static MainController controller;

	/**
	 * Polls the status label every 20 ms for up to 20 seconds, then asserts, so a timeout fails
	 * showing the last text seen.
	 */
	private static void waitFor(String status) throws Exception {
		Label statusBar = (Label) loader.getNamespace().get("statusBar");
		long deadline = System.currentTimeMillis() + 20000;
		while (!status.equals(onFx(statusBar::getText)) && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		assertEquals(status, onFx(statusBar::getText));
	}

	@BeforeAll
	static void load() throws Exception {
		Platform.startup(() -> {});
		loader = new FXMLLoader(Main.class.getResource("Main.fxml"));
		onFx(loader::load);
		controller = loader.getController();
		waitFor("PROGRAMMER NOT FOUND"); // the main loop's first pass, with no port on this machine
		StandInSerial.plug("mu");
		MainController.detectEncoder();
		// Setup and display follow detection because both work from the detected iC-MU.
		controller.indexPulseLengthZGateSetup();
		onFx(() -> { controller.dataStructuresToGui(MainController.icMuEncoder.readEEPROM()); return null; });
	}

	@Test
	void writeConfigRefusesAResolutionThatIsNotANumber() throws Exception {
		TextField resolution = (TextField) loader.getNamespace().get("resolution");
		onFx(() -> { resolution.setText(""); return null; });
		controller.writeConfigTask();
		waitFor("WRITE CONFIG ERROR.");
		// An empty resolution must leave the EEPROM at the 4096 the model starts with.
		assertEquals(4096, MainController.icMuEncoder.readEEPROM().incrementalData.resolution);

		onFx(() -> { resolution.setText("2048"); return null; });
		controller.writeConfigTask();
		waitFor("WRITE CONFIG OK.");
		assertEquals(2048, MainController.icMuEncoder.readEEPROM().incrementalData.resolution);
	}

	@Test
	void gaugeTasksSetValueMovesTheGauge() throws Exception {
		Gauge gauge = onFx(Gauge::new);
		new GaugeTasks(gauge).setValue(123f);
		long deadline = System.currentTimeMillis() + 5000;
		// The value is polled rather than read once, which gives setValue up to 5 seconds to reach
		// the gauge.
		while (onFx(gauge::getValue) != 123 && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		assertEquals(123, onFx(gauge::getValue));
	}

	@AfterAll
	static void exit() {
		Platform.exit();
	}
}
