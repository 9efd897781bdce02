/*
 * Checks the controller's choice of pulse diagram image for every pair of settings, and that each
 * chosen file is a resource under Main.pulseDir. The controller is created with new, without FXML,
 * and a single DataStructures is overwritten for each pair.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Every setting names its own pulse diagram, and the diagram is among the resources. */
class PulseDiagramTest {

	private final MainController controller = new MainController();
	private final DataStructures data = new DataStructures();

	private String exists(String imageFile) {
		assertNotNull(imageFile);
		assertNotNull(Main.class.getResource(Main.pulseDir + imageFile), imageFile);
		return imageFile;
	}

	@Test
	void icMuDiagrams() {
		Set<String> names = new HashSet<>();
		for (DirectionOfRotation direction : DirectionOfRotation.values())
			for (IndexPulseLength length : IndexPulseLength.values()) {
				data.incrementalData.directionOfRotation = direction;
				data.incrementalData.indexPulseLength = length;
				names.add(exists(controller.icmuSelectPulseDiagram(data)));
			}
		// The set drops repeats, so 8 means eight different file names were chosen across all the
		// pairs.
		assertEquals(8, names.size());
	}

	@Test
	void icPzDiagrams() {
		Set<String> names = new HashSet<>();
		for (DirectionOfRotation direction : DirectionOfRotation.values())
			for (ZGate gate : ZGate.values()) {
				data.incrementalData.directionOfRotation = direction;
				data.incrementalData.zGate = gate;
				names.add(exists(controller.icpzSelectPulseDiagram(data)));
			}
		assertEquals(20, names.size());
	}
}
