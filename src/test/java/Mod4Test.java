import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the program's jobs through Mod4's own listeners; needs a display.
 */
class Mod4Test {

	Mod4 app;

	@BeforeEach
	void open() {
		app = new Mod4();
	}

	@AfterEach
	void close() {
		app.dispose();
	}

	@Test
	void startBuildsPanelsAndFirstImage() {
		assertTrue(app.isAncestorOf(app.titPan));
		assertTrue(app.isAncestorOf(app.modInput));
		assertTrue(app.instructions.isVisible());
		assertNotNull(app.modPlot.im);
		assertEquals(Mod4State.placeCharge, app.state.currentAction);
	}
}
