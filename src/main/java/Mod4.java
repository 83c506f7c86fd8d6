import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class Mod4 extends Frame implements AdjustmentListener, ItemListener, ActionListener,
MouseListener, MouseMotionListener, WindowListener{

	private static final long serialVersionUID = 352365L;

     TitlePanel titPan;
    Instructions instructions;
    Mod4Input modInput;
    Mod4State state;
    Mod4Plot modPlot;
	Font ttfFont;
	Font phiFont;
	Font italicFont;
	private static final boolean useOldFonts = true;

//_______________________________________________________
	public void start() {}
	public void stop() {}
	public void destroy() {}
//_______________________________________________________
    public static void main( String[] args ) {
        Mod4 app = new Mod4();
        // The extra 20 and 41 pixels allow for the frame insets around the 1065 by 660 layout.
        app.setSize( 1065 + 20, 660 + 41 );
        app.setVisible( true );
        app.setLayout( null );
    }
//_______________________________________________________

    public Mod4(){

		int xi = 10, yi = 34;       //offset of the panels inside the frame
		
		setLayout(null);            //no layout manager

		String osName = System.getProperty("os.name").toLowerCase();
		// The OS checks match on the lower-cased os.name prefix and are handed to TheFonts before
		// any font is chosen.
		boolean MAC_OS_X = osName.startsWith("mac os x");
		boolean PC = osName.startsWith("windows");
		TheFonts.setMAC_OS_X(MAC_OS_X);
		TheFonts.setPC_OS(PC);

       state = new Mod4State();     //Create and initialize state object
                //for state variable storage

		state.ttfFont = new Font("SansSerif", Font.PLAIN, 12);
		state.sanSerifFont = new Font("SansSerif", Font.PLAIN, 12);
		state.serifFont = new Font("Serif", Font.PLAIN, 12);
		state.symbolFont = new Font("Symbol", Font.PLAIN, 12);
		state.italicFont = new Font("Serif", Font.ITALIC, 12);

	   	if(useOldFonts) {
		    //to choose fonts that both Macs and PCs recognize as presenting html characters
		     TheFonts.setOldFonts();
	   	}

	     //Add the five panels and their borders to the outer frame

		 instructions = new Instructions(state);//Add the nested panels to the outer Frame
		 instructions.setBounds(420 +xi, 58+yi, 635, 581);

		// This hidden panel holds a button that takes the focus at the end of the constructor, so
		// no visible control starts focused.
		Panel pAux1b = new Panel();
		Button bAux = new Button();
		pAux1b.add(bAux);
		pAux1b.setVisible(false);

		// titPan is built from state.ttfFont, so the fonts must be set above before this line.
		titPan = new TitlePanel(state.ttfFont.deriveFont(Font.BOLD,15.0f), "Module 4.2", "Charges in Adjacent Dielectrics");
	
		titPan.setBounds(xi+10,yi+10,400,40); //give its coords inside its frame.
	
		Panel pAux2b = new Panel();
	    pAux2b.setBackground(Color.gray.brighter());
		pAux2b.setBounds(418 +xi, 11+yi, 637, 38);

		// modInput is a subclass of Panel.
		// Assigning it the limits shown gives a border of 1 pixel.
		modInput= new Mod4Input(state);
		modInput.setBounds(14 +xi, 59+yi, 394, 579);

		modPlot = new Mod4Plot(state);//create display panel

		modPlot.setBounds(xi+420,yi+58,635,581);
	    modPlot.setVisible(true);//show display

		Panel pAux1 = new Panel();
		pAux1.setBackground(Color.black);
		pAux1.setBounds(xi+419,yi+57,637,583);		//shaded in black

		Panel pAux2 = new Panel();
		pAux2.setBackground(Color.white);
		pAux2.setBounds(xi+13,yi+58,396,581);		//shaded in white

		Panel pAux3 = new Panel();
		pAux3.setBackground(Color.black);
		pAux3.setBounds(xi+12,yi+57,398,583);

		Panel pAux4 = new Panel();
		pAux4.setBackground(Color.cyan);
		pAux4.setBounds(xi+3,yi+3,1059,643);

		Panel pAux5 = new Panel();
		pAux5.setBackground(Color.black);
		pAux5.setBounds(xi+0,yi+0,1065,649);

	    //add all panels to Frame
	    //append panels in order designed: upper layers obscure lower layers
	    // *** must be done AFTER panels have been created
		add(pAux1b);
		add(pAux2b);
		add(titPan);
	    add(modInput);
	    add(instructions);
	    add(modPlot);
	    add(pAux2);
	    add(pAux3);
	    add(pAux1);

	    // Initial state is set only after the panels are in the frame, and before the outermost
	    // borders pAux4 and pAux5 are added.
	    modInput.initialize();		//set initial states
	    modPlot.initialPlot();

	    add(pAux4);
	    add(pAux5);
	    
        //attach listeners to ...
		addWindowListener(this);					//outer Frame
		// Listeners are attached last, so no event reaches a half-built frame.
		modInput.reset.addActionListener(this);
		
		modInput.ch2.addItemListener(this);
		modInput.ch3.addItemListener(this);
		modInput.ch4.addItemListener(this);
		modInput.ch5.addItemListener(this);
		modInput.ch6.addItemListener(this);
		modInput.ch01.addItemListener(this);
		modInput.ch02.addItemListener(this);
		modInput.ch03.addItemListener(this);
		modInput.sliderc.addAdjustmentListener(this);
		modInput.sliderdv.addAdjustmentListener(this);

		modInput.textc.addActionListener(this);
			
	    modPlot.addMouseListener(this);							//handle mouse clicked & released events
	    modPlot.addMouseMotionListener(this);	//handle mouse moved & dragged events
	    modPlot.small.addActionListener(this);	//handle click on "small" button

	    instructions.closeIt.addActionListener(this);

	    // Moves the focus to the hidden button once the frame is laid out.
	    bAux.requestFocus();
	}

/**
 * Clears the frame background and draws a magenta strip
 */

    public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
/*	    clear screen and set background color */
	    g.setColor(Color.white);
	    g.fillRect(0,0,626,585);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	        RenderingHints.VALUE_ANTIALIAS_ON);
	    g.setColor(Color.magenta);
	    g.fillRect(13,495,492,50);
	}

//_______________________________________________________
	public void windowClosing(WindowEvent we) {
		this.dispose();	
		System.exit(0);
	}
	public void windowOpened(WindowEvent we) {}		//not used
	public void windowIconified(WindowEvent we) {	}
	public void windowClosed(WindowEvent we) {	}
	public void windowDeiconified(WindowEvent we) {	}
	public void windowActivated(WindowEvent we) {	}
	public void windowDeactivated(WindowEvent we) {	}

/** 
 * In following methods handle mouse before plot()
 */
  
    public void mouseDragged(MouseEvent evt) {
		mouseDragging(evt);
	}
    public void mouseMoved(MouseEvent evt) {
		mouseMoving(evt);
	}
 
    public void mouseClicked(MouseEvent evt) {}
	public void mouseEntered(MouseEvent evt) {  }
	public void mouseExited(MouseEvent evt) {  }

	public void mousePressed(MouseEvent evt){//does the mouse action
		mActionDone(evt);
	}
	public void mouseReleased(MouseEvent evt) {  
		if(state.currentAction == Mod4State.moveCharge) {
			state.moveToPoint = evt.getPoint();
			modPlot.moveCharge();
			modPlot.drawPlot();
		}
	}

	private void mouseDragging(MouseEvent evt) {
		if (state.currentAction == Mod4State.moveCharge) {
			state.moveToPoint = evt.getPoint();
			// moveFromPoint advances only when moveCharge reports a move, so a refused step is
			// measured again from the last accepted point.
			if(modPlot.moveCharge()) {//charge moved: continue from new point & replot
				state.moveFromPoint = state.moveToPoint;
				modPlot.drawPlot();
			}
		}
	}

	private void mouseMoving(MouseEvent evt) {
 		if (state.currentAction == Mod4State.showVoltageAtCursor) {
			modPlot.getVoltageAtCursor(evt.getPoint());
			modInput.showVoltageAtCursor();
		}
	}


	private void mActionDone(MouseEvent evt) {
		//here to highlight a charge at the cursor to move or delete it
		switch(state.currentAction) {
			case Mod4State.placeCharge:
				modPlot.placeCharge(evt.getPoint());	//place charge
				modPlot.drawPlot();	//display it after adding charge

				break;
			case Mod4State.changeChargeValue:
				// A copy is stored so later changes to the event's Point cannot alter the
				// selection.
				state.highlightedPoint = new Point(evt.getPoint());
				break;
			case Mod4State.removeCharge:
				modPlot.removeCharge(evt.getPoint());
				modPlot.drawPlot();//display it after removing charge
				break;
			case Mod4State.moveCharge:
				state.moveFromPoint = evt.getPoint();
				break;
			case Mod4State.showVoltageAtCursor:
				modPlot.getVoltageAtCursor(evt.getPoint());
				modInput.showVoltageAtCursor();
				break;			
		}
	}
//_______________________________________________________
/**
 * handle events from all buttons and listeners
 */

//***************************************************
	public void actionPerformed(ActionEvent e) {
		//changes to make for each button, item, slider

		if(e.getSource() == instructions.closeIt) {	//click on instructions panel
			instructions.setVisible(false);
			modPlot.setVisible(true);
		}
		else if(e.getSource() == modPlot.small) {	//click on Plot panel>"small"
		 	instructions.setVisible(true);
			modPlot.setVisible(false);
		}
		else if(e.getSource() == modInput.textc) {
			modInput.readTextUpdateSlider();
			// Typed values change a charge only in edit mode with a selected point; otherwise they
			// only set the slider.
			if (state.currentAction == Mod4State.changeChargeValue && state.highlightedPoint != null) {
				// A copy is passed so changeCharge cannot alter the stored selection.
				modPlot.changeCharge(new Point(state.highlightedPoint));
				modPlot.drawPlot();
			}
		}

		else if (e.getSource() == modInput.reset) {	
			modInput.reset();
			modPlot.reset();
			modPlot.drawPlot();
		}
	}
//___________________________________________________________
/**
 * handle events from the sliders
 */
//***************************************************

	public void adjustmentValueChanged(AdjustmentEvent ae) {
		if(ae.getSource() == modInput.sliderdv) {
				//       something changed
			boolean newField = modPlot.changeDeltaV(state.deltaV);

			// Redraws only when changeDeltaV reports a change, which avoids recomputing the field
			// for every identical slider step.
			if (newField) {
				modPlot.drawPlot();
			}
		}
		else if(ae.getSource() == modInput.sliderc) {
			if (state.currentAction == Mod4State.changeChargeValue && state.highlightedPoint != null) {
				modPlot.changeCharge(new Point(state.highlightedPoint));
				modPlot.drawPlot();
			}
		}
	}

//***************************************************
	public void itemStateChanged(ItemEvent ie) {
		// Every item change clears the voltage readout first, including display toggles.
		modInput.clearShowVoltageStuff();	//remove selection box, if any
		if(ie.getSource() == modInput.ch2) {
			// Switching to any mode but edit drops the selection, so a later edit cannot act on a
			// stale point.
			state.highlightedPoint = null;
			state.currentAction = Mod4State.placeCharge;
		}
		else if(ie.getSource() == modInput.ch3) {
			state.currentAction = Mod4State.changeChargeValue;
		}
		else if(ie.getSource() == modInput.ch4) {
		state.highlightedPoint = null;
		state.currentAction = Mod4State.removeCharge;
		}
		else if(ie.getSource() == modInput.ch5) {
			state.highlightedPoint = null;
			state.currentAction = Mod4State.moveCharge;
		}
		else if(ie.getSource() == modInput.ch6) {
			state.highlightedPoint = null;
			state.currentAction = Mod4State.showVoltageAtCursor;
		}
		else if(ie.getSource() == modInput.ch01) {
			// Display toggles copy the checkbox state and redraw at once; the current action is
			// left as it was.
			state.displayPotentialField = modInput.ch01.getState();
			modPlot.drawPlot();

		}
		else if(ie.getSource() == modInput.ch02) {
			state.displayElectricField = modInput.ch02.getState();
			modPlot.drawPlot();

		}
		else if(ie.getSource() == modInput.ch03) {
			state.displayEquiPotentialLines = modInput.ch03.getState();
			modPlot.drawPlot();
		}
	}
}
