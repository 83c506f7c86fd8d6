/*
 * A gray panel with a bold "Select:" label and a two-item drop-down list in the plain form of the
 * same font, framed by a painted bevel.
 */
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;

public class Mod4ControlPanel extends Panel {

	private static final Color bgcolor =  new Color(236,236,236);
	/**
	 * Static and public, so every instance shares this one font, and a change to it affects them
	 * all.
	 */
	public static Font labfont = new Font("SansSerif", Font.BOLD, 12);
	Label lab;
	Choice ch;

	public Mod4ControlPanel() {
		setBackground(bgcolor);
		lab = new Label("Select: ", Label.RIGHT);
		lab.setFont(labfont);
		ch = new Choice();
		ch.addItem(" Instructions");
		ch.addItem(" Adjacent dielectrics");
		ch.setFont(labfont.deriveFont(Font.PLAIN));
		add(lab);
		add(ch);
	}

	/**
	 * Paints two-pixel strips, darker on the bottom and right and brighter on the top and left,
	 * for a raised border.
	 */
	public void paint(Graphics g){
		g.setColor(bgcolor.darker());
		g.fillRect(0,getSize().height-2,getSize().width,2);
		g.fillRect(getSize().width-2,0,2,getSize().height);

		g.setColor(bgcolor.brighter());
		g.fillRect(0,0,2,getSize().height-1);
		g.fillRect(0,0,getSize().width-2,2);
	}
}
