/*
 * Paints a fixed title and subtitle in one font as a single black line on cyan, joined by three
 * spaces and set five pixels in from the left.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.RenderingHints;

/**
 * Shows the module title and, after it on the same line, the subtitle.
 */
public class TitlePanel extends Panel {

	private Font font;
	private String title, subtitle;

	public TitlePanel(Font font, String title, String subtitle) {
		this.font = font;
		this.title = title;
		this.subtitle = subtitle;
		setBackground(Color.cyan);
	}

	public void paint(Graphics g) {
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.black);
		g.setFont(font);
		// This centres the ascent vertically: with a 40-pixel-high panel and ascent 12, the
		// baseline is at 26 and glyph tops at 14.
		int y = (getSize().height + g.getFontMetrics().getAscent()) / 2;
		g.drawString(title + "   " + subtitle, 5, y);
	}
}
