/*
 * Stand-in for the USB-serial converter and the encoder behind it, a device these machines lack.
 * It reads the converter's request frames on standard input and writes its replies on standard
 * output, so `socat` can put it behind a pseudo-terminal (see stubs/plug). The tests use the same
 * model in process through answer().
 *
 *   java stubs/ConverterStandIn.java mu|pz|none
 *
 * mu: iC-MU on I2C address 0xA0, registers 0x00 to 0x3F. pz: iC-PZ on SPI, registers by bank and
 * address. none: no encoder, every read answers zero bytes. The registers hold what is written;
 * after the test mode command the shaft turns steadily, one turn every four seconds.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class ConverterStandIn {

	static final int MU_I2C_ADDRESS = 0xA0;
	static final long MILLIS_PER_TURN = 4000;

	private final String encoder;
	private final byte[] muRegisters = new byte[0x40];
	private final byte[][] pzBanks = new byte[256][256];
	private long resolution;
	private long turningSince = -1;

	public ConverterStandIn(String encoder) {
		this.encoder = encoder;
		if (encoder.equals("mu")) {
			muRegisters[0x3E] = 'i';
			muRegisters[0x3F] = 'C';
			muRegisters[0x13] = (byte) 0xFF; // resolution 4096, stored less one
			muRegisters[0x14] = (byte) 0x0F;
			muRegisters[0x15] = (byte) 0x80; // CW; 0x16 bits 6-7 zero: index pulse 90 degrees
		} else if (encoder.equals("pz")) {
			pzBanks[0][0x4C] = (byte) 0x80; // chip ID
			pzBanks[4][0x01] = 0x10;        // resolution 4096; bank 4 register 6 zero: CW, Z gate 0
		} else if (!encoder.equals("none")) {
			throw new IllegalArgumentException("encoder is mu, pz or none: " + encoder);
		}
	}

	/**
	 * Answers one request frame ("$CC,DATA*XX\r\n"), or null when the frame is broken or the
	 * command unknown.
	 */
	public synchronized String answer(String frame) {
		int star = frame.lastIndexOf('*');
		if (!frame.startsWith("$") || !frame.endsWith("\r\n") || star != frame.length() - 5 || frame.indexOf(',') != 3
				|| (frame.length() - 9) % 2 != 0)
			return null;
		String body = frame.substring(1, star);
		if (Integer.parseInt(frame.substring(star + 1, star + 3), 16) != checksum(body))
			return null;
		int command = Integer.parseInt(body.substring(0, 2), 16);
		byte[] data = new byte[(body.length() - 3) / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(body.substring(3 + 2 * i, 5 + 2 * i), 16);

		byte[] reply;
		switch (command) {
		case 0x01: // I2C write: address, register, count, bytes
		case 0x05: // SPI write: bank, register, count, bytes
			if (data.length != 3 + (data[2] & 0xFF))
				return null;
			byte[] written = registers(command == 0x01, data[0] & 0xFF);
			for (int i = 0; i < (data[2] & 0xFF) && written != null; i++)
				written[((data[1] & 0xFF) + i) % written.length] = data[3 + i];
			reply = new byte[0];
			break;
		case 0x02: // I2C read: address, register, count
		case 0x06: // SPI read: bank, register, count
			byte[] read = registers(command == 0x02, data[0] & 0xFF);
			reply = new byte[data[2] & 0xFF];
			for (int i = 0; i < reply.length && read != null; i++)
				reply[i] = read[((data[1] & 0xFF) + i) % read.length];
			break;
		case 0x07: // resolution, four bytes little-endian
			resolution = 0;
			for (int i = 3; i >= 0; i--)
				resolution = (resolution << 8) | (data[i] & 0xFF);
			reply = new byte[0];
			break;
		case 0x03:
			if (turningSince < 0)
				turningSince = System.currentTimeMillis();
			reply = new byte[0];
			break;
		case 0x04:
			long count = 0;
			if (turningSince >= 0 && resolution > 0)
				count = (System.currentTimeMillis() - turningSince) * resolution / MILLIS_PER_TURN % resolution;
			reply = new byte[] { (byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) (count >> 24) };
			break;
		default:
			return null;
		}
		return frame(command, reply);
	}

	/** The register file behind an I2C address or an SPI bank, or null where no encoder answers. */
	private byte[] registers(boolean i2c, int addressOrBank) {
		if (i2c && encoder.equals("mu") && addressOrBank == MU_I2C_ADDRESS)
			return muRegisters;
		if (!i2c && encoder.equals("pz"))
			return pzBanks[addressOrBank];
		return null;
	}

	static int checksum(String text) {
		int sum = 0;
		for (int i = 0; i < text.length(); i++)
			sum ^= text.charAt(i) & 0xFF;
		return sum;
	}

	static String frame(int command, byte[] payload) {
		StringBuilder body = new StringBuilder(String.format("%02X,", command));
		for (byte b : payload)
			body.append(String.format("%02X", b & 0xFF));
		return "$" + body + "*" + String.format("%02X", checksum(body.toString())) + "\r\n";
	}

	public static void main(String[] args) throws IOException {
		ConverterStandIn device = new ConverterStandIn(args.length > 0 ? args[0] : "mu");
		InputStream in = System.in;
		PrintStream out = new PrintStream(System.out, false, StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '$')
				line.reset();
			line.write(c);
			if (c == '\n') {
				String reply = null;
				try {
					reply = device.answer(line.toString(StandardCharsets.ISO_8859_1));
				} catch (RuntimeException e) { // a frame too short for its command: no reply
				}
				if (reply != null) {
					out.print(reply);
					out.flush();
				}
				line.reset();
			}
		}
	}
}
