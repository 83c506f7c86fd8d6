import java.awt.Font;
import java.awt.Graphics;

/**
 * Draws a label in which the text between *subscript* and *end-subscript* is smaller and lowered,
 * and the text between *superscript* and *end-superscript* smaller and raised.
 */
public class STR {

	private static final String[] markers = {"*subscript*", "*end-subscript*",
		"*superscript*", "*end-superscript*"};

	/**
	 * The baseline of the plain text is at (x, y), in the current font and colour of g.
	 */
	public static void displayString(String s, Graphics g, int x, int y) {
		Font plain = g.getFont();
		Font small = plain.deriveFont(plain.getSize2D() * 0.7f);
		int dy = 0;
		int i = 0;
		while (true) {
			int next = s.length();
			int marker = -1;
			for (int m = 0; m < markers.length; m++) {
				int at = s.indexOf(markers[m], i);
				// The earliest marker wins; at the same position the lower index is kept because a
				// later one needs at < next.
				if (at >= 0 && at < next) {
					next = at;
					marker = m;
				}
			}
			String part = s.substring(i, next);
			g.drawString(part, x, y + dy);
			// The width is measured before setFont below, so it uses the font this part was drawn
			// in.
			x += g.getFontMetrics().stringWidth(part);
			if (marker < 0) break;
			i = next + markers[marker].length();
			// markers 0 and 2 open a smaller part, 1 and 3 return to the plain font
			g.setFont(marker % 2 == 0 ? small : plain);
			// With a 12-point plain font, subscripts drop 4 pixels and superscripts rise 6.
			dy = marker == 0 ? plain.getSize() / 3 : marker == 2 ? -plain.getSize() / 2 : 0;
		}
		g.setFont(plain);
	}
}
