/*
 * Draws a panel of fixed instruction text and a credit line, with a CLOSE button that a listener
 * elsewhere can use to hide it. Each paint redraws everything into an off-screen image made at the
 * panel's size on the first paint, then copies that image to the screen. The text is positioned
 * from a base height plus multiples of a 20-pixel step, and all fonts are derived from the font
 * held in the shared state object.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.TextField;

public class Instructions extends Panel {
	private static final Color bgcolor =  Color.white;

    public TextField epsilon;
    private Paint paint;
    private Image im;
    private Graphics buf;
     Mod4State state;
     
    //cancel button at bottom of window
    public  Button closeIt;


    public Instructions(Mod4State st) {
    	state = st;
    	setLayout(null);
        setBackground(bgcolor);
        
        //Add cancel button to panel
        closeIt = new  Button("CLOSE");
       closeIt.setBackground(new Color(240,240,255));
        add(closeIt);
        // Two panels go around the button to frame it: a light gray one one pixel larger on each
        // side, then a black one two pixels larger. For the button at (410,440) sized 70x27, they
        // sit at (409,439) sized 72x29 and at (408,438) sized 74x31. They are added after the
        // button so they lie beneath it.
        int bx = 410, by = 440, bw = 70, bh = 27;
 
		closeIt.setBounds(bx, by, bw, bh);
		Panel pAux = new Panel();
	    pAux.setBackground(Color.lightGray);
		add(pAux);
	    pAux.setBounds(bx-1,by-1,bw+2,bh+2);
	    pAux = new Panel();
	    pAux.setBackground(Color.black);
		add(pAux);
	    pAux.setBounds(bx-2,by-2,bw+4,bh+4);
    }
    public void paint(Graphics g){
        if(im == null){
	        im=createImage(getSize().width, getSize().height);
	        buf=im.getGraphics();
	        drawCanvas(buf);
        }
        else
			drawCanvas(buf);
        g.drawImage(im,0,0,null);
    }

	/**
	 * Goes straight to paint and skips the default background clear, because paint already redraws
	 * the whole buffered image.
	 */
	public void update(Graphics g){
		paint(g);
	}

    /**
     * Clears the visible area at once, then asks for a repaint, which redraws the buffered text.
     */
    public void clear(){
    	Graphics g = getGraphics();
		g.clearRect(0,0,getSize().width, getSize().height);
		repaint();
	}
//_______________________________________________________
    public void drawCanvas(Graphics g){

		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	        RenderingHints.VALUE_ANTIALIAS_ON);
		

		// The buffer is reused between paints, so it is wiped before the text is drawn again.
		g.clearRect(0,0,getSize().width-1, getSize().height-1);
		int x = 0;
		int y0;
		int dy = 20;

		g.setColor(Color.black);
		g.setFont(state.ttfFont.deriveFont(Font.BOLD, 16));
		g.drawString("Instructions", x+10, 15);
		g.setColor(Color.red);
		g.setFont(state.ttfFont.deriveFont(Font.BOLD, 15));
		g.drawString("Input", x + 15, y0 = 50);
		g.setColor(Color.black);
		g.setFont(state.ttfFont.deriveFont(14.0f));

		g.drawString("• Charges may be placed in either or both of the two adjoining"+
			" dielectric half-planes", x+15, y0 + dy);
		g.drawString("• Use the sliders or entries in the display panel, to set the permittivities of"+
			" the", x+15, y0 +dy*2);
		g.drawString("  two dielectrics", x+15, y0 + dy*3);
		g.drawString("• Use the slider or the entry, in the Input panel, to set a positive or negative"+
			" value", x+15, y0 + dy*4);
		g.drawString("  for a new charge to place in the display panel", x+15, y0 +dy*5);
		g.drawString("• Use \"add charge\" and click in the display panel to put charge there",
		
		 x+15, y0 +dy*6);
		g.drawString("• Select a charge and click \"edit charge value\" to see the effects of the change",
		 x+15, y0 +dy*7);
		g.drawString("• Selected charges may also be deleted or dragged to a new location in the"+
			" display panel",
		 x+15, y0 +dy*8);


		g.setColor(Color.red);
		g.setFont(state.ttfFont.deriveFont(Font.BOLD, 15));
		// The Outputs heading starts 10 steps plus 40 pixels below the Input heading, that is 50 +
		// 200 + 40 = 290; the first bullet then moves y0 on to 310.
		y0 +=10*dy+40;
		g.drawString("Outputs", x + 15, y0);
		g.setColor(Color.black);
		g.setFont(state.ttfFont.deriveFont(14.0f));

		g.drawString("• Electric potential V(x,y) is shown in shades of blue (positive) and red"+
			" (negative)", x+15, y0 +=dy);
		g.drawString("• Contour lines of constant potential are displayed in black", x+15, y0 + dy);
		g.drawString("• Electric field vector directions are shown as dark orange arrows", x+15, y0 +dy*2);
		g.drawString("• The cursor can also be used to echo the Potential and Electric Field values",
		 x+15, y0 +dy*3);
		g.drawString("   at that position", x+15, y0 +dy*4);

		drawCopyRight(g);
	}

    public void drawCopyRight(Graphics g) {
    	int dy = 20;
    	int x0Copy = 0;
    	// Places the credit at the bottom of the panel. The baseline is height - 20, for example
    	// 561 on a panel 581 high. The frame line runs at height - 35, and its vertical part goes
    	// down to the bottom edge.
    	int y0Copy = getSize().height - dy*3;
    	int x, y;
 
	    g.setColor(Color.black);
        g.setFont(state.ttfFont.deriveFont(14.0f));
        FontMetrics fm = g.getFontMetrics();


        y = y0Copy+dy;
        String s = "Applet Design: Alex Mercer and Jordan Hale";
        int y0 = y;
        x = x0Copy;
        g.drawString(s, x, y+=dy);
        int textW = fm.stringWidth(s);
        // Adds 10 here and 10 more in the line coordinates, so the frame ends 20 pixels to the
        // right of the text.
        textW += 10;

        g.setFont(state.ttfFont.deriveFont(14.0f));
        // frame line above and to the right of the credit text
        g.drawLine(x,y0+5,x+textW+10,y0+5);
        g.drawLine(x+textW+10,y0+5,x+textW+10,y+dy);
        
    }
}
