package application;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortPacketListener;

public class Serial 
{
	private SerialPort comPort = null;
	private int rawPosition;
	private int returnPacketSize = 0;
	private Boolean DEBUG = true;
	private String receivedData;
	// The listener appends from jSerialComm's event thread while callers clear or parse it, so
	// it is a StringBuffer, whose methods are synchronized.
	private StringBuffer buffer = new StringBuffer("");
	private String detectedUsbComPort;
	private boolean portIsReady = false;
 
	/**
	 * Returns the system name of the first port whose name or description matches either string,
	 * or null if none matches.
	 */
	public String detectUsbComPort()
	{
		SerialPort [] list = SerialPort.getCommPorts();
		for(SerialPort port : list)
		{
			if(port.getDescriptivePortName().contains("USB Serial Port") || port.getPortDescription().contains("FT232R USB UART"))
				return port.getSystemPortName();
		}
		return null;
	}
	
	
	public String detectedComPort()
	{
		return detectedUsbComPort;
	}
	
	/**
	 * Meant to be polled. The port is opened only on the change to ready, and losing the device
	 * clears portIsReady so the next detection reopens it.
	 */
	public boolean hotPlugCheck()
	{
		// jSerialComm keeps listing an open port after its device is gone, and the port then
		// fails; closing it lets the detection below see the loss, or reopen a port still there.
		if(portIsReady && comPort.bytesAvailable() < 0)
		{
			comPort.closePort();
			portIsReady = false;
		}
		detectedUsbComPort = detectUsbComPort();
		
		if(detectedUsbComPort == null)
		{
			if(portIsReady)
				comPort.closePort();
			portIsReady = false;
		}
		else if(!portIsReady)
		{
			comPort = SerialPort.getCommPort(detectedUsbComPort);
			try
			{
				// An earlier cycle's handle was closed when its port was lost, so this close finds
				// the new port shut. Exceptions are only printed.
				comPort.closePort();
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
			
			comPort.setBaudRate(115200);
			
			
			comPort.openPort();
			// A failed open returns false with portIsReady still false, so the next call tries
			// again.
			if(!comPort.isOpen())
				return false;
			// Reads block up to 1000 ms, and writes have no timeout.
			comPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 1000, 0);
			portIsReady = true;
		}
		
		return portIsReady;

	}
	
	public void write(String str)
	{
		// The length passed is the char count, which matches the byte count only for single-byte
		// characters.
		comPort.writeBytes(str.getBytes(), str.length());
	}
	
	public String read(int readLen)
	{
		//Block until bytes are read. 
		byte[] buffer = new byte[readLen];
		// Returns after readLen bytes or the 1000 ms timeout. Any bytes left unfilled stay zero
		// and show up as NUL chars.
		comPort.readBytes(buffer, readLen);
		return new String(buffer);
	
	}
	
	/**
	 * Synchronized so one request/reply exchange finishes before another starts. Stale input is
	 * flushed first so the reply is not mixed with leftovers.
	 */
	public synchronized String clearWriteRead(String str, int readLen) 
	{
		clearBuffer();
		write(str);
		return read(readLen);
	}
	
	/**
	 * Empties the listener's buffer too, and drains pending port bytes by reading and discarding
	 * them.
	 */
	public void clearBuffer()
	{
		buffer.setLength(0);
		
		if(comPort.bytesAvailable() > 0)
		{
			byte[] data = new byte[comPort.bytesAvailable()];
			comPort.readBytes(data, comPort.bytesAvailable());
		}
	}
	
	/**
	 * Replaces any earlier listener. Events then arrive in packets of returnSize bytes.
	 */
	public void activateListener(int returnSize)
	{
		returnPacketSize = returnSize;
		
		PacketListener listener = new PacketListener(); // Create a new instance of the PacketListener
		comPort.removeDataListener(); // Remove any existing listeners
		comPort.addDataListener(listener); // Add the PacketListener
	}
	
	
	private final class PacketListener implements SerialPortPacketListener 
	{
		@Override
		public int getListeningEvents() { return SerialPort.LISTENING_EVENT_DATA_RECEIVED; }
		@Override
		public int getPacketSize() {return returnPacketSize;}
			
		@Override
		public void serialEvent(SerialPortEvent event) 
		{
			byte[] newData = event.getReceivedData(); // Get the newly received data as a byte array from the event
			
			if (DEBUG)
			{				
				System.out.println("Received data of size: " + newData.length);
				for (int i = 0; i < newData.length; i++)
					System.out.print((char) newData[i]);
				System.out.print("\n");
			}
			buffer.append(new String(newData));
		}
	}
		
	public String getReceivedData()
	{
		return receivedData;
	}
	
	public StringBuffer getStreamData()
	{
		return buffer;
	}
	
	public int getRawPosition()
	{
		return rawPosition; 
	}
	
	
	/**
	 * Bench loops. Cases 1 to 3 never return.
	 */
	public void selfTest(int testNo)
	{
		
		FenacConverter converter = new FenacConverter(IcMuEncoder.I2C_ADDRESS);
		IcMuEncoder encoder = new IcMuEncoder();
		switch(testNo)
		{
		case 1:
			while(true)
			{
				encoder.readEeprom();
				Utility.sleep(1000);
				System.out.println("read eeprom data = "+AngleCalc.parseEepromData(this.getStreamData()));
			}
		case 2:
			converter.sendResolution(4096);

			converter.startTestMode();
			while(true) 
				 {
					int rawPosition = AngleCalc.parseRawCount(getStreamData());
					if(rawPosition >= 0)
						System.out.println("pos count = "+rawPosition);
			        
					Utility.sleep(10);
				 }
		
		case 3: 
			while(true) 
				hotPlugCheck();
			
		}
	}
	
	public static void main(String[] args) 
	{
		Serial ser = null;
		try 
		{
			ser = new Serial();
		}
		catch(Exception e) {}
		
	 	ser.selfTest(3);   //comport check
	}
}
