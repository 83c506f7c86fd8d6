/*
 * A gray panel with a right-aligned "Select:" label and a two-item drop-down list, both in a
 * shared 12-point sans-serif font. Its border is painted with two-pixel strips to give a raised
 * bevel look.
 */
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Panel;
import java.awt.RenderingHints;

public class Mod4Choice extends Panel {
	private static final Color bgcolor =  new Color(236,236,236);
	Label lab;
	public
	Choice ch;
	Mod4State state;

	public Mod4Choice(Mod4State st) {
		state = st;
		setBackground(bgcolor);
		lab = new Label("Select: ", Label.RIGHT);
		lab.setFont(TheFonts.sanSerif12);
		ch = new Choice();
		ch.setFont(TheFonts.sanSerif12);
		ch.addItem(" Instructions");
		ch.addItem(" Show Fields");
		add(lab);
		add(ch);
	}

	/**
	 * The darker strips go along the bottom and right edges and the brighter strips along the top
	 * and left, so the panel looks raised.
	 */
	public void paint(Graphics g){
		g.setColor(bgcolor.darker());
		g.fillRect(0,getSize().height-2,getSize().width,2);
		g.fillRect(getSize().width-2,0,2,getSize().height);

		g.setColor(bgcolor.brighter());
		g.fillRect(0,0,2,getSize().height-1);
		g.fillRect(0,0,getSize().width-2,2);

		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	        RenderingHints.VALUE_ANTIALIAS_ON);
	}
}
