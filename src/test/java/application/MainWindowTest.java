/*
 * Starts the whole program through Main.start with no converter attached. It checks the window,
 * its icon, the image resources and the LED images, then waits for the status bar to report that
 * no programmer is found. onFx is the helper both window tests use to run code on the FX thread
 * and wait for its result.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Starting the program with no converter attached. Needs a display (Xvfb on CI). */
class MainWindowTest {

	/**
	 * Hands the call to the FX thread and blocks the test thread on a future. An exception from
	 * the call comes out of get wrapped in an ExecutionException. An Error is not caught, so the
	 * future stays open until the 30 second timeout.
	 */
	static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	@Test
	void windowOpensAndReportsThatNoProgrammerIsFound() throws Exception {
		CompletableFuture<Stage> started = new CompletableFuture<>();
		// Main.start must run on the FX thread, so it runs inside startup's runnable, and the
		// stage is passed back through a future.
		Platform.startup(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			started.complete(stage);
		});
		Stage stage = started.get(30, TimeUnit.SECONDS);

		assertTrue(onFx(stage::isShowing));
		assertEquals("ENCODER PROGRAMMER UTILITY V1.6.14.06.2020", stage.getTitle());
		assertFalse(onFx(() -> stage.getIcons().isEmpty()), "the icon, loaded last in Main.start");
		for (String image : new String[] { "logoImage.png", "magnetic.gif", "optical.gif", "icons/led-green.png" })
			assertNotNull(Main.class.getResource(Main.resourceDir + image), image);

		Label statusBar = (Label) stage.getScene().lookup("#statusBar");
		// The main loop sets the text in its own time, so the label is polled every 100 ms for up
		// to 20 seconds.
		long deadline = System.currentTimeMillis() + 20000;
		while (!"PROGRAMMER NOT FOUND".equals(onFx(statusBar::getText)) && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
		assertEquals("PROGRAMMER NOT FOUND", onFx(statusBar::getText));
		for (String led : new String[] { "#deviceStatus", "#encoderStatus" })
			assertFalse(onFx(() -> ((ImageView) stage.getScene().lookup(led)).getImage().isError()), led);
	}

	@AfterAll
	static void exit() {
		Platform.exit();
	}
}
