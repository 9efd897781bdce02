package application;

import stubs.ConverterStandIn;

/**
 * The serial link of the tests: hands each request frame to the converter stand-in's device model
 * and returns its reply as the port would, cut or padded with NULs to the length read.
 */
class StandInSerial extends Serial {

	private final ConverterStandIn device;

	private StandInSerial(String encoder) {
		device = new ConverterStandIn(encoder);
	}

	@Override
	public synchronized String clearWriteRead(String str, int readLen) {
		String reply = device.answer(str);
		return ((reply == null ? "" : reply) + "\0".repeat(readLen)).substring(0, readLen);
	}

	/** Joins the program's objects as MainController.setup() makes them, with mu, pz or none plugged in. */
	static void plug(String encoder) {
		MainController.setup();
		MainController.serial = new StandInSerial(encoder);
	}
}
