/*
 * Drives a JavaFX screen for reading, writing and testing the settings of a programmable encoder
 * reached through a serial programmer and a converter. initialize styles the labels, creates the
 * hardware objects through setup, starts the gauge thread, and starts a daemon loop. Each pass of
 * that loop queues the pending status text for the FX thread, sleeps 10 ms and runs hotPlugCheck,
 * which tracks serialOK and encoderOK. When an encoder newly appears, hotPlugCheck fills the combo
 * box, updates the icons and reads the EEPROM on another thread. Status text goes through
 * statusBarMessage under the controller's monitor: any thread writes it with setStatusBarMessage,
 * and messagesDynamicChecker applies it on the FX thread. readConfig and writeConfig run on their
 * own daemon threads, and dataStructuresToGui and guiToDataStructures convert between the widgets
 * and DataStructures.
 */
package application;

import eu.hansolo.medusa.Gauge;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.util.Duration;

/**
 * Instance fields are bound from FXML, while the static fields hold hardware handles and detection
 * state that the static methods setup and detectEncoder also use.
 */
public class MainController implements Initializable {

	/**
	 * setup assigns these in order, so if one constructor throws, the handles after it stay
	 * unassigned.
	 */
	static Serial serial;
	static FenacConverter converter;
	public static IcMuEncoder icMuEncoder;
	public static IcPzEncoder icPzEncoder;

	/**
	 * Picks the LED icon, red or green, for both the encoder and the converter status views.
	 */
	enum EncoderStatus {
		RED, GREEN
	};

	enum EncoderType {
		IC_MU, IC_PZ
	};

	/**
	 * null means no encoder is detected, and every encoder-specific branch below checks this
	 * value.
	 */
	static EncoderType foundEncoderType = null;
	private GaugeTasks gaugetasks;
	private Thread gaugeTasksThread;

	/**
	 * Hex colour strings passed to Color.web for the status bar and the test button text.
	 */
	private final String errorColor = "#FF0000";
	private final String okColor = "#008000";
	private final String ongoingColor = "#0000FF";
	private final String inTestColor = "#0000FF";
	private final String outTestColor = "#404040";

	/**
	 * The last configuration read from or written to the device. test and mainLoopTask take the
	 * resolution from it, and it is null until the first successful read or write.
	 */
	DataStructures parameters;

	// -------------------------------------MU FXML DEFINITOIONS-----------------------------------//
	@FXML
	private TextField resolution;
	@FXML
	private ComboBox<String> indexPulseLength;
	@FXML
	private Label indexPulseLengthLabel;
	@FXML
	private ComboBox<String> numberOfUVWPoles;
	@FXML
	private ComboBox<String> directionOfRotation;
	@FXML
	private ComboBox<String> abStepSize;
	@FXML
	private ComboBox<String> abFrequency;
	@FXML
	private ComboBox<String> filter;
	@FXML
	private Gauge gauge;
	@FXML
	private ImageView pulse;
	@FXML
	private ImageView encoderPicture;
	@FXML
	private ImageView logoImage;
	@FXML
	private TitledPane programmableEncoderTitledPane;

	/**
	 * Entry order must match the enum indexes: dataStructuresToGui looks entries up by each enum's
	 * value, and guiToDataStructures maps the selected index back through values().
	 */
	ObservableList<String> indexPulseLengthList = FXCollections.observableArrayList("90°", "180°", "270°", "360°");

	/**
	 * Shares the indexPulseLength combo box when an IC_PZ encoder is detected, and its indexes map
	 * onto ZGate the same way.
	 */
	ObservableList<String> zGateList = FXCollections.observableArrayList("90°(AB10)", "90°(AB11)", "90°(AB01)", "90°(AB00)",
			"180°(A1)", "180°(A0)", "180°(B1)", "180°(B0)", "360°(A)", "360°(B)");

	/**
	 * IntStream.range(1, 17) yields the strings "1" through "16".
	 */
	ObservableList<String> numberOfUVWPolesList = FXCollections
			.observableArrayList(IntStream.range(1, 17).mapToObj(num -> Integer.toString(num)).collect(Collectors.toList()));

	ObservableList<String> directionOfRotationList = FXCollections.observableArrayList("CW", "CCW");

	ObservableList<String> abStepSizeList = FXCollections.observableArrayList("18 Bit", "17 Bit", "16 Bit", "15 Bit");

	ObservableList<String> abFrequencyList = FXCollections.observableArrayList("6.25 MHz", "3.13 MHz", "1.56 MHz",
			"781.25 KHz", "390.63 KHz", "195.31 KHz", "48.83 KHz", "12.2 KHz");

	ObservableList<String> filterList = FXCollections.observableArrayList("0 dB", "15 dB", "21 dB", "27 dB", "39 dB",
			"45 dB", "51 dB");

	// -------------------------------------PZ FXML DEFINITOIONS-----------------------------------//
	@FXML
	private ComboBox<String> stMode;
	@FXML
	private ComboBox<String> ssiDataOutputFormat;
	@FXML
	private ComboBox<String> msbOutput;
	@FXML
	private ComboBox<String> lsbOutput;
	@FXML
	private ComboBox<String> zeroBitsOutput;
	@FXML
	private CheckBox ssiRingModeEnable;

	ObservableList<String> stModeList = FXCollections.observableArrayList("Absolute", "User Resolution", "Raw Data");

	ObservableList<String> ssiDataOutputFormatList = FXCollections.observableArrayList("Binary", "Gray");

	/**
	 * range(13, 38) yields 25 entries, "Bit13" through "Bit37".
	 */
	ObservableList<String> msbOutputList = FXCollections.observableArrayList(
			IntStream.range(13, 38).mapToObj(num -> "Bit" + num).collect(Collectors.toList()));
	/**
	 * range(0, 16) yields "Bit0" through "Bit15".
	 */
	ObservableList<String> lsbOutputList = FXCollections.observableArrayList(
			IntStream.range(0, 16).mapToObj(num -> "Bit" + num).collect(Collectors.toList()));

	/**
	 * Builds 8 entries: "No 0-Bits" first, then "1 x 0-Bits" through "7 x 0-Bits".
	 */
	ObservableList<String> zeroBitsOutputList = FXCollections.observableArrayList(
			Stream.concat(Stream.of("No 0-Bits"), IntStream.range(1, 8).mapToObj(num -> num + " x 0-Bits")).collect(Collectors.toList()));

	@FXML
	private ComboBox<String> mtOperatingMode;
	@FXML
	private ComboBox<String> directionOfMultiTurn;

	ObservableList<String> mtOperatingModeList = FXCollections.observableArrayList("No Ext. Multi Turn", "1 ST Bit", "2 ST Bit",
			"3 ST Bit", "4 ST Bit", "5 ST Bit", "6 ST Bit", "12 MT + 3 ST Bit", "12 MT + 4 ST Bit", "12 MT + 5 ST Bit",
			"12 MT + 6 ST Bit", "4 MT Bit", "8 MT Bit", "12 MT Bit", "16 MT Bit", "18 MT Bit");

	ObservableList<String> directionOfMultiTurnList = FXCollections.observableArrayList("CW", "CCW");

	//------------------------------------FXML DEFINITIONS----------------------------------------//
	@FXML
	ImageView deviceStatus;
	@FXML
	ImageView encoderStatus;
	@FXML
	Label statusBar;
	@FXML
	Label encoderRawVal;
	@FXML
	Label encoderAngleVal;
	@FXML
	Button testButton;
	@FXML
	Label logoLabel;

	/**
	 * The loop thread writes these, and a runLater task reads them later on the FX thread.
	 */
	static int rawPosition;
	static float positionAngle;
	/**
	 * test toggles testEnable, and lastTestEnable keeps the previous state so each toggle runs
	 * exactly one of the start or stop branches.
	 */
	boolean testEnable;
	boolean lastTestEnable;
	/**
	 * These remember the last seen connection state, so the GUI updates only when the state
	 * changes.
	 */
	static boolean serialOK = false;
	static boolean encoderOK = false;
	/**
	 * Makes the first failed check show "PROGRAMMER NOT FOUND" even though serialOK already starts
	 * false.
	 */
	static boolean firstConnection = true;
	
	private final String inTestMessage = "TESTING";

	/**
	 * Holds a single pending message, so a later call overwrites one that has not been shown yet
	 * and only the newest text reaches the label.
	 */
	private GuiMessage statusBarMessage = new GuiMessage();

	/**
	 * Set after a successful read and cleared on disconnect or read failure. The loop needs it
	 * before it restores the TESTING message.
	 */
	private boolean configReadOK = false;
	/**
	 * apply marks a message that has been set but not yet shown.
	 */
	class GuiMessage {
		public String message;
		public String colorCode;
		public boolean apply = false;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		statusBar.setStyle(
				"-fx-padding: 10;" + 
						"-fx-border-style: solid inside;"+
						"-fx-border-width: 1;"+
						"-fx-border-insets: 0;"+
						"-fx-border-radius: 1;"+
						"-fx-border-color: gray;");

		logoLabel.setStyle(
				"-fx-padding: 10;" + 
						"-fx-border-style: solid inside;"+
						"-fx-border-width: 1;"+
						"-fx-border-insets: 0;"+
						"-fx-border-radius: 1;"+
						"-fx-border-color: gray;"); 

		// Must run before mainLoop, because hotPlugCheck uses serial.
		setup();

		// Only the direction list is fixed here; the items of indexPulseLength depend on the
		// encoder type and are set in indexPulseLengthZGateSetup.
		directionOfRotation.setItems(directionOfRotationList);

		PauseTransition pause1 = new PauseTransition(Duration.seconds(3));
		pause1.play();

		//----------------------------------gui image setup---------------------------------------//
		logoImage.setImage(new Image(Main.class.getResourceAsStream(Main.resourceDir + "logoImage.png")));

		try {
			// The gauge thread is a daemon, so it does not keep the JVM alive after the window
			// closes.
			gaugetasks = new GaugeTasks(gauge);
			gaugetasks.gaugeConfig();
			gaugeTasksThread = new Thread(gaugetasks);
			gaugeTasksThread.setDaemon(true); 
			gaugeTasksThread.start();

			// Returns at once after starting the polling thread, so initialize does not block the
			// FX thread.
			mainLoop();
		}
		catch (Exception e) {System.out.println(e);}
	}

	/**
	 * Synchronized on the controller, the same monitor messagesDynamicChecker locks, so text,
	 * colour and apply always change together.
	 */
	private synchronized void setStatusBarMessage (String message, String colorCode) {

		statusBarMessage.message = message;
		statusBarMessage.colorCode = colorCode;
		statusBarMessage.apply = true;
		System.out.println(statusBarMessage.message);
	}

	/**
	 * Queues one FX task per loop pass. The task writes the label only when apply is set, then
	 * clears apply so the same text is not set again.
	 */
	private void messagesDynamicChecker () {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				synchronized(MainController.this) {
					if(statusBarMessage.apply) {
						statusBar.setText(statusBarMessage.message);
						statusBar.setTextFill(Color.web(statusBarMessage.colorCode));
						statusBarMessage.apply = false;
					}
				}
			}
		});

	}

	/**
	 * Runs on the FX thread; any other value, including null, leaves the picture unchanged.
	 */
	private void setEncoderImage(EncoderType type) {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				if(EncoderType.IC_MU == type) {
					encoderPicture.setImage(new Image(Main.class.getResourceAsStream(Main.resourceDir + "magnetic.gif")));
				}
				else if(EncoderType.IC_PZ == type) {
					encoderPicture.setImage(new Image(Main.class.getResourceAsStream(Main.resourceDir + "optical.gif")));
				}
			}
		});
	}

	/**
	 * A status other than RED or GREEN leaves the icon unchanged.
	 */
	private void encoderStatusIcon(EncoderStatus status) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if(EncoderStatus.RED == status) {
					encoderStatus.setImage(new Image(Main.class.getResourceAsStream(Main.iconsDir + "led-red.png")));
				}
				else if(EncoderStatus.GREEN == status) {
					encoderStatus.setImage(new Image(Main.class.getResourceAsStream(Main.iconsDir + "led-green.png")));
				}
			}
		});

	}

	/**
	 * Same as encoderStatusIcon, but for the converter's deviceStatus view.
	 */
	private void converterStatusIcon(EncoderStatus status) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if(EncoderStatus.RED == status) {
					deviceStatus.setImage(new Image(Main.class.getResourceAsStream(Main.iconsDir + "led-red.png")));
				}
				else if(EncoderStatus.GREEN == status) {
					deviceStatus.setImage(new Image(Main.class.getResourceAsStream(Main.iconsDir + "led-green.png")));
				}
			}
		});

	}

	/**
	 * Static, and exceptions are ignored.
	 */
	public static void setup () {
		try {
			serial = new Serial();
			icMuEncoder = new IcMuEncoder();
			icPzEncoder = new IcPzEncoder();
			// The converter is built with IcMuEncoder.I2C_ADDRESS whatever encoder is attached.
			converter = new FenacConverter(IcMuEncoder.I2C_ADDRESS);
		}

		catch (Exception e) {}
	}

	/**
	 * The queued task calls converterStatusIcon, which queues its own FX task, so the icon changes
	 * one FX pass after the text is set.
	 */
	public void serialOkGui() {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				converterStatusIcon(EncoderStatus.GREEN);
				setStatusBarMessage("CONNECTED TO : " + serial.detectedComPort(), okColor);
			}
		});
	}

	/**
	 * getDetectedEncoder is read when the FX task runs, not at call time, so a later detection
	 * result is the one shown.
	 */
	public void encoderOkGui() {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				if(getDetectedEncoder() == EncoderType.IC_MU) {
					programmableEncoderTitledPane.setText("MAGNETIC PROGRAMMABLE ENCODER");
					encoderStatusIcon(EncoderStatus.GREEN);
					setEncoderImage(EncoderType.IC_MU);
				}
				else if(getDetectedEncoder() == EncoderType.IC_PZ) {
					programmableEncoderTitledPane.setText("OPTICAL PROGRAMMABLE ENCODER");
					encoderStatusIcon(EncoderStatus.GREEN);
					setEncoderImage(EncoderType.IC_PZ);
				}
				else {
					programmableEncoderTitledPane.setText("PROGRAMMABLE ENCODER");
					setStatusBarMessage ("DEVICE NOT FOUND !!", errorColor);
					encoderStatusIcon(EncoderStatus.RED);
				}
			}
		}); 
	}

	/**
	 * Runs on the calling loop thread; the icon helpers queue their own FX work. programmerError
	 * lets the loop restore the TESTING message later.
	 */
	public void serialNotOkGui() {
		converterStatusIcon(EncoderStatus.RED);
		encoderStatusIcon(EncoderStatus.RED);
		setStatusBarMessage("PROGRAMMER NOT FOUND", errorColor);
		programmerError = true;
	}

	/**
	 * encoderError plays the same role for the encoder as programmerError does for the programmer.
	 */
	public void encoderNotOkGui() {    	
		encoderStatusIcon(EncoderStatus.RED);
		setStatusBarMessage("ENCODER NOT FOUND", errorColor);
		encoderError = true;

	}

	/**
	 * The same combo box serves as index pulse length for IC_MU and as Z gate for IC_PZ, and its
	 * label changes to match.
	 */
	public void indexPulseLengthZGateSetup () {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if(getDetectedEncoder() == EncoderType.IC_MU) {
					indexPulseLength.setItems(indexPulseLengthList);
					indexPulseLengthLabel.setText("Index Pulse Length");  
				}
				else if (getDetectedEncoder() == EncoderType.IC_PZ) {
					indexPulseLength.setItems(zGateList);  
					indexPulseLengthLabel.setText("Z Gate"); 
				}
			}
		}); 

	}

	boolean simulateIcPz = false;
	/**
	 * Edge-triggered for serial: serialOkGui runs only when serialOK goes from false to true, and
	 * serialNotOkGui runs on a true-to-false change or on the first failed check.
	 */
	public void hotPlugCheck () {

		//check if serial connection is ok
		boolean check = false;
		// With simulateIcPz set, serial probing and encoder detection are skipped and the encoder
		// type is forced to IC_PZ.
		if(simulateIcPz) {
			foundEncoderType = EncoderType.IC_PZ;
			check = true;
		}
		else {
			check = serial.hotPlugCheck();
		}

		if(check) {
			if(!serialOK) {
				serialOK = true;
				serialOkGui();
			}
		}
		else {
			// Cleared on every failed check, not only on the change, so test mode cannot restore
			// TESTING while the programmer is gone.
			configReadOK = false;    
			if(serialOK || firstConnection) {  
				firstConnection = false;
				serialOK = false;
				encoderOK = false;
				serialNotOkGui();
			}	 
		}

		//check if encoder connection is ok
		if(serialOK) {
			// Detection runs on every pass while serial is up. The encoder setup and config read
			// run only when encoderOK goes from false to true.
			if(!simulateIcPz)
				detectEncoder();
			if(getDetectedEncoder()!= null) {
				if(!encoderOK) {
					indexPulseLengthZGateSetup();
					encoderOkGui();
					// readConfig only starts a thread, so encoderOK is set before the read
					// finishes.
					readConfig();
					encoderOK = true;
				}
			}
			else  {
				// Unlike the serial branch, this runs on every pass while no encoder is found, so
				// the error message and red icon are set again each time.
				encoderOK = false;
				encoderNotOkGui();
				configReadOK = false;
			}
		}

	}

	public static EncoderType getDetectedEncoder () {
		return foundEncoderType;
	}

	/**
	 * Same as checking getDetectedEncoder() == null.
	 */
	public static boolean isDeviceNotFound() {
		if(foundEncoderType == null) {
			return true;
		}
		return false; 
	}

	/**
	 * IC_PZ is tried first. If its check throws, IC_MU is not tried and the type becomes null.
	 */
	public static void detectEncoder () {

		try {
			if(icPzEncoder.verifyEncoderID()) {
				foundEncoderType = EncoderType.IC_PZ;
			}
			else if(icMuEncoder.verifyEncoderID()){
				foundEncoderType = EncoderType.IC_MU;
			}
			else {
				foundEncoderType = null;
			}
		} 
		catch (Exception e) {
			foundEncoderType = null;
		}

	}

	/**
	 * Maps direction and pulse length to a file name, with INVERSION giving a CCW name and
	 * NO_INVERSION a CW one. For example, INVERSION with L180 gives "CCWZ180.png"; any other
	 * combination returns null.
	 */
	public String icmuSelectPulseDiagram (DataStructures data) {
		String imageFile = null;
		if(data.incrementalData.directionOfRotation  == DirectionOfRotation.INVERSION) {
			if(data.incrementalData.indexPulseLength == IndexPulseLength.L90) {
				imageFile = "CCWZ90.png";
			}
			else if(data.incrementalData.indexPulseLength == IndexPulseLength.L180) {
				imageFile = "CCWZ180.png";
			}
			else if(data.incrementalData.indexPulseLength == IndexPulseLength.L270) {
				imageFile = "CCWZ270.png";
			}
			else if(data.incrementalData.indexPulseLength == IndexPulseLength.L360) {
				imageFile = "CCWZ360.png";
			}
		}
		else if(data.incrementalData.directionOfRotation  == DirectionOfRotation.NO_INVERSION) {
			if(data.incrementalData.indexPulseLength == IndexPulseLength.L90) {
				imageFile = "CWZ90.png";
			}
			else if(data.incrementalData.indexPulseLength == IndexPulseLength.L180) {
				imageFile = "CWZ180.png";
			}
			else if(data.incrementalData.indexPulseLength == IndexPulseLength.L270) {
				imageFile = "CWZ270.png";
			}
			else if(data.incrementalData.indexPulseLength == IndexPulseLength.L360) {
				imageFile = "CWZ360.png";
			}
		}
		return imageFile;
	}

	/**
	 * Same mapping for IC_PZ using ZGate and .jpg files. For example, NO_INVERSION with ZB1 gives
	 * "ZB1CW.jpg" and INVERSION with ZA gives "ZACCW.jpg".
	 */
	public String icpzSelectPulseDiagram (DataStructures data) {
		String imageFile = null;

		if(data.incrementalData.directionOfRotation  == DirectionOfRotation.NO_INVERSION) {
			if(data.incrementalData.zGate == ZGate.ZAB10) {
				imageFile = "ZAB10CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZAB11) {
				imageFile = "ZAB11CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZAB01) {
				imageFile = "ZAB01CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZAB00) {
				imageFile = "ZAB00CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZA1) {
				imageFile = "ZA1CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZA0) {
				imageFile = "ZA0CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZB1) {
				imageFile = "ZB1CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZB0) {
				imageFile = "ZB0CW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZA) {
				imageFile = "ZACW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZB) {
				imageFile = "ZBCW.jpg";
			}
		}
		else if(data.incrementalData.directionOfRotation  == DirectionOfRotation.INVERSION) {
			if(data.incrementalData.zGate == ZGate.ZAB10) {
				imageFile = "ZAB10CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZAB11) {
				imageFile = "ZAB11CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZAB01) {
				imageFile = "ZAB01CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZAB00) {
				imageFile = "ZAB00CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZA1) {
				imageFile = "ZA1CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZA0) {
				imageFile = "ZA0CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZB1) {
				imageFile = "ZB1CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZB0) {
				imageFile = "ZB0CCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZA) {
				imageFile = "ZACCW.jpg";
			}
			else if(data.incrementalData.zGate == ZGate.ZB) {
				imageFile = "ZBCCW.jpg";
			}
		}

		return imageFile;
	}

	/**
	 * Builds the diagram from the current widget values, not from parameters. If any widget value
	 * fails to parse, the exception is printed and the old image stays.
	 */
	public void selectPulseDiagram () {

		if(isDeviceNotFound()) return;

		try {

			DataStructures data = guiToDataStructures();
			String imageFile = null;
			Rectangle2D viewportRect = null;
			if(getDetectedEncoder() == EncoderType.IC_MU) {    		
				imageFile =  icmuSelectPulseDiagram (data);
				// Rectangle2D takes minX, minY, width and height, so the MU diagram shows a 540 by
				// 280 region starting at (35, -5).
				viewportRect = new Rectangle2D (35, -5, 540, 280); //MU
			}
			else if(getDetectedEncoder() == EncoderType.IC_PZ) {
				imageFile =  icpzSelectPulseDiagram (data);
				// The PZ images are cropped to 470 by 240 starting at (-30, 70).
				viewportRect = new Rectangle2D (-30, 70, 470, 240);	// PZ
			}

			Image image = new Image(Main.class.getResourceAsStream(Main.pulseDir + imageFile));

			pulse.setImage(image);	    	
			pulse.setViewport(viewportRect);
		} 
		catch (Exception e) {System.out.println(e.toString());}
	}

	/**
	 * Uses each enum's value as an index into its list, so every value must fall within that
	 * list's range. It sets widgets, so callers run it on the FX thread.
	 */
	public void dataStructuresToGui (DataStructures data) {

		if(isDeviceNotFound()) return;

		if(getDetectedEncoder() == EncoderType.IC_MU) {

			indexPulseLength.setValue(indexPulseLengthList.get(data.incrementalData.indexPulseLength.value));
		}
		else if(getDetectedEncoder() == EncoderType.IC_PZ) {
			indexPulseLength.setValue(zGateList.get(data.incrementalData.zGate.value));
		}

		// The direction is restored the same way, indexed into the "CW"/"CCW" list.
		resolution.setText(Integer.toString(data.incrementalData.resolution));
		directionOfRotation.setValue(directionOfRotationList
				.get(data.incrementalData.directionOfRotation.value));

	}

	/**
	 * Runs the EEPROM read on a daemon thread so the FX thread is not blocked by serial I/O.
	 */
	public void readConfig () {

		Runnable task = new Runnable() { 
			@Override 
			public void run() { 
				readConfigTask(); 
			} 
		}; 

		Thread backgroundThread = new Thread(task); 
		backgroundThread.setDaemon(true); 
		backgroundThread.start(); 	  
	}

	/**
	 * The order is: read the EEPROM, send the resolution to the converter, restart test mode if it
	 * is on, queue the GUI update, then report success.
	 */
	public void readConfigTask () {

		if(isDeviceNotFound()) return;

		try {
			setStatusBarMessage("CONFIG READING...", ongoingColor);
			if(getDetectedEncoder() == EncoderType.IC_MU) {
				parameters = icMuEncoder.readEEPROM();
			}
			else if (getDetectedEncoder() == EncoderType.IC_PZ){
				parameters = icPzEncoder.readEEPROM();
			}

			converter.sendResolution(parameters.incrementalData.resolution);
			if(testEnable) { converter.startTestMode(); }

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					// The FX task reads the parameters field when it runs, so a write that
					// finishes first would show its values instead.
					dataStructuresToGui (parameters);
					selectPulseDiagram();
				} 	
			});

			setStatusBarMessage("READ CONFIG OK.", okColor);
			configReadOK = true;

		} 
		catch (Exception e) {
			setStatusBarMessage("READ CONFIG ERROR.", errorColor);
			e.printStackTrace();
			configReadOK = false;
		}

	}

	/**
	 * Returns null when no device is found, and otherwise throws on invalid widget input rather
	 * than returning partial data.
	 */
	public DataStructures guiToDataStructures () {

		if(isDeviceNotFound()) return null;

		DataStructures data = new DataStructures();

		try {
			if(getDetectedEncoder() == EncoderType.IC_MU) {
				// The selected index maps straight onto IndexPulseLength.values(), so
				// indexPulseLengthList must list its entries in the enum's declaration order. With
				// nothing selected the index is -1, which throws; the exception is printed and passed
				// on, so no caller gets a half-filled copy.
				data.incrementalData.indexPulseLength =
						IndexPulseLength.values()[indexPulseLength.getSelectionModel().getSelectedIndex()];
			}
			else if(getDetectedEncoder() == EncoderType.IC_PZ) {

				// Same index mapping as above, from zGateList onto ZGate.values().
				data.incrementalData.zGate =
						ZGate.values()[indexPulseLength.getSelectionModel().getSelectedIndex()];
			}

			// "CW" and "CCW" must follow the declaration order of DirectionOfRotation.
			data.incrementalData.directionOfRotation =
					DirectionOfRotation.values()[directionOfRotation.getSelectionModel().getSelectedIndex()];
			// An empty or non-numeric resolution throws NumberFormatException here.
			data.incrementalData.resolution = Integer.parseInt(resolution.getText());
		}
		catch (Exception e) {System.out.println(e); throw e;}
		return (data);
	}

	/**
	 * Runs the EEPROM write on a daemon thread, like readConfig.
	 */
	public void writeConfig () {

		Runnable task = new Runnable() { 
			@Override 
			public void run() { 
				writeConfigTask(); 
			} 
		}; 

		Thread backgroundThread = new Thread(task);
		backgroundThread.setDaemon(true); 
		backgroundThread.start(); 
	}


	/**
	 * parameters is replaced only after guiToDataStructures returns, so invalid input leaves the
	 * previous values in place and reports WRITE CONFIG ERROR.
	 */
	public void writeConfigTask () { 

		if(isDeviceNotFound()) return;

		try {
			setStatusBarMessage("CONFIG WRITING...", ongoingColor);

			if(getDetectedEncoder() == EncoderType.IC_MU) {
				parameters = guiToDataStructures();
				icMuEncoder.writeEEPROM(parameters);
			}
			else if (getDetectedEncoder() == EncoderType.IC_PZ) {
				parameters =  guiToDataStructures();
				icPzEncoder.writeEEPROM(parameters);
			}

			// After writing, the converter gets the new resolution and test mode is restarted if
			// it is on.
			converter.sendResolution(parameters.incrementalData.resolution);
			if(testEnable) { converter.startTestMode(); }
			
			setStatusBarMessage("WRITE CONFIG OK.", okColor);

		} 
		catch (Exception e) {
			setStatusBarMessage("WRITE CONFIG ERROR.", errorColor);
			System.out.println(e);
		}
	}

	/**
	 * Both turning test mode on and turning it off send the resolution and call startTestMode. The
	 * before-and-after pair then picks the start branch or the stop branch.
	 */
	public void test () {

		// Without a config read there is no resolution to send, and test mode stays off.
		if(parameters == null) return;

		lastTestEnable = testEnable;
		testEnable = !testEnable;

		converter.sendResolution(parameters.incrementalData.resolution);
		converter.startTestMode();

		if(testEnable && !lastTestEnable) { 

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					setStatusBarMessage(inTestMessage, inTestColor);
					gaugetasks.gaugeEnable();
					// Set again on the FX thread so both flags match once the button has been
					// updated.
					lastTestEnable = testEnable;
					testButton.setText("STOP TEST");
					testButton.setTextFill(Color.web(inTestColor));
				}
			}); 
		}

		if(!testEnable && lastTestEnable) { 

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					gaugetasks.gaugeDisable();
					setStatusBarMessage("", inTestColor);
					lastTestEnable = testEnable;
					testButton.setText("START TEST");
					testButton.setTextFill(Color.web(outTestColor));
				}
			});

		}
	}	

	public void mainLoop () {

		Runnable task = new Runnable() { 
			@Override 
			public void run() { 
				mainLoopTask(); 
			} 
		}; 

		Thread backgroundThread = new Thread(task);
		backgroundThread.setDaemon(true); 
		backgroundThread.start(); 
	}

	/**
	 * Set by the not-found GUI methods, and cleared by the loop once testing runs with a read
	 * config, which restores the TESTING status.
	 */
	boolean programmerError = false;
	boolean encoderError = false;
	/**
	 * Never returns. Each pass queues the status update, sleeps 10 ms, runs hotPlugCheck, then
	 * reads and shows the position if test mode is on.
	 */
	public void mainLoopTask () {

		while(true) {
			messagesDynamicChecker();
			try {
				Thread.sleep(10);
				hotPlugCheck();
			}
			catch (Exception e) {setStatusBarMessage("HOT PLUG CHECK ERROR", errorColor);}

			// in test mode, read the encoder position
			if (testEnable) {
				try {
					// A negative raw value skips the angle update, so the previous angle is shown
					// beside the new raw value.
					rawPosition =  icMuEncoder.readPosition();
					if(rawPosition >= 0)
						positionAngle = AngleCalc.rawPosToAngle(rawPosition, parameters.incrementalData.resolution);

					// Queued once per pass, and it reads the static fields when it runs, so it may
					// show a newer reading than the one taken on this pass.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							encoderRawVal.setText(Integer.toString(rawPosition));
							encoderAngleVal.setText(String.format("%.2f", positionAngle));
						}
					}); 

					// Restores TESTING once after a programmer or encoder error, provided a config
					// has been read since.
					if((programmerError || encoderError) && configReadOK) {
						setStatusBarMessage(inTestMessage, inTestColor);
							programmerError = false; encoderError = false;
					}
				}				

				catch (Exception e) { 
					System.out.println(e.getMessage()); 
				}
			}

		}
	}

	/**
	 * Cancelling returns null and changes nothing. A loaded file only fills the widgets and is not
	 * written to the device until writeConfig runs.
	 */
	public void openFileDialog () {
		FileChooser fc = new FileChooser();
		fc.setTitle("Open Config File");
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Fenac Encoder Config Files", "*.fnc"));
		File f = fc.showOpenDialog(null);
		if (f!=null) {
			DataStructures data = new ConfigFile().openConfig(f.getAbsolutePath());
			dataStructuresToGui (data); 
		}
	}

	/**
	 * guiToDataStructures throws on invalid input before saveConfig runs, so the saved message
	 * then does not appear.
	 */
	public void saveFileDialog () {
		FileChooser fc = new FileChooser();
		fc.setTitle("Save Config File");
		fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Fenac Encoder Config Files", "*.fnc"));
		File f = fc.showSaveDialog(null);
		if (f!=null) {
			new ConfigFile().saveConfig(f.getAbsolutePath(), guiToDataStructures());
			setStatusBarMessage("CONFIG FILE SAVED.", okColor);
		} 
	}

}
