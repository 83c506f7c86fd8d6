/*
 * Builds a fixed-position input panel whose controls read and write one shared Mod4State: a radio
 * group choosing the charge action, a charge slider paired with a text field, a line-spacing
 * slider, three plot checkboxes, and read-only voltage and field readouts beside a ShowAngle
 * arrow. initialize must run once, after the state's fonts are set and before any other method,
 * because it creates every control. The slider listener and readTextUpdateSlider keep
 * state.chargeToAdd, the text field and the slider position in step. reset and
 * clearShowVoltageStuff return controls and readouts to defaults, and paint adds only a bevel and
 * one heading.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.DecimalFormat;

public class Mod4Input extends Panel implements AdjustmentListener {

  private Mod4State state;
  private static final Color bgcolor = new Color(236, 236, 236);
  private Label titlelabel;
  public Checkbox ch2, ch3, ch4, ch5;
  public Checkbox ch6, ch01, ch02, ch03;
  public Button reset;

  private Label chargeUnitLabel, chargeLabel;
  private Label voltsUnitLabel, voltLabel;
  private Label eUnitLabel, eLabel;

  private TextField voltageField;
  private TextField efieldField;
  public TextField textc;
  public Scrollbar sliderc, sliderdv;
  public ShowAngle sa;
  /**
   * Charge slider positions 0..ScrollMax map linearly onto chargeMin..chargeMax. The scrollbar
   * maximum is ScrollMax + 1 with a visible amount of 1, so the highest reachable value is exactly
   * ScrollMax.
   */
  public int ScrollMax = 100;
  /**
   * Pixel widths measured from labelfont by getLabelWidths and getCursorStuffWidths. yLine is the
   * baseline that paint offsets the "Plot Characteristics" heading from.
   */
  int addChargeWidth, editChargeWidth, deleteChargeWidth, dragChargeWidth;
  int displayFieldWidth, potentialFieldWidth, electricFieldWidth, equipotentialWidth;
  int vLabelWidth, voltsWidth, eLabelWidth, vmWidth, yLine;


  public boolean voltageAtCursorIsValid = false;

  /**
   * chargeFormat shows at most one decimal, so 5.0 appears as "5" and -2.5 as "-2.5".
   */
  DecimalFormat chargeFormat = new DecimalFormat("#.#");
  DecimalFormat fineFormat = new DecimalFormat("#.###");
  /**
   * Exponent notation for the cursor readouts, used for both the voltage and the field magnitude.
   */
  DecimalFormat voltageFormat = new DecimalFormat("#.#####E0");

  private static final String emptyString = "                        ";

	private Font labelfont;
	
  /**
   * With a null layout every child must be placed by setBounds, which initialize does. No controls
   * exist until initialize runs.
   */
  public Mod4Input(Mod4State st) {
    super();
    setLayout(null);
    setBackground(bgcolor);
    state = st;
  }

  public void initialize() {

	// Derived from state.ttfFont, so that font must already be set or this call throws a
	// NullPointerException.
	labelfont = state.ttfFont.deriveFont(Font.BOLD, 12);  

	
    // titles  

    titlelabel = new Label("Input", Label.CENTER);
    titlelabel.setFont(TheFonts.bold16);

    reset = new Button("Clear");
    reset.setFont(TheFonts.bold12);
    add(reset);

    // A single CheckboxGroup makes ch2 through ch6 mutually exclusive radio buttons. ch2 starts
    // selected, matching the placeCharge action that Mod4State's constructor sets.
    CheckboxGroup cbg = new CheckboxGroup();
    ch2 = new Checkbox("  add charge", true, cbg);
    ch3 = new Checkbox("  edit charge value", false, cbg);
    ch4 = new Checkbox("  delete charge", false, cbg);
    ch5 = new Checkbox("  drag charge", false, cbg);

    ch6 = new Checkbox("  display electric field", false, cbg);
    Label indT = new Label("     and voltage at cursor:");

    ch2.setForeground(Color.black);
    ch2.setFont(labelfont);    
    ch3.setForeground(Color.black);
    ch3.setFont(labelfont);
    ch4.setForeground(Color.black);
    ch4.setFont(labelfont);
    ch5.setForeground(Color.black);
    ch5.setFont(labelfont);
    ch6.setForeground(Color.black);
    ch6.setFont(labelfont);
    indT.setFont(labelfont);

    ch2.setBackground(bgcolor);
    ch3.setBackground(bgcolor);
    ch4.setBackground(bgcolor);
    ch5.setBackground(bgcolor);
    ch6.setBackground(bgcolor);
    indT.setBackground(bgcolor);

    chargeLabel = new Label("charge value: ", Label.RIGHT);
    chargeLabel.setFont(labelfont);
    chargeLabel.setForeground(Color.black);
    voltLabel = new Label("V =  ", Label.RIGHT);
    voltLabel.setFont(labelfont);    
    voltLabel.setForeground(Color.black);
    eLabel = new Label("E =  ", Label.RIGHT);
    eLabel.setFont(labelfont);    
    eLabel.setForeground(Color.black);

    textc = new TextField(6);
    textc.setFont(labelfont);    
    textc.setForeground(Color.black);
    textc.setText("" + chargeFormat.format(state.chargeToAdd));
    voltageField = new TextField(6);
    voltageField.setFont(labelfont);    
    voltageField.setForeground(Color.black);
    voltageField.setText("");
    // The readouts are display only. showVoltageAtCursor, reset and clearShowVoltageStuff are the
    // only methods here that write them.
    voltageField.setEditable(false);
    efieldField = new TextField(8);
    efieldField.setFont(labelfont);    
    efieldField.setForeground(Color.black);
    efieldField.setText("");  
    efieldField.setEditable(false); 
    
    chargeUnitLabel = new Label("e ", Label.LEFT);
    chargeUnitLabel.setFont(labelfont);   
	voltsUnitLabel = new Label("Volts ", Label.LEFT);
	voltsUnitLabel.setFont(labelfont);     
	eUnitLabel = new Label("V/m ", Label.LEFT);
	eUnitLabel.setFont(labelfont);    
	
    sliderc = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, ScrollMax + 1);
    Label moreLabel = new Label("more");
    Label moreLines = new Label("lines");
    Label lessLabel = new Label("less");
    Label lessLines = new Label("lines");

    // Maximum 15 with visible amount 1 gives reachable values 0..14. adjustmentValueChanged still
    // clamps a 15 down to 14.
    sliderdv = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 15);

    sa = new ShowAngle(state);

    // These three checkboxes have no group, so each toggles on its own. ch01 starts checked,
    // matching displayPotentialField's initial true.
    ch01 = new Checkbox("  Potential field", true);
    ch02 = new Checkbox("  Electric field", false);
    ch03 = new Checkbox("  Equipotential lines:", false);

    ch01.setForeground(Color.black);
    ch01.setFont(labelfont);
    ch02.setForeground(Color.black);
    ch02.setFont(labelfont);
    ch03.setForeground(Color.black);
    ch03.setFont(labelfont);

    ch01.setBackground(bgcolor);
    ch02.setBackground(bgcolor);
    ch03.setBackground(bgcolor);



    add(chargeLabel);
    add(textc);
    add(sliderc);
    add(chargeUnitLabel);
    
    add(voltLabel);
    add(voltageField);
    add(voltsUnitLabel);
    add(eLabel);
    add(efieldField);
    add(eUnitLabel);
    add(moreLabel);
    add(moreLines);
    add(lessLabel);
    add(lessLines);
    add(sliderdv);
    add(sa);

    add(titlelabel);
    
    add(ch2);
    add(ch3);
    add(ch4);
    add(ch5);
    add(ch6);
    add(indT);
    add(ch01);
    add(ch02);
    add(ch03);    

    // Must follow the creation of labelfont, since the widths are measured in that font. It also
    // sets the panel's own font.
    getLabelWidths();

    // put items in container

    int yDiff = 4;
    int vspace = 20;
    int y = 60;
    int x = 20;
    int yloc = y;
    int chargeSliderX = x;
    int chargeSliderY = yloc + (vspace + yDiff);

    // The orange panel, then the black one, are added after the slider and each is one pixel
    // larger on every side. AWT paints later-added siblings beneath earlier ones, so they show as
    // a two-ring frame around the slider.
    sliderc.setBounds(chargeSliderX + 22, chargeSliderY + 2, 196, vspace);

    Panel ptemp1 = new Panel();
    ptemp1.setBackground(Color.orange);
    add(ptemp1);
    ptemp1.setBounds(chargeSliderX + 21, chargeSliderY + 1, 198, vspace + 2);

    Panel ptemp2 = new Panel();
    ptemp2.setBackground(Color.black);
    add(ptemp2);
    ptemp2.setBounds(chargeSliderX + 20, chargeSliderY, 200, vspace + 4);

    chargeLabel.setBounds(chargeSliderX + 20, yloc, 100, vspace);
    textc.setBounds(chargeSliderX + 120, yloc, 80, vspace);
    chargeUnitLabel.setBounds(chargeSliderX + 200, yloc, 80, vspace);

    titlelabel.setBounds(20, 5, 50, 18);

    int boxX = 40;
    int boxSpace = 200;
    int dySpace = 25;
    int by = 40;

    // Rows step by dySpace from by. With by 40 and dySpace 25, ch2 sits at y 115, ch6 at 215 and
    // indT at 240.
    ch2.setBounds(boxX, by + 3 * dySpace, addChargeWidth, vspace);
    ch3.setBounds(boxX, by + 4 * dySpace, editChargeWidth, vspace);
    ch4.setBounds(boxX, by + 5 * dySpace, deleteChargeWidth, vspace);
    ch5.setBounds(boxX, by + 6 * dySpace, dragChargeWidth, vspace);
    ch6.setBounds(boxX, by + 7 * dySpace, displayFieldWidth, vspace);

    indT.setBounds(boxX, by + 8 * dySpace, displayFieldWidth + 40, vspace);

    // The readout rows start 20 pixels further left, and boxX then advances past each piece. The
    // voltage field, for example, begins at 20 + vLabelWidth and its unit label 100 pixels later.
    boxX = boxX - 20;

    getCursorStuffWidths();
    voltLabel.setBounds(boxX, by + 9 * dySpace + 10, vLabelWidth, vspace);
    boxX = (boxX + vLabelWidth);
    voltageField.setBounds(boxX, by + 9 * dySpace + 10, 100, vspace);
    boxX = boxX + 100;
    voltsUnitLabel.setBounds(boxX, by + 9 * dySpace + 10, voltsWidth, vspace);

    boxX = 40 - 20;

    eLabel.setBounds(boxX, by + 10 * dySpace + 10, eLabelWidth, vspace);
    boxX = (boxX + eLabelWidth);
    efieldField.setBounds(boxX, by + 10 * dySpace + 10, 100, vspace);
    boxX = boxX + 100;
    eUnitLabel.setBounds(boxX, by + 10 * dySpace + 10, vmWidth - 20, vspace);

    // A 40 by 40 arrow canvas at x 220, y 285, to the right of the voltage and field rows at y 275
    // and 300.
    sa.setBounds(40 + 180, by + 9 * dySpace + 20, 40, 40);

    boxX = 40;

    // yLine = 40 + 300 + 8 = 348. paint draws the heading at 388, just above ch01 at y 405.
    yLine = by + 12 * dySpace + 8;

    ch01.setBounds(boxX, by + 14 * dySpace + 15, potentialFieldWidth, vspace);
    ch02.setBounds(boxX, by + 15 * dySpace + 15, electricFieldWidth, vspace);
    ch03.setBounds(boxX, by + 16 * dySpace + 15, equipotentialWidth, vspace);
    sliderdv.setBounds(boxX + 50, by + 17 * dySpace + 15, 140, 15);
    lessLabel.setBounds(boxX, by + 17 * dySpace + 15, 40, 15);
    lessLines.setBounds(boxX, by + 17 * dySpace + 15 + 15, 40, 15);
    moreLabel.setBounds(boxX + 200, by + 17 * dySpace + 15, 40, 15);
    moreLines.setBounds(boxX + 200, by + 17 * dySpace + 15 + 15, 40, 15);

    int exity = 535;
    int w = 60;
    int h = 20;
    // The Clear button gets the same orange-then-black framing panels as the charge slider.
    reset.setBounds(120, exity, w, h);

    Panel ptemp4 = new Panel();
    ptemp4.setBackground(Color.orange);
    add(ptemp4);
    ptemp4.setBounds(120 - 1, exity - 1, w + 2, h + 2);

    Panel ptemp5 = new Panel();
    ptemp5.setBackground(Color.black);
    add(ptemp5);
    ptemp5.setBounds(120 - 2, exity - 2, w + 4, h + 4);

    // Programmatic setValue fires no AdjustmentEvent, so state.deltaV keeps its own value until
    // the user moves this slider.
    sliderdv.setValue(7);

    // Maps the charge onto slider positions. chargeToAdd 5.0 with range -5..5 gives 100 * 10 / 10
    // = 100, and a charge of 0 would give 50.
    sliderc.setValue((int) (ScrollMax * (state.chargeToAdd
	- state.chargeMin) / (state.chargeMax - state.chargeMin)));

    sliderc.addAdjustmentListener(this);


    sliderdv.addAdjustmentListener(this);

  }

  /**
   * Each width is the label text's width plus the width of a fixed spacer string, leaving room for
   * the check box and the label's leading spaces.
   */
  private void getLabelWidths() {

	setFont(labelfont);
    FontMetrics f = getFontMetrics(getFont());
    int xspace = f.stringWidth("gegegege");
    addChargeWidth = xspace + f.stringWidth("add charge");
    editChargeWidth = xspace + f.stringWidth("edit charge value");
    deleteChargeWidth = xspace + f.stringWidth("delete charge");
    dragChargeWidth = xspace + f.stringWidth("drag charge");
    displayFieldWidth = xspace + f.stringWidth("display electric field");

    potentialFieldWidth = xspace + f.stringWidth("Potential field");
    electricFieldWidth = xspace + f.stringWidth("Electric field");
    equipotentialWidth = xspace + f.stringWidth("Equipotential lines:");


  }

  /**
   * Same measuring scheme as getLabelWidths with a shorter spacer, used for the V and E readout
   * rows.
   */
  private void getCursorStuffWidths() {
	  setFont(labelfont);
	    FontMetrics f = getFontMetrics(getFont());
	    int xspace = f.stringWidth("gege");
	    vLabelWidth = xspace + f.stringWidth("v = ");
	    voltsWidth = xspace + f.stringWidth("Volts");
	    eLabelWidth = xspace + f.stringWidth("E = ");
	    vmWidth = xspace + f.stringWidth("V/m");

  }


  /**
   * Shows state.voltageAtCursor and state.efieldAtCursor, which the caller must have updated
   * first. sa.draw then makes the arrow visible at state.efieldThetaAtCursor.
   */
  public void showVoltageAtCursor() {

    voltageField.setText("" + voltageFormat.format(state.voltageAtCursor));
    efieldField.setText("" + voltageFormat.format(state.efieldAtCursor));
    
    // draw arrow for field direction
    
    sa.draw();
  }

  /**
   * Parses the charge text. An in-range value moves the slider and is truncated to two decimals:
   * "2.347" sets position 73 and charge 2.34. An out-of-range value is clamped, and the text and
   * slider rewritten: "7" gives 5, "5" and 100. Unparseable text sets the charge to 0 and leaves
   * text and slider unchanged. The final else is reached only for "NaN", because every comparison
   * with NaN is false.
   */
  public void readTextUpdateSlider() {
    double newCharge;
    double tf;
    try {

      tf = Double.valueOf(textc.getText()).doubleValue();
      if (tf <= state.chargeMax && tf >= state.chargeMin) {
	sliderc.setValue((int) (ScrollMax * (tf - state.chargeMin)
	    / (state.chargeMax - state.chargeMin)));
	newCharge = rounder(tf, 2);
      } else if (tf > state.chargeMax) {
		newCharge = state.chargeMax;
		textc.setText("" + chargeFormat.format(state.chargeMax));
	sliderc.setValue(ScrollMax);
      } else if (tf < state.chargeMin) {
		newCharge = state.chargeMin;
		textc.setText("" + chargeFormat.format(state.chargeMin));
	sliderc.setValue(0);
      } else
	newCharge = 0;
    } catch (NumberFormatException e) {
      newCharge = 0;
    }
    state.chargeToAdd = newCharge;
  }

  /** 
   * AdjustmentListener interface
   */
  public void adjustmentValueChanged(AdjustmentEvent evt) {
    // At or above ScrollMax the charge is set exactly to chargeMax. Otherwise position p maps to
    // chargeMin + range * p / ScrollMax, so 30 gives -5 + 10 * 30 / 100 = -2.0, before truncation
    // to two places.
    if (evt.getSource() == sliderc) {
      if (sliderc.getValue() >= ScrollMax) {
	state.chargeToAdd = state.chargeMax;
	sliderc.setValue((int) (ScrollMax * (state.chargeToAdd
	    - state.chargeMin) / (state.chargeMax - state.chargeMin)));
      } else {
	state.chargeToAdd = state.chargeMin 
	    + (state.chargeMax - state.chargeMin)
	        * sliderc.getValue() / ScrollMax;
	state.chargeToAdd = rounder(state.chargeToAdd, 2);
      }
      textc.setText("" + chargeFormat.format(state.chargeToAdd));
    } else if (evt.getSource() == sliderdv) {
      // Keeps state.deltaV within 0..14 even if the scrollbar reports 15.
      if (sliderdv.getValue() >= 15) {
	state.deltaV = 14;
	sliderdv.setValue(14);
      } else {
	state.deltaV = sliderdv.getValue();
      }
    }

  }

  /**
   * Truncates toward zero rather than rounding: 2.347 becomes 234 / 100 = 2.34, and -1.239 becomes
   * -1.23.
   */
  private double rounder(double x, int places) {
    int n = 1;
    for (int i = 0; i < places; i++)
      n *= 10;
    int nx = (int)(x*n);
    return (double)nx/n;
  }
  
  /** 
   * restore the input controls and cursor readouts to their defaults
   */
  public void reset() {
    sliderdv.setValue(7);
    // Checkbox.setState fires no ItemEvent, so the action and the matching display flags in state
    // are set directly, as Mod4.itemStateChanged does.
    ch2.setState(true);
    state.currentAction = Mod4State.placeCharge;
    state.highlightedPoint = null;
    ch01.setState(false);
    ch02.setState(false);
    ch03.setState(false);

    state.displayPotentialField = false;
    state.displayEquiPotentialLines = false;
    state.displayElectricField = false;
    
    state.voltageAtCursor = 0.0;
    state.efieldAtCursor = 0.0;
    
    voltageField.setText("0");
    efieldField.setText("0");
    
    // The charge returns to chargeMax, and the slider is recomputed to ScrollMax.
    state.chargeToAdd = state.chargeMax;
    textc.setText("" + chargeFormat.format(state.chargeToAdd));
	sliderc.setValue((int) (ScrollMax * (state.chargeToAdd - state.chargeMin) 
	    / (state.chargeMax - state.chargeMin)));
	sa.reset();
	
  }

  /**
   * Blanks the readouts and hides the arrow but leaves state's cursor values as they are, unlike
   * reset.
   */
  public void clearShowVoltageStuff() {
	    voltageField.setText("0");
	    efieldField.setText("0");
		sa.reset();	    
  }

  /**
   * Darker two-pixel strips on the bottom and right, and lighter ones on the top and left, give a
   * raised bevel. The child components paint themselves, so only this frame and the heading are
   * drawn here.
   */
  public void paint(Graphics g) {
    // draw the 3D frame around subpanels.
    g.setColor(bgcolor.darker());
    g.fillRect(0, getSize().height - 2, getSize().width, 2);
    g.fillRect(getSize().width - 2, 0, 2, getSize().height);
    g.setColor(bgcolor.brighter());
    g.fillRect(0, 0, 2, getSize().height - 1);
    g.fillRect(0, 0, getSize().width - 2, 2);

    ((Graphics2D)g).setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

    
    g.setColor(Color.black);
    g.setFont(TheFonts.bold14);
    g.drawString("Plot Characteristics:", 40, yLine + 40);
    
  }


}
