/*
 * Runs MainController's encoder jobs end to end over StandInSerial, which hands each frame to a
 * ConverterStandIn model. StandInSerial.plug rebuilds the program's objects through
 * MainController.setup() and puts in a fresh model. Every plug call therefore starts from the
 * model's initial registers, and no test sees another test's writes. Reads are expected to give
 * those initial values, and writes are checked by reading them back, including the bits outside
 * the settings.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Detecting the encoder, reading and writing its settings, and the test mode, against the stand-in. */
class ConverterJobsTest {

	@Test
	void detectEncoderFindsWhatIsPluggedIn() {
		// Detection runs again after each plug because getDetectedEncoder reports the last
		// detection. With "none", every read answers zero bytes, and the expected result is no
		// encoder plus the device-not-found flag.
		StandInSerial.plug("mu");
		MainController.detectEncoder();
		assertEquals(MainController.EncoderType.IC_MU, MainController.getDetectedEncoder());

		StandInSerial.plug("pz");
		MainController.detectEncoder();
		assertEquals(MainController.EncoderType.IC_PZ, MainController.getDetectedEncoder());

		StandInSerial.plug("none");
		MainController.detectEncoder();
		assertNull(MainController.getDetectedEncoder());
		assertTrue(MainController.isDeviceNotFound());
	}

	@Test
	void readEepromGivesTheEncodersSettings() {
		StandInSerial.plug("mu");
		DataStructures mu = MainController.icMuEncoder.readEEPROM();
		// The model starts the iC-MU with 0x0FFF in registers 0x13-0x14, one less than the 4096
		// expected here.
		assertEquals(4096, mu.incrementalData.resolution);
		assertEquals(DirectionOfRotation.NO_INVERSION, mu.incrementalData.directionOfRotation);
		assertEquals(IndexPulseLength.L90, mu.incrementalData.indexPulseLength);

		StandInSerial.plug("pz");
		DataStructures pz = MainController.icPzEncoder.readEEPROM();
		assertEquals(4096, pz.incrementalData.resolution);
		assertEquals(DirectionOfRotation.NO_INVERSION, pz.incrementalData.directionOfRotation);
		assertEquals(ZGate.ZAB10, pz.incrementalData.zGate);
	}

	@Test
	void icMuWriteIsReadBackKeepsOtherBitsAndEndsWithTheCrc() {
		StandInSerial.plug("mu");
		FenacConverter converter = MainController.converter;
		// Puts 0x15 in the low six bits of this register before the settings write, so the masked
		// check below proves that writeEEPROM leaves those bits alone.
		converter.writeEepromOneByte(IcMuEncoder.RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value, (byte) 0x15);

		DataStructures written = new DataStructures();
		written.incrementalData.resolution = 1000;
		written.incrementalData.indexPulseLength = IndexPulseLength.L270;
		written.incrementalData.directionOfRotation = DirectionOfRotation.INVERSION;
		MainController.icMuEncoder.writeEEPROM(written);

		DataStructures read = MainController.icMuEncoder.readEEPROM();
		assertEquals(1000, read.incrementalData.resolution);
		assertEquals(IndexPulseLength.L270, read.incrementalData.indexPulseLength);
		assertEquals(DirectionOfRotation.INVERSION, read.incrementalData.directionOfRotation);
		assertEquals(0x15, converter.readEepromOneByte(IcMuEncoder.RegisterAddr.LENZ_CHYSAB_PP60UVW_INVA_INVB_INVZ.value) & 0x3F);

		// CRC-16, polynomial 0x1021, start value 1, over registers 0x00-0x20 then 0x30-0x3F.
		byte[] low = converter.readEeprom((byte) 0x00, 0x21);
		byte[] high = converter.readEeprom((byte) 0x30, 0x10);
		int crc = 1;
		for (int i = 0; i < low.length + high.length; i++) {
			// The shift binds tighter than the mask, so a negative byte such as (byte) 0x80
			// becomes 0xFFFF8000 and the mask keeps only 0x8000 for the high byte.
			crc ^= (i < low.length ? low[i] : high[i - low.length]) << 8 & 0xFF00;
			// Eight steps per byte: when the top bit is set, the value shifts left and is XORed
			// with 0x1021, and the mask keeps it at 16 bits.
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
		}
		// The stored checksum is read as two bytes, high byte first.
		assertEquals(crc, Utility.byteArrayToUint16BigEnd(converter.readEeprom(IcMuEncoder.RegisterAddr.CRC16.value, 2)));
	}

	@Test
	void icPzWriteIsReadBackAndKeepsOtherBits() {
		StandInSerial.plug("pz");
		// 0xA0 sets bits 7 and 5 of bank 4 register 6, and the 0xE0 mask below checks that these
		// top three bits survive the settings write.
		MainController.converter.writeEepromSpi((byte) 4, (byte) 6, new byte[] { (byte) 0xA0 });

		DataStructures written = new DataStructures();
		written.incrementalData.resolution = 100000;
		written.incrementalData.zGate = ZGate.ZB1;
		written.incrementalData.directionOfRotation = DirectionOfRotation.INVERSION;
		MainController.icPzEncoder.writeEEPROM(written);

		DataStructures read = MainController.icPzEncoder.readEEPROM();
		assertEquals(100000, read.incrementalData.resolution);
		assertEquals(ZGate.ZB1, read.incrementalData.zGate);
		assertEquals(DirectionOfRotation.INVERSION, read.incrementalData.directionOfRotation);
		assertEquals(0xA0, MainController.converter.readEepromSpi((byte) 4, (byte) 6, 1)[0] & 0xE0);
	}

	@Test
	void testModeGivesChangingCountsBelowTheResolution() throws InterruptedException {
		StandInSerial.plug("mu");
		// With resolution 1000, the model gives elapsed milliseconds × 1000 / 4000 modulo 1000, so
		// the 50 ms sleep moves the count by about 12 and the two reads differ.
		MainController.converter.sendResolution(1000);
		MainController.converter.startTestMode();
		int first = MainController.icMuEncoder.readPosition();
		Thread.sleep(50);
		int second = MainController.icMuEncoder.readPosition();

		assertNotEquals(first, second);
		for (int count : new int[] { first, second }) {
			assertTrue(count >= 0 && count < 1000, "count " + count);
			// 360 degrees over 1000 counts is 0.36 degrees per count, so a count of 250 should
			// give 90 degrees.
			assertEquals(count * 0.36f, AngleCalc.rawPosToAngle(count, 1000), 0.001f);
		}
	}
}
