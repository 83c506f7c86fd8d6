/*
 * Opens a full Mod4 window before each test and disposes of it after each test. Each test works
 * the program as a user would, dispatching mouse, action, adjustment and item events straight to
 * the controls on the AWT event thread. Results are then read back from the shared state, from the
 * plot's potential grid and from the pixels of its image.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the program's jobs through the listeners that Mod4 joins to its controls, on the event
 * thread, as AWT does; needs a display.
 */
class Mod4Test {

	Mod4 app;
	Mod4Plot plot;
	Mod4Input input;

	@BeforeEach
	void open() throws Exception {
		EventQueue.invokeAndWait(() -> {
			app = new Mod4();
			app.setSize(1065 + 20, 660 + 41);
			app.setVisible(true);
		});
		plot = app.modPlot;
		input = app.modInput;
	}

	@AfterEach
	void close() throws Exception {
		EventQueue.invokeAndWait(() -> app.dispose());
	}

	// --- the controls, used as a user uses them ---

	/** Hands the event to its source on the event thread, then lets the events it posted run. */
	void fire(AWTEvent e, Runnable before) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// Sets the control's own state first, as a real edit would, so a listener that reads
			// the component rather than the event sees the new value.
			before.run();
			((Component) e.getSource()).dispatchEvent(e);
		});
		// Waits on an empty task so that anything the handlers queued during dispatch has run
		// before the test reads state.
		EventQueue.invokeAndWait(() -> {});
	}

	void mouse(int id, int x, int y) throws Exception {
		// Coordinates are in the plot panel's own pixels, and each mouse event is a single
		// left-button click.
		fire(new MouseEvent(plot, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1), () -> {});
	}

	void click(Component button) throws Exception {
		fire(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""), () -> {});
	}

	void type(TextField field, String text) throws Exception {
		fire(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text), () -> field.setText(text));
	}

	void slide(Scrollbar slider, int value) throws Exception {
		fire(new AdjustmentEvent(slider, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, value), () -> slider.setValue(value));
	}

	void check(Checkbox box, boolean on) throws Exception {
		fire(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box,
				on ? ItemEvent.SELECTED : ItemEvent.DESELECTED), () -> box.setState(on));
	}

	/**
	 * which is 1 or 2, giving component 3 or 4.
	 */
	Scrollbar epsilonSlider(int which) {
		// Mod4Plot adds the button, the two epsilon fields, then the epsilon1 and epsilon2 sliders.
		return (Scrollbar) plot.getComponent(2 + which);
	}

	// --- what the program shows ---

	double potentialAt(int x, int y) {
		// The grid starts at pixel 30 with three pixels a cell, so (230, 150) reads
		// potential[66][40].
		return plot.potential[(x - 30) / 3][(y - 30) / 3];
	}

	int pixel(int x, int y) {
		return ((BufferedImage) plot.im).getRGB(x, y);
	}

	int countInPlot(IntPredicate rgb) {
		int n = 0;
		// Scans x from 31 to 588 and y from 31 to 544. That is 558 by 514, or 286812 pixels, and
		// the thresholds in the tests are counts out of this total.
		for (int x = 31; x < 589; x++)
			for (int y = 31; y < 545; y++)
				if (rgb.test(pixel(x, y))) n++;
		return n;
	}

	// --- one test a job ---

	@Test
	void startOpensTitleInputAndInstructionsOverThePlot() {
		assertTrue(app.titPan.isShowing());
		assertTrue(input.isShowing());
		assertTrue(app.instructions.isShowing());
		assertTrue(app.getComponentZOrder(app.instructions) < app.getComponentZOrder(plot));
		assertNotNull(plot.im);
	}

	@Test
	void instructionsCloseAndComeBack() throws Exception {
		click(app.instructions.closeIt);
		assertFalse(app.instructions.isVisible());
		assertTrue(plot.isVisible());
		click(plot.small);
		assertTrue(app.instructions.isVisible());
		assertFalse(plot.isVisible());
	}

	@Test
	void chargeValueFromSliderAndText() throws Exception {
		slide(input.sliderc, 30);
		// The charge slider runs from 0 to 100 for charges of −5 to 5 in tenths, so 30 gives −2
		// and a typed 2.5 sets 75.
		assertEquals(-2.0, app.state.chargeToAdd);
		assertEquals("-2", input.textc.getText());
		type(input.textc, "2.5");
		assertEquals(2.5, app.state.chargeToAdd);
		assertEquals(75, input.sliderc.getValue());
	}

	@Test
	void addChargePlacesItAndItsImage() throws Exception {
		// With the start mode and value, a press above the axis puts a charge of 5 in
		// charges1Vector and its −5 image in charges2ReflVector.
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		assertEquals(1, plot.charges1Vector.size());
		assertEquals(-5.0, plot.charges2ReflVector.get(0).elemcharge);
		assertEquals(1, plot.ncharges);
		assertTrue(potentialAt(230, 150) > 0);
	}

	@Test
	void editChargeValueBySliderAndText() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		// In ch3 mode a press one pixel off still picks the charge, and later slider or text
		// changes go to that charge. Slider value 70 gives 2.
		check(input.ch3, true);
		mouse(MouseEvent.MOUSE_PRESSED, 201, 151);
		slide(input.sliderc, 70);
		assertEquals(2.0, plot.charges1Vector.get(0).elemcharge);
		type(input.textc, "-3");
		assertEquals(-3.0, plot.charges1Vector.get(0).elemcharge);
		// The image always carries the opposite sign, so −3 gives +3.
		assertEquals(3.0, plot.charges2ReflVector.get(0).elemcharge);
		assertTrue(potentialAt(230, 150) < 0);
	}

	@Test
	void deleteChargeRemovesItAndItsImage() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 200, 400);
		check(input.ch4, true);
		// In ch4 mode a press two pixels off deletes the charge at y 400, below the axis, together
		// with its image.
		mouse(MouseEvent.MOUSE_PRESSED, 202, 398);
		assertTrue(plot.charges2Vector.isEmpty());
		assertTrue(plot.charges1ReflVector.isEmpty());
		assertEquals(0.0, potentialAt(230, 400));
	}

	@Test
	void dragChargeMovesIt() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		check(input.ch5, true);
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		mouse(MouseEvent.MOUSE_DRAGGED, 250, 160);
		mouse(MouseEvent.MOUSE_RELEASED, 300, 170);
		Charge moved = plot.charges1Vector.get(0);
		// xpos counts grid cells: (300 − 30) / 3 = 90. The image is mirrored about pixel row 287,
		// so y 170 maps to 404.
		assertEquals((300 - 30) / 3, moved.xpos);
		assertEquals(2 * 287 - 170, plot.charges2ReflVector.get(0).pixelPt.y);
		assertTrue(potentialAt(300, 170) > potentialAt(200, 150));
	}

	@Test
	void fieldAndVoltageAtCursor() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		check(input.ch6, true);
		// In ch6 mode the cursor only reports. At 60 pixels right of a positive charge the field
		// angle is 0, and 60 pixels above it the angle is π/2, so angles grow upward on screen.
		// The press at 344 adds no charge.
		mouse(MouseEvent.MOUSE_MOVED, 260, 150);
		assertEquals(potentialAt(260, 150), app.state.voltageAtCursor);
		assertTrue(app.state.efieldAtCursor > 0);
		assertEquals(0.0, app.state.efieldThetaAtCursor, 0.01);
		mouse(MouseEvent.MOUSE_PRESSED, 200, 90);
		assertEquals(Math.PI / 2, app.state.efieldThetaAtCursor, 0.01);
		assertEquals(1, plot.charges1Vector.size());
	}

	@Test
	void displayTogglesDrawShadingArrowsAndLines() throws Exception {
		// The colour at (500, 100), sampled before any charge exists, serves as the reference
		// grey.
		int grey = pixel(500, 100);
		IntPredicate arrow = rgb -> rgb == Color.orange.darker().getRGB();
		IntPredicate dark = rgb -> new Color(rgb).getRed() + new Color(rgb).getGreen() < 100;
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		assertTrue(countInPlot(rgb -> rgb == grey) < 5000);
		assertEquals(0, countInPlot(arrow));
		int lines = countInPlot(dark);
		check(input.ch01, false);
		check(input.ch02, true);
		check(input.ch03, true);
		// After the three toggles, grey covers more than 100000 of the scanned pixels, over 1000
		// pixels are arrow orange, and dark pixels (red plus green under 100) grow by at least
		// 500.
		assertTrue(countInPlot(rgb -> rgb == grey) > 100000);
		assertTrue(countInPlot(arrow) > 1000);
		assertTrue(countInPlot(dark) > lines + 500);
	}

	@Test
	void numberOfEquipotentialLines() throws Exception {
		slide(input.sliderdv, 3);
		assertEquals(3, app.state.deltaV);
		assertEquals(8, plot.numEquiLines);
	}

	@Test
	void permittivitiesFromTextAndSliders() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		double above = potentialAt(260, 150);
		check(input.ch01, false);
		int downShade = pixel(500, 450);
		// The epsilon sliders are reversed: value 30 means 1 and value 0 means 4, in tenths, so 25
		// is 1.5, 5 is 3.5 and a typed 2.5 sets 15.
		type(plot.textEpsilon1, "4");
		assertEquals(0, epsilonSlider(1).getValue());
		// A larger permittivity above the axis lowers the potential there. A smaller one below
		// raises it and changes the lower shading.
		assertTrue(potentialAt(260, 150) < above);
		double below = potentialAt(260, 400);
		slide(epsilonSlider(2), 30);
		assertEquals("1", plot.textEpsilon2.getText());
		assertTrue(potentialAt(260, 400) > below);
		assertNotEquals(downShade, pixel(500, 450));
	}

	@Test
	void clearFromCursorReadoutRemovesChargesAndAddsAgain() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		mouse(MouseEvent.MOUSE_PRESSED, 200, 400);
		type(input.textc, "2");
		slide(input.sliderdv, 3);
		check(input.ch6, true);
		// Reset clears every charge and restores charge text 5, line slider 7, the readout off and
		// ch2 on, so the next press adds a charge of 5 again.
		click(input.reset);
		assertEquals(0, plot.ncharges);
		assertEquals("5", input.textc.getText());
		assertEquals(7, input.sliderdv.getValue());
		assertFalse(app.state.displayPotentialField);
		assertTrue(input.ch2.getState());
		mouse(MouseEvent.MOUSE_PRESSED, 300, 150);
		assertEquals(1, plot.ncharges);
		assertEquals(5.0, plot.charges1Vector.get(0).elemcharge);
	}

	@Test
	void closeBoxIsHandledByMod4() {
		// windowClosing ends the JVM, so only its joining is checked here.
		assertTrue(Arrays.asList(app.getWindowListeners()).contains(app));
	}

	// --- the rules the jobs rest on ---

	@Test
	void chargeTextIsClampedAndBadTextGivesZero() throws Exception {
		// Typed charges outside −5 to 5 are clamped to the limit and the slider follows. Text that
		// does not parse gives 0.
		type(input.textc, "7");
		assertEquals(5.0, app.state.chargeToAdd);
		assertEquals(100, input.sliderc.getValue());
		type(input.textc, "-9");
		assertEquals(-5.0, app.state.chargeToAdd);
		assertEquals("-5", input.textc.getText());
		assertEquals(0, input.sliderc.getValue());
		type(input.textc, "");
		assertEquals(0.0, app.state.chargeToAdd);
	}

	@Test
	void epsilonTextIsClampedToOneToFour() throws Exception {
		// 9 is clamped to 4 and 0.2 to 1, and the text is rewritten to match.
		type(plot.textEpsilon1, "9");
		assertEquals("4", plot.textEpsilon1.getText());
		assertEquals(0, epsilonSlider(1).getValue());
		type(plot.textEpsilon2, "0.2");
		assertEquals("1", plot.textEpsilon2.getText());
		assertEquals(30, epsilonSlider(2).getValue());
	}

	@Test
	void typedEpsilonShadesItsHalfPlane() throws Exception {
		check(input.ch01, false);
		int shade = pixel(500, 100);
		// At the start both halves share one shade. The sliders (1.5 above, 3.5 below) change it,
		// and typing 2.5 into both fields brings the start shade back.
		assertEquals(shade, pixel(500, 450));
		slide(epsilonSlider(1), 25);
		slide(epsilonSlider(2), 5);
		assertNotEquals(shade, pixel(500, 100));
		type(plot.textEpsilon1, "2.5");
		type(plot.textEpsilon2, "2.5");
		assertEquals(shade, pixel(500, 100));
		assertEquals(shade, pixel(500, 450));
	}

	@Test
	void chargeDraggedAcrossTheAxisChangesListsWithItsImage() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		check(input.ch5, true);
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		// A release without any drag still moves the charge. Crossing the axis moves it to the
		// lower list and its image to the upper one, at 2·287 − 400 = 174.
		mouse(MouseEvent.MOUSE_RELEASED, 200, 400);
		assertTrue(plot.charges1Vector.isEmpty() && plot.charges2ReflVector.isEmpty());
		assertEquals(400, plot.charges2Vector.get(0).pixelPt.y);
		assertEquals(2 * 287 - 400, plot.charges1ReflVector.get(0).pixelPt.y);
		assertTrue(potentialAt(230, 400) > 0);
		mouse(MouseEvent.MOUSE_PRESSED, 200, 400);
		mouse(MouseEvent.MOUSE_RELEASED, 200, 100);
		assertTrue(plot.charges2Vector.isEmpty() && plot.charges1ReflVector.isEmpty());
		assertEquals(100, plot.charges1Vector.get(0).pixelPt.y);
		// Moving it back to y 100 puts the image at 474.
		assertEquals(2 * 287 - 100, plot.charges2ReflVector.get(0).pixelPt.y);
	}

	@Test
	void changeDeltaVReportsWhetherTheCountChanged() {
		// The second call with the same value reports no change.
		assertTrue(plot.changeDeltaV(3));
		assertFalse(plot.changeDeltaV(3));
	}

	@Test
	void potentialIsContinuousAcrossTheAxis() throws Exception {
		type(plot.textEpsilon1, "4");
		type(plot.textEpsilon2, "1");
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150);
		mouse(MouseEvent.MOUSE_PRESSED, 450, 420);
		for (int x = 100; x < 580; x += 60) {
			// Rows 85 and 86 lie on either side of pixel 287 (pixels 285–287 and 288–290). With
			// permittivities of 4 above and 1 below, the two rows must still agree within 5%.
			double above = plot.potential[(x - 30) / 3][85];
			double below = plot.potential[(x - 30) / 3][86];
			assertEquals(above, below, 0.05 * Math.abs(above), "at x = " + x);
		}
	}
}
