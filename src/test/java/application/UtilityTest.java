/*
 * Checks Utility's byte conversions against fixed values: little-endian for resolutions,
 * big-endian for the checksum, and setting and resetting a single bit.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The byte conversions that the encoders use to fill and read their registers. */
class UtilityTest {

	@Test
	void littleEndianRegistersOfTheResolution() {
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x0F }, Utility.shortToByteArrayLittleEnd(4095, 2));
		assertEquals(4095, Utility.byteArrayToUint16LittleEnd(new byte[] { (byte) 0xFF, 0x0F }));
		// 0xFFFF must read as 65535, so the bytes are taken as unsigned.
		assertEquals(65535, Utility.byteArrayToUint16LittleEnd(new byte[] { (byte) 0xFF, (byte) 0xFF }));
		// 100000 is 0x000186A0, written low byte first.
		assertArrayEquals(new byte[] { (byte) 0xA0, (byte) 0x86, 0x01, 0x00 }, Utility.Uint32ToByteArrayLittleEnd(100000));
		assertEquals(100000, Utility.byteArrayToUint32LittleEnd(new byte[] { (byte) 0xA0, (byte) 0x86, 0x01, 0x00 }));
	}

	@Test
	void bigEndianChecksum() {
		assertArrayEquals(new byte[] { 0x12, 0x34 }, Utility.Uint16ToByteArrayBigEnd(0x1234));
		assertEquals(0xFE01, Utility.byteArrayToUint16BigEnd(new byte[] { (byte) 0xFE, 0x01 }));
	}

	@Test
	void singleBitsOfASettingsRegister() {
		// 0x15 with bit 7 set is 0x95, and resetting that bit gives 0x15 back.
		assertEquals((byte) 0x95, Utility.setByteBit((byte) 0x15, 7));
		assertEquals((byte) 0x15, Utility.resetByteBit((byte) 0x95, 7));
	}
}
