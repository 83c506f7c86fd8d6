import java.awt.Graphics;

/**
 * Filled arrowheads for the two-pixel-wide axis lines; the tip is at (x, y).
 */
public class MyArrows {

	/**
	 * The base is 12 pixels from the tip and 11 wide, and x with x + 1 makes the two-pixel tip.
	 */
	public static void drawDblUpArrow(Graphics g, int x, int y) {
		g.fillPolygon(new int[] {x, x + 1, x + 6, x - 5}, new int[] {y, y, y + 12, y + 12}, 4);
	}

	public static void drawDblDownArrow(Graphics g, int x, int y) {
		g.fillPolygon(new int[] {x, x + 1, x + 6, x - 5}, new int[] {y, y, y - 12, y - 12}, 4);
	}

	public static void drawDblRightArrow(Graphics g, int x, int y) {
		g.fillPolygon(new int[] {x, x, x - 12, x - 12}, new int[] {y, y + 1, y + 6, y - 5}, 4);
	}
}
