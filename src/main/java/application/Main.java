/*
 * Starts the JavaFX window: it loads Main.fxml into a fixed 1002×552 scene, applies the stylesheet
 * and font, shows the stage, then adds the icon. The resource paths are relative, so they resolve
 * against the application package.
 */
package application;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class Main extends Application 
{
	Pane root;
	static String resourceDir  = "resources/";
	static String pulseDir   = resourceDir + "pulses/";
	static String iconsDir   = resourceDir + "icons/";
	static String fontsDir   = resourceDir + "fonts/";
	
		
	public void start(Stage primaryStage) 
	{
		try 
		{
			root = FXMLLoader.load(getClass().getResource("Main.fxml"));
			Scene scene = new Scene(root, 1002, 552);
			// Clearing first leaves application.css as the only stylesheet.
			scene.getStylesheets().clear();
			scene.getStylesheets().add(getClass().getResource(resourceDir + "application.css").toExternalForm());
			Font.loadFont(Main.class.getResource(fontsDir + "TT0142M_.TTF").toExternalForm(), 12);
			primaryStage.setScene(scene);
			primaryStage.setResizable(false);
			primaryStage.setTitle("ENCODER PROGRAMMER UTILITY V1.6.14.06.2020");
			primaryStage.show();	
			
			// System.exit stops the JVM, ending any other threads still running, not just the
			// window.
			primaryStage.setOnCloseRequest(event -> 
			{
			    System.exit(0);
			});		

			Image image = new Image(Main.class.getResourceAsStream(iconsDir + "icon.png"));
			primaryStage.getIcons().add(image);
		} catch(Exception e) {e.printStackTrace();}
	}
	

	public static void main(String[] args) 
	{
		launch(args);
	}
	
}
