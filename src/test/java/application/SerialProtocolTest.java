/*
 * Checks SerialProtocol's framing of "$CC,DATA*XX\r\n". txMessage builds whole frames, and
 * rxMessage returns the data bytes of a good frame and null for a broken one.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The frames the program sends to the converter and the checks on the frames it gets back. */
class SerialProtocolTest {

	private final SerialProtocol protocol = new SerialProtocol();

	@Test
	void txMessageBuildsTheFrameAndChecksum() {
		// The expected checksum is the XOR of the characters between '$' and '*': 0x30 ^ 0x32 ^
		// 0x2C = 0x2E.
		assertEquals("$02,*2E\r\n", protocol.txMessage(0x02, null, 0));
		assertEquals("$02,A03E02*2B\r\n", protocol.txMessage(0x02, new byte[] { (byte) 0xA0, 0x3E, 0x02 }, 3));
		assertEquals("$07,E8030000*55\r\n", protocol.txMessage(0x07, Utility.Uint32ToByteArrayLittleEnd(1000), 4));
	}

	@Test
	void rxMessageGivesThePayloadOfAGoodFrame() {
		assertArrayEquals(new byte[] { 0x4D, 0x55 }, protocol.rxMessage("$02,4D55*5E\r\n"));
		assertArrayEquals(new byte[0], protocol.rxMessage("$02,*2E\r\n"));
	}

	@Test
	void rxMessageRefusesABrokenFrame() {
		assertNull(protocol.rxMessage("$02,4D55*5E\r\n\0"), "size");
		assertNull(protocol.rxMessage("#02,4D55*5E\r\n"), "header");
		assertNull(protocol.rxMessage("$02,4D55*5E\n\r"), "footer");
		assertNull(protocol.rxMessage("$02,4D55*5F\r\n"), "checksum");
		// Changing one data digit from '5' to '6' changes the XOR by 0x03, so a good frame would
		// need 0x5D instead of 0x5E.
		assertNull(protocol.rxMessage("$02,4D56*5E\r\n"), "checksum over the data");
	}
}
