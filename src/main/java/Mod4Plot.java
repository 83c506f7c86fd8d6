/*
 * Draws the potential of point charges placed near a flat boundary between two dielectric regions,
 * epsilon1 above and epsilon2 below, by adding an opposite-signed image charge at each real
 * charge's mirror point. Charge edits change paired Vectors in which a real charge and its image
 * share an index. drawPlot flattens those Vectors into parallel arrays, recomputes the potential
 * grid, and layers shading, contours, field arrows, charges and a surface-charge curve into an
 * off-screen image that paint copies out. The sliders and text fields for the two epsilons stay in
 * step through the listeners, and each listener ends in drawPlot. initialPlot must run before any
 * other method.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DecimalFormat;
import java.util.Vector;

public class Mod4Plot extends Panel implements
        AdjustmentListener, ActionListener, TextListener {
    private static final long serialVersionUID = 352366L;
    /**
     * Copied into max_number_charges when each instance is created.
     */
    private static int NMAX = 5000;

    /**
     * These scale factors are static, and plot_contours overwrites them with the plot width and
     * height in pixels (559 and 515 after initialPlot) to map normalised contour coordinates back
     * to pixels.
     */
    private static int xscale = 3;
    private static int yscale = 3;
    /**
     * Each potential grid cell is a 3 by 3 pixel square; every pixel-to-grid conversion, every
     * cell fill and every grid-unit distance in the potential and field sums depends on this
     * value.
     */
    private static int numberPixelsPerGrid = 3;
    /**
     * Both values are derived from deltaX in initialPlot: about 42.92 pixels per nanometre, so one
     * pixel is about 0.0233 nm.
     */
    private double nmPerPixel;
    private double pixelsPerNm;
    private double pixelsPerNmOver4piepsilon;
    /**
     * Equals pixelsPerNmOver4piepsilon divided by the 3 pixels per cell; the potential and field
     * sums, whose distances are in grid cells, are multiplied by it before they are stored or
     * drawn.
     */
    private double gridsPerNmOver4piepsilon;

    /**
     * Count of real charges in the flattened arrays; only drawPlot sets it. It stays 0 until then,
     * which keeps every field and potential loop away from the still-null arrays.
     */
    int ncharges;
    int nDispCharges;
    /**
     * drawPlot fills these arrays: real charges from charges1Vector first, then from
     * charges2Vector. The Refl arrays hold the images of charges1Vector first, then the images of
     * charges2Vector, so index k in both sets refers to one charge and its image.
     */
    int[] xpos;
    int[] ypos;
    int[] xposRefl;
    int[] yposRefl;
    double[] charge;
    double[] chargeRefl;
    double[] elemcharge;
    Point[] pixelPt;
    /**
     * charges1Vector holds charges at or above the plane (pixel y at most yMid), and
     * charges2ReflVector holds their images below it; charges2Vector and charges1ReflVector play
     * the same roles for charges below. Every method here adds, moves and removes entry i of a
     * real Vector together with entry i of its image Vector, so the two stay paired by index.
     */
    Vector<Charge> charges1Vector = new Vector<>();    
    Vector<Charge> charges2Vector = new Vector<>(); // below plane; added to charges1Vector to make potential field
    Vector<Charge> charges1ReflVector = new Vector<>();
    Vector<Charge> charges2ReflVector = new Vector<>();
    double[] charges1, charges2, charges1Refl, charges2Refl;
    /**
     * Grid rows 0 to 85 lie at or above the plane and rows 86 to 171 lie below it;
     * calculate_potential_field and every side test on ypos use yGridAtYmid as the dividing row.
     */
    static int yGridAtYmin, yGridAtYmid, yGridAtYmax;

    Vector<Charge> chargeVector = new Vector<>();
    Vector<Charge> elemChargeVector = new Vector<>();
    Vector<Charge> pixelPtVector = new Vector<>();

    /**
     * Number of equipotential levels requested; changeDeltaV sets it to an even count and reset()
     * puts it back to 16.
     */
    int numEquiLines;
    private static final int EQUI_LINES_INIT = 16;
    /**
     * Each array holds the plot's minimum pixel, its maximum pixel and the pixels per nanometre;
     * index 0 is the pixel where grid cell 0 starts.
     */
    double[] xrange = new double[3];
    double[] yrange = new double[3];
    /**
     * Static; initialPlot sets them to 185 columns and 172 rows, and every grid array and grid
     * loop is sized from them.
     */
    static int nxgrid, nygrid;
    /**
     * Indexed [column][row]; allocated once in initialPlot, and calculate_potential_field
     * overwrites every cell of it.
     */
    double[][] potential;
    /**
     * Holds one surface charge value per grid column, and the largest magnitude among them, which
     * scales the curve to 40 pixels.
     */
    double[] chDensity;
    double chDensityMax;
    /**
     * Set once in initialPlot from state.epsilon; calculateChargeDensity multiplies epsilon times
     * field by it to get the surface charge values.
     */
    static double epsilonOverDeltaY;
    /**
     * Largest value in the last computed potential grid; draw_isopotential_lines spaces its levels
     * between this value and potentialMin.
     */
    double potentialMax;

    double potentialMin;
    int max_number_charges = NMAX;
    Mod4State state;
    // drawing params
    Image im;
    Graphics imG;
    Graphics2D g2d;
    int mainWidth = 630;
    int mainHeight = 576;
    /**
     * Pixel bounds of the plot area; yMid is the pixel row of the boundary between the two
     * regions.
     */
    int yMin, yMax, yMid, xMin, xMax, xMid;
    int yBorder, yOffset, xBorder, xOffset;
    DecimalFormat dec = new DecimalFormat("###.#");
    DecimalFormat dec2 = new DecimalFormat(".##");
    /**
     * Formats epsilon to one decimal for the text fields; the slider handler compares a field's
     * text with this format to tell whether its setText will change the text.
     */
    DecimalFormat dec3 = new DecimalFormat("#.#");    
    public TextField textEpsilon1, textEpsilon2;
    private Scrollbar sliderEpsilon1, sliderEpsilon2;
    private double epsilon1, epsilon2;
    /**
     * The slider and text handlers set this flag so that drawPlot recomputes the potential even
     * when no charge action is current; drawPlot clears it after recomputing.
     */
    private boolean epsilonChanged = false;
    /**
     * Slider positions run from 0 to 30; position 0, the top, maps to maxEpsilon and position 30,
     * the bottom, maps to epsilonMin.
     */
    private int ScrollMax = 30;
    /**
     * adjustmentValueChanged sets this flag when its setText will change the field text, and the
     * next readTextUpdateSliders call consumes it.
     */
    private boolean ignoreNextTextEvent = false;
    private final Color bgColor = new Color(236, 236, 236);
    /**
     * Fill shades of the upper and lower regions; getEpsilonColor makes them darker for larger
     * epsilon.
     */
    private Color upColor, downColor;
    /**
     * deltaX is set equal to deltaY, so one nanometre spans the same number of pixels on both
     * axes.
     */
    double deltaY, deltaX;
    FontMetrics fm;
    /**
     * ticLength is the pixel width of "w" minus 4.
     */
    int fontHeight, ticLength;
    public Button small;

    /**
     * Only stores the shared state; initialPlot must run before any drawing or event handling.
     */
    public Mod4Plot(Mod4State s) {
        state = s;
    }

    public void initialPlot() {
        // With no layout manager, the setBounds calls below fix the position of each widget.
        setLayout(null);
        setBackground(bgColor);
        // The image is sized mainWidth by mainHeight (630 by 576) and is kept for the panel's
        // lifetime; every drawPlot repaints it in place.
        im = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
                .createCompatibleImage(mainWidth, mainHeight, Transparency.TRANSLUCENT);
        imG = im.getGraphics();
        small = new Button("Instructions");
        add(small);
        small.setBackground(Color.white);
        small.setBounds(540, 7, 80, 20);
        small.setFont(TheFonts.sanSerif11);

        
        // Both regions start at 2.5, which matches slider position 15 and the values that reset()
        // restores.
        epsilon1 = 2.5;
        epsilon2 = 2.5;
        upColor = getEpsilonColor(epsilon1);
        downColor = getEpsilonColor(epsilon2);
        textEpsilon1 = new TextField(4);
        textEpsilon1.setFont(state.ttfFont.deriveFont(14.0f));
        textEpsilon1.setText("" + dec3.format(epsilon1));
        textEpsilon2 = new TextField(4);
        textEpsilon2.setFont(state.ttfFont.deriveFont(14.0f));
        textEpsilon2.setText("" + dec3.format(epsilon2));
        // Vertical scrollbar with initial value 0, visible amount 1, minimum 0 and maximum 31, so
        // the reachable values are 0 to 30.
        sliderEpsilon1 = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, ScrollMax + 1);
        sliderEpsilon1.setValue(15); // need to set the bubble in the middle
        sliderEpsilon2 = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, ScrollMax + 1);
        sliderEpsilon2.setValue(15); // need to set the bubble in the middle
        add(textEpsilon1);
        add(textEpsilon2);
        add(sliderEpsilon1);
        add(sliderEpsilon2);
         
        numEquiLines = EQUI_LINES_INIT;
        yOffset = 10;
        yBorder = 20;
        xOffset = 10;
        xBorder = 20; // includes space for arrow head
        // xMin and yMin are both 30: the 20-pixel border plus the 10-pixel offset.
        xMin = xBorder + xOffset;
        xMax = 589;
        // (589 + 30) / 2 gives 309.
        xMid = (int) (0.5 * (xMax + xMin));
        yMin = yBorder + yOffset;
        yMax = 545;
        yMid = 287;  // divides the two dielectric regions
        // These are the grid rows of yMax, yMid and yMin: (545 - 30) / 3 truncates to 171, and
        // (287 - 30) / 3 truncates to 85.
        yGridAtYmax = 171;
        yGridAtYmid = 85; // = (yMid-yMin)/3
        yGridAtYmin = 0;
        // The y axis spans 12 nm over 515 pixels, which gives about 42.92 pixels per nm.
        deltaY = (yMax - yMin) / 12.;
        deltaX = deltaY; // equal squares
        g2d = (Graphics2D) imG;
        nmPerPixel = 1.0 / deltaX;
        pixelsPerNm = deltaX / 1.0;
        // divisor is 4*pi*epsilon0 scaled by 1e-9
        pixelsPerNmOver4piepsilon = pixelsPerNm / 1.112123799370787e-19;
        // Divides by the 3 pixels per cell because the potential and field sums measure distance
        // in grid cells, not pixels.
        gridsPerNmOver4piepsilon = pixelsPerNmOver4piepsilon / numberPixelsPerGrid;
        // state.epsilon is epsilon0. The grid step is 3 pixels, i.e. 3*nmPerPixel nm, and the 1e9
        // converts that nm step to metres in the denominator.
        epsilonOverDeltaY = state.epsilon / (numberPixelsPerGrid * nmPerPixel) * 1e9;
        // Gives 172 rows, numbered 0 through 171.
        nygrid = (yGridAtYmax - yGridAtYmin + 1);
        // The grid spans 13 nm across: 13 * 42.92 / 3 = 185.97, which truncates to 185 columns.
        nxgrid = (int) (13 * pixelsPerNm / numberPixelsPerGrid);
        potential = new double[nxgrid][nygrid];

        xrange[0] = xMin;
        xrange[1] = xMax;
        xrange[2] = deltaX;
        yrange[0] = yMin;
        yrange[1] = yMax;
        yrange[2] = deltaY;
        setFont(TheFonts.sanSerif12);
        // The metrics are taken after setFont, so drawAxisTicks measures its labels in sanSerif12.
        fm = this.getFontMetrics(this.getFont());
        fontHeight = fm.getHeight();
        ticLength = fm.stringWidth("w") - 4;
        textEpsilon1.setBounds(124, 2, 60, 20);
        textEpsilon2.setBounds(280, 2, 60, 20);
        // Both sliders sit at x 609, right of the plot, one beside each region.
        sliderEpsilon1.setBounds(xMax + 20, 75, 15, 75);
        sliderEpsilon2.setBounds(xMax + 20, 345, 15, 75);

        // Listeners are added only after the setText calls above, so those calls cannot trigger
        // readTextUpdateSliders or drawPlot before the geometry and the grid exist.
        textEpsilon1.addActionListener(this);
        textEpsilon2.addActionListener(this);
        textEpsilon1.addTextListener(this);
        textEpsilon2.addTextListener(this);
        sliderEpsilon1.addAdjustmentListener(this);
        sliderEpsilon2.addAdjustmentListener(this);

        // Initial region shading; no potential has been computed yet, so only the shades, axes and
        // labels appear until the first drawPlot.
        imG.setColor(upColor);
        imG.fillRect(xMin, yMin, xMax - xMin, yMid - yMin);
        imG.setColor(downColor);
        imG.fillRect(xMin, yMid, xMax - xMin, yMax - yMid);

        paintImage();
        repaint();
    }
    
    private Color getEpsilonColor(double eps) {
    	// The cast truncates the count of half-unit steps before it is multiplied by 9: eps 2.5
    	// gives 3 steps and grey 209, eps 2.7 also gives 3 steps, and eps 4 gives 6 steps and grey
    	// 182.
    	int k= 236-(int) ((eps-1.0)/0.5)*9;
    	// darkens by 9 every 0.5
    	// ranges from eps=1 (brightest), to eps=4 (darkest) 
        return new Color(k, k, k);
    }

    /**
     * Maps a slider position to epsilon as epsilonMin + (maxEpsilon - epsilonMin) * (30 - value) /
     * 30, so value 15 gives the midpoint and larger values give smaller epsilon. The result is
     * truncated to one decimal, written to the field, and then the region is reshaded and the plot
     * redrawn.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        if (e.getSource() == sliderEpsilon1) {
                // True only for value 0 or below; that case yields exactly maxEpsilon and pins the
                // slider at 0.
                if (ScrollMax - sliderEpsilon1.getValue() >= ScrollMax) {
                    epsilon1=state.maxEpsilon;
                    sliderEpsilon1.setValue(0);
                } else {
                    epsilon1=state.epsilonMin+ (state.maxEpsilon-state.epsilonMin) * (ScrollMax - sliderEpsilon1.getValue()) /ScrollMax;                    
                    epsilon1=rounder(epsilon1, 1);
                }
            // setText fires a TextEvent only when the text changes. The flag makes
            // readTextUpdateSliders skip that one event, so the slider-set value is not read back
            // and re-snapped.
            ignoreNextTextEvent = !textEpsilon1.getText().equals(dec3.format(epsilon1));
            textEpsilon1.setText("" + dec3.format(epsilon1));
            upColor = getEpsilonColor(epsilon1);
            epsilonChanged = true;
            drawPlot();
        } else if (e.getSource() == sliderEpsilon2) {
            // Applies the same mapping to the lower region's epsilon2 and downColor.
            if (ScrollMax - sliderEpsilon2.getValue() >= ScrollMax) {
                epsilon2=state.maxEpsilon;
                sliderEpsilon2.setValue(0);
            } else {
                epsilon2=state.epsilonMin+ (state.maxEpsilon-state.epsilonMin) * (ScrollMax - sliderEpsilon2.getValue()) /ScrollMax;                    
                epsilon2=rounder(epsilon2, 1);
            }
            ignoreNextTextEvent = !textEpsilon2.getText().equals(dec3.format(epsilon2));
            textEpsilon2.setText("" + dec3.format(epsilon2));
            downColor = getEpsilonColor(epsilon2);
            epsilonChanged = true;
            drawPlot();
        }
    }     
    
    /**
     * Truncates toward zero to k decimals: x 2.57 with k 1 gives p 10 and (int) 25.7 = 25, so the
     * result is 2.5; negative input is also truncated toward zero.
     */
    private double rounder(double x, int k) {
    	int p=1;
    	for (int i=0;i<k;i++) p=p*10;
    	return 1.0*(int)(x*p)/p;
    }
    
    /**
     * Parses both fields and clamps each to [1, maxEpsilon], moving its slider and shade to match.
     * Text that does not parse, such as an emptied field, keeps that epsilon's last value.
     */
    public void readTextUpdateSliders() {
        // Consumes the one text event raised by the slider handler's setText, so the slider's
        // value is not parsed back from the field.
        if (ignoreNextTextEvent) {
            ignoreNextTextEvent = false;
            return;
        }
        // Set before parsing, so the caller's drawPlot recomputes the potential even when a field
        // does not parse.
        epsilonChanged = true;
        try {
            // For an in-range value, adopts it and places the slider at (int)(30 - 30 * (eps -
            // epsilonMin) / (maxEpsilon - epsilonMin)), the inverse of the slider mapping, so the
            // midpoint lands on 15.
            if (Double.valueOf(textEpsilon1.getText())<=state.maxEpsilon && 
            		Double.valueOf(textEpsilon1.getText())>= state.epsilonMin) {
                epsilon1 = Double.valueOf(textEpsilon1.getText());
                sliderEpsilon1.setValue((int)(ScrollMax-ScrollMax*(epsilon1-state.epsilonMin)/(state.maxEpsilon-state.epsilonMin)));   
            } else if (Double.valueOf(textEpsilon1.getText()) > state.maxEpsilon){
            	epsilon1=state.maxEpsilon;
            	textEpsilon1.setText(""+dec3.format(state.maxEpsilon));
            	sliderEpsilon1.setValue(0);
            } else if (Double.valueOf(textEpsilon1.getText()) < state.epsilonMin) {
            	epsilon1=state.epsilonMin;
            	textEpsilon1.setText(""+dec3.format(state.epsilonMin));
            	sliderEpsilon1.setValue(ScrollMax);
            }
        } catch (NumberFormatException e) {
            // epsilon1 keeps its last value while the text is being edited.
        }
        // The shade is refreshed even when parsing failed, using the value that was kept.
        upColor = getEpsilonColor(epsilon1);
        // The lower field is read independently, so text that does not parse in the upper field
        // does not stop the lower field from being read.
        try {
            if (Double.valueOf(textEpsilon2.getText())<=state.maxEpsilon && 
            		Double.valueOf(textEpsilon2.getText())>= state.epsilonMin) {
                epsilon2 = Double.valueOf(textEpsilon2.getText());
                sliderEpsilon2.setValue((int)(ScrollMax-ScrollMax*(epsilon2-state.epsilonMin)/(state.maxEpsilon-state.epsilonMin)));
            } else if (Double.valueOf(textEpsilon2.getText()) > state.maxEpsilon){
            	epsilon2=state.maxEpsilon;
            	textEpsilon2.setText(""+dec3.format(state.maxEpsilon));
            	sliderEpsilon2.setValue(0);
            } else if (Double.valueOf(textEpsilon2.getText()) < state.epsilonMin) {
            	epsilon2=state.epsilonMin;
            	textEpsilon2.setText(""+dec3.format(state.epsilonMin));
            	sliderEpsilon2.setValue(ScrollMax);
            }
        } catch (NumberFormatException e) {
            // epsilon2 keeps its last value while the text is being edited.
        }
        downColor = getEpsilonColor(epsilon2);
    }
        
    /**
     * Parses both fields like readTextUpdateSliders, but with the slider scale running the other
     * way: epsilonMin at 0 and maxEpsilon at 30. It sets an epsilon to 0 when its text does not
     * parse, and it leaves the ignore flag and the shades untouched.
     */
    public void SAVEreadTextUpdateSliders() {
        epsilonChanged = true;
        try {
            if (Double.valueOf(textEpsilon1.getText())<=state.maxEpsilon && 
            		Double.valueOf(textEpsilon1.getText())>= state.epsilonMin) {
                epsilon1 = Double.valueOf(textEpsilon1.getText());
                sliderEpsilon1.setValue((int)(ScrollMax*(epsilon1-state.epsilonMin)/(state.maxEpsilon-state.epsilonMin)));   
            } else if (Double.valueOf(textEpsilon1.getText()) > state.maxEpsilon){
            	epsilon1=state.maxEpsilon;
            	textEpsilon1.setText(""+dec3.format(state.maxEpsilon));
            	sliderEpsilon1.setValue(ScrollMax);
            } else if (Double.valueOf(textEpsilon1.getText()) < state.epsilonMin) {
            	epsilon1=state.epsilonMin;
            	textEpsilon1.setText(""+dec3.format(state.epsilonMin));
            	sliderEpsilon1.setValue(0);
            }
        } catch (NumberFormatException e) {
            epsilon1 = 0;
        }
        try {
            if (Double.valueOf(textEpsilon2.getText())<=state.maxEpsilon && 
            		Double.valueOf(textEpsilon2.getText())>= state.epsilonMin) {
                epsilon2 = Double.valueOf(textEpsilon2.getText());
                sliderEpsilon2.setValue((int)(ScrollMax*(epsilon2-state.epsilonMin)/(state.maxEpsilon-state.epsilonMin)));
            } else if (Double.valueOf(textEpsilon2.getText()) > state.maxEpsilon){
            	epsilon2=state.maxEpsilon;
            	textEpsilon2.setText(""+dec3.format(state.maxEpsilon));
            	sliderEpsilon2.setValue(ScrollMax);
            } else if (Double.valueOf(textEpsilon2.getText()) < state.epsilonMin) {
            	epsilon2=state.epsilonMin;
            	textEpsilon2.setText(""+dec3.format(state.epsilonMin));
            	sliderEpsilon2.setValue(0);
            }
        } catch (NumberFormatException e) {
            epsilon2 = 0;
        }
    }
 
    /**
     * Pressing Enter in either field parses both fields and redraws.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == textEpsilon1 || e.getSource() == textEpsilon2) {
            readTextUpdateSliders();
            drawPlot();
        }
    }  
    /**
     * Every edit, including one raised by setText, re-reads both fields; drawPlot runs even when
     * readTextUpdateSliders skipped the event.
     */
    public void textValueChanged(TextEvent e) {
        if (e.getSource() == textEpsilon1 || e.getSource() == textEpsilon2) {
            readTextUpdateSliders();
            drawPlot();
        }
    }
    /**
     * Turns a selection index into an even number of equipotential levels, (index + 1) * 2; for
     * example, index 7 gives 16, the starting value. Returns true only when the count changed.
     */
    public boolean changeDeltaV(int index) {
        int n = (index + 1) * 2;
        if (n != numEquiLines) {
            numEquiLines = n;
            return true;
        }
        return false; // did not change
    }

    /**
     * Snaps the cursor pixel to its grid cell, then stores that cell's potential and the field
     * magnitude and angle in the shared state; the potential is only as current as the last
     * drawPlot.
     */
    public void getVoltageAtCursor(Point pt) {
        Point gridPt = getGridPointFromPixelPoint(pt);
        state.voltageAtCursor = getPotentialValueAtPoint(gridPt);
        ActualVector p = getEfieldValueAtPoint(gridPt);
        state.efieldAtCursor = p.ee;
        state.efieldThetaAtCursor = p.theta;
    }

    /**
     * Moves the charge nearest the drag start, searching within 3 cells on the start point's side,
     * to the drop point, and moves its image to the mirrored drop point. Returns false when no
     * charge is near enough.
     */
    public boolean moveCharge() {

        Point fromPixelPt = new Point(state.moveFromPoint.x, state.moveFromPoint.y);
        Point toPixelPt = new Point(state.moveToPoint.x, state.moveToPoint.y);
        Point toPixelPtRefl = getMirroredPoint(toPixelPt);
        Point fromGridPt = getGridPointFromPixelPoint(fromPixelPt);

        Point toGridPt = getGridPointFromPixelPoint(toPixelPt);
        Point toGridPtRefl = getGridPointFromPixelPoint(toPixelPtRefl);
        Charge ch, reflChar;
        // The start pixel decides the side: y at most yMid means the charge is in charges1Vector,
        // and its image is at the same index of charges2ReflVector.
        if (state.moveFromPoint.y <= yMid) {
        	int index = getClosestIndex(charges1Vector, fromGridPt);
        	if (index==-1) return false; // not found
            ch = charges1Vector.elementAt(index);
            ch.pixelPt = toPixelPt;
            ch.xpos = toGridPt.x;
            ch.ypos = toGridPt.y;
            reflChar = charges2ReflVector.elementAt(index);
            reflChar.pixelPt = toPixelPtRefl;
            reflChar.xpos = toGridPtRefl.x;
            reflChar.ypos = toGridPtRefl.y;
            // When the drop crosses the plane, both entries are removed at the same index and
            // appended to the other side's pair of Vectors, so the pairing by index still holds;
            // the real charge keeps its value and sign.
            if (state.moveToPoint.y > yMid) {
                charges1Vector.removeElementAt(index);
                charges2ReflVector.removeElementAt(index);
                charges1ReflVector.addElement(reflChar);
                charges2Vector.addElement(ch);
            }
        } else {// start below mid
        	int index = getClosestIndex(charges2Vector, fromGridPt);
        	if (index==-1) return false; // not found
            ch = charges2Vector.elementAt(index);
            ch.pixelPt = toPixelPt;
            ch.xpos = toGridPt.x;
            ch.ypos = toGridPt.y;
            reflChar = charges1ReflVector.elementAt(index);
            reflChar.pixelPt = toPixelPtRefl;
            reflChar.xpos = toGridPtRefl.x;
            reflChar.ypos = toGridPtRefl.y;
            if (state.moveToPoint.y <= yMid) {
                charges2Vector.removeElementAt(index);
                charges1ReflVector.removeElementAt(index);
                charges2ReflVector.addElement(reflChar);
                charges1Vector.addElement(ch);
            }
        }
        return true;
    }

    /**
     * Returns the index of the charge in gridCharges closest to gridPt, by grid-step Manhattan
     * distance, among charges within 3 cells on both axes; returns -1 if there are none. A
     * distance inside that window is at most 6, so the starting value of 1000 never wins, and on
     * ties the earlier index is kept.
     */
    private int getClosestIndex(Vector<Charge> gridCharges, Point gridPt) {
    	int minIndex=-1;
    	int minDist=1000; // initial assumption
    	for (int i=0;i<gridCharges.size();i++) {
    		Charge ch= gridCharges.elementAt(i);
    		int x=ch.xpos;
    		int y=ch.ypos;
    		if (withinReasonableRange(x, y, gridPt.x, gridPt.y)) {
    			int dist=Math.abs(x-gridPt.x)+Math.abs(y-gridPt.y);
        		if (dist<minDist) {
        			minIndex=i;
        			minDist=dist;
        		}
    		}
    	}
    	return minIndex;
    }
    /**
     * True when the two grid points differ by at most 3 cells on each axis, a 7 by 7 cell square
     * of about 21 by 21 pixels.
     */
    private boolean withinReasonableRange(int x, int y, int gridX, int gridY) {
        if ((gridX >= x - 3 && gridX <= x + 3 && gridY >= y - 3 && gridY <= y + 3))
            return true;
        else
            return false;
    }

    /**
     * Empties all four charge Vectors and clears the whole image. The sliders and texts go back to
     * 2.5, but epsilon1 and epsilon2 change only when readTextUpdateSliders next reads the fields,
     * and the flattened arrays keep their old contents until drawPlot next rebuilds them.
     */
    public void reset() {
        numEquiLines = EQUI_LINES_INIT;
        charges1Vector = new Vector<>();
        charges2Vector = new Vector<>();
        charges1ReflVector = new Vector<>();
        charges2ReflVector = new Vector<>();
        state.moveFromPoint = new Point(-1,-1);
        state.moveToPoint = new Point(-1,-1);
        textEpsilon1.setText("" + dec3.format(2.5));
        textEpsilon2.setText("" + dec3.format(2.5));
        sliderEpsilon1.setValue(15);
        sliderEpsilon2.setValue(15);
        imG.setColor(bgColor);
        imG.fillRect(0, 0, mainWidth, mainHeight);
    }

    /**
     * Adds a charge of state.chargeToAdd elementary units at the clicked cell, plus an image of
     * opposite sign at the mirrored point, to the two Vectors for the click's side; a point on
     * yMid counts as above.
     */
    public void placeCharge(Point pt) {

        Point pixelPtRefl = getMirroredPoint(pt);

        Point gridPt = getGridPointFromPixelPoint(pt);
        Point gridPtRefl = getGridPointFromPixelPoint(pixelPtRefl);

        Charge ch = new Charge(gridPt.x, gridPt.y,
                state.elementaryCharge * state.chargeToAdd, state.chargeToAdd, pt);
        Charge reflChar = new Charge(gridPtRefl.x, gridPtRefl.y,
                state.elementaryCharge * (-1. * state.chargeToAdd), (-1. * state.chargeToAdd), pixelPtRefl);
        if (ptBelowPlane(pt)) {
            charges2Vector.addElement(ch);
            charges1ReflVector.addElement(reflChar);
        } else {
            charges1Vector.addElement(ch);
            charges2ReflVector.addElement(reflChar);
        }
    }

    /**
     * Sets every charge within 3 cells of the point, on the point's side, to state.chargeToAdd,
     * and gives each one's image the negated value; several charges can change in one call.
     */
    public void changeCharge(Point pt) {
        Point gridPt = getGridPointFromPixelPoint(pt);
        Vector<Charge> a;
        Vector<Charge> b;
        if (ptBelowPlane(pt)) {
            a = charges2Vector;
            b = charges1ReflVector;
        } else {
            a = charges1Vector;
            b = charges2ReflVector;
        }
        for (int i = 0; i < a.size(); i++) {
            Charge ch = a.elementAt(i);

            int y = ch.ypos;
            int x = ch.xpos;
            if (withinReasonableRange(x, y, gridPt.x, gridPt.y)) {
                Charge reflCh = b.elementAt(i);
                ch.charge = state.elementaryCharge * state.chargeToAdd;
                ch.elemcharge = state.chargeToAdd;
                reflCh.charge = -1. * ch.charge;
                reflCh.elemcharge = -1. * ch.elemcharge;
            }
        }
    }

    /**
     * Removes every charge within 3 cells of the point on its side, together with its image at the
     * same index.
     */
    public void removeCharge(Point pt) {
        Point gridPt = getGridPointFromPixelPoint(pt);
        Vector<Charge> a;
        Vector<Charge> b;
        if (ptBelowPlane(pt)) {
            a = charges2Vector;
            b = charges1ReflVector;
        } else {
            a = charges1Vector;
            b = charges2ReflVector;
        }
        for (int i = 0; i < a.size(); i++) {
            Charge ch = a.elementAt(i);

            int y = ch.ypos;
            int x = ch.xpos;
            if (withinReasonableRange(x, y, gridPt.x, gridPt.y)) {
                // Removing at i shifts the next element into slot i, so i steps back to test it.
                a.removeElementAt(i);
                b.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Pixel rows greater than yMid are below the plane; yMid itself counts as above.
     */
    private boolean ptBelowPlane(Point pt) {
        if (pt.y > yMid) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reflects a pixel across yMid using y' = 2 * yMid - y; for example, 250 becomes 324.
     */
    private Point getMirroredPoint(Point pt) {
    	int dy;
        dy = (yMid - pt.y);
        dy = yMid+dy;
        // Points on or just above the plane get 3 more pixels, so the image lands in a grid row
        // below the plane: y 287 would map to itself (row 85, still above), and with the shift it
        // becomes 290, which is row 86.
        if (pt.y<=yMid && pt.y>=yMid-2) dy=dy+3;
        return (new Point(pt.x, dy));
    }

    /**
     * Truncating division by 3 pixels from the plot origin, clamped into the grid: pixel (100,
     * 287) gives (23, 85), and any pixel left of or above the plot gives column or row 0.
     */
    private Point getGridPointFromPixelPoint(Point pt) {
        Point ptGrid = new Point(0,0);

        ptGrid.x = (int) ((pt.x - xrange[0]) / numberPixelsPerGrid);
        ptGrid.y = (int) ((pt.y - yrange[0]) / numberPixelsPerGrid);
        if (ptGrid.x >= nxgrid)
            ptGrid.x = nxgrid - 1;
        else if (ptGrid.x < 0) ptGrid.x = 0;
        if (ptGrid.y >= nygrid)
            ptGrid.y = nygrid - 1;
        else if (ptGrid.y < 0) ptGrid.y = 0;
        return ptGrid;

    }

    /**
     * Inverse mapping to the pixel where a cell starts; for example, (23, 85) gives (99, 285).
     */
    private Point getPixelPointFromGridPoint(Point ptGrid) {
        Point pt = new Point(0,0);
        pt.x = (int) (ptGrid.x * numberPixelsPerGrid + xrange[0]);
        pt.y = (int) (ptGrid.y * numberPixelsPerGrid + yrange[0]);
        return pt;

    }

    /**
     * Reads the grid directly; callers pass points that getGridPointFromPixelPoint has already
     * clamped.
     */
    private double getPotentialValueAtPoint(Point pt) {
        return potential[pt.x][pt.y];
    }

    /**
     * Coulomb field at a grid cell from the ncharges charges in the flattened arrays, with
     * distances in grid cells: each charge adds q * dx / r cubed horizontally and q * dy / r cubed
     * vertically.
     */
    private ActualVector getEfieldValueAtPoint(Point pt) {
        double vmax = state.vmax;
        double magnitude;
        double rr;
        double Ex_sum = 0.0;
        double Ey_sum = 0.0;
        double Ex = 0.0;
        double Ey = 0.0;

        double ex, ey;
        double ee;
        double lim = 50.; // max Magnitude
        int x = pt.x;
        int y = pt.y;
        for (int i = 0; i < ncharges; i++) {
            // A charge on the cell itself gives no direction, so both components are set to plus
            // or minus vmax according to its sign.
            if (x == xpos[i] && y == ypos[i]) {
                if (charge[i] >= 0.) {
                    Ex = vmax;
                    Ey = vmax;
                } else {
                    Ex = -1. * vmax;
                    Ey = -1. * vmax;
                }
            } else {
                rr = square(x - xpos[i]) + square(y - ypos[i]);
                ee = charge[i] / rr;
                rr = Math.sqrt(rr);
                Ex = ((x - xpos[i]) / rr * ee);
                // horizontal efield
                Ey = ((y - ypos[i]) / rr * ee);
                // vertical efield
            }
            // A component within vmax is added; a larger one replaces the running sum with plus or
            // minus vmax, and later charges add onto that value.
            if (Math.abs(Ex) < vmax)
                Ex_sum += Ex;
            else if (Ex > 0) Ex_sum = vmax;
            else
                Ex_sum = -1. * vmax;
            if (Math.abs(Ey) < vmax)
                Ey_sum += Ey;
            else if (Ey > 0) Ey_sum = vmax;
            else
                Ey_sum = -1. * vmax;
        }
        // Scaled by gridsPerNmOver4piepsilon, then each component is clamped separately to plus or
        // minus 50.
        ex = Ex_sum * gridsPerNmOver4piepsilon;
        ey = Ey_sum * gridsPerNmOver4piepsilon;

        if (Math.abs(ex) > lim) {
            if (ex > 0.) {
                ex = lim;
            } else {
                ex = -1. * lim;
            }
        }
        if (Math.abs(ey) > lim) {
            if (ey > 0.) {
                ey = lim;
            } else {
                ey = -1. * lim;
            }
        }
        magnitude = Math.sqrt(square(ex) + square(ey));
        // ey is negated because grid rows grow downward, so theta runs counterclockwise from +x as
        // seen on screen; for example, ex 1 and ey 1 (pointing down-right) give -pi/4.
        double theta = Math.atan2(-ey, ex); // atan2 goes 0 to 180 or 0 to -180
        return new ActualVector(ex, ey, magnitude, theta);
    }
    
    /**
     * Estimates the field magnitude from the potential grid by forward differences, switching to
     * backward differences in the last column or row; the cell spacing is taken as the plot width
     * or height in pixels over the cell count minus one.
     */
    private double OLDgetEfieldValueAtPoint(Point pt) {
        double e, exx, eyy;

        double dx = (xrange[1] - xrange[0]) / (nxgrid - 1.0);
        double dy = (yrange[1] - yrange[0]) / (nygrid - 1.0);
        double dx_inv = 1. / dx;
        double dy_inv = 1. / dy;
        if (pt.x < nxgrid - 1)
            exx = dx_inv * (potential[pt.x + 1][pt.y] - potential[pt.x][pt.y]);
        else
            // at rightmost x grid point
            exx = dx_inv * (potential[pt.x][pt.y] - potential[pt.x - 1][pt.y]);
        if (pt.y < nygrid - 1) eyy = dy_inv * (potential[pt.x][pt.y + 1] - potential[pt.x][pt.y]);
        else // at bottom y grid point
            eyy = dy_inv * (potential[pt.x][pt.y] - potential[pt.x][pt.y - 1]);

        e = Math.sqrt(square(exx) + square(eyy));
        return e;

    }

    /**
     * Synchronized on the panel, so two drawPlot calls never run at once over the shared arrays
     * and image.
     */
    public synchronized void drawPlot() {
        int i;
    	// Only the four charge actions rebuild the flattened arrays; an epsilon change reuses the
    	// arrays from the previous rebuild.
    	if (state.currentAction == Mod4State.placeCharge || 
                state.currentAction == Mod4State.removeCharge || 
                state.currentAction == Mod4State.moveCharge ||
                state.currentAction == Mod4State.changeChargeValue
                ) {
            ncharges = charges1Vector.size() + charges2Vector.size();
            xpos = new int[ncharges];
            ypos = new int[ncharges];
            xposRefl = new int[ncharges];
            yposRefl = new int[ncharges];
            charge = new double[ncharges];
            chargeRefl = new double[ncharges];
            elemcharge = new double[ncharges];
            pixelPt = new Point[ncharges];
            for (i = 0; i < charges1Vector.size(); i++) {
                Charge c = charges1Vector.elementAt(i);
                xpos[i] = c.xpos;
                ypos[i] = c.ypos;
                charge[i] = c.charge;
                elemcharge[i] = c.elemcharge;
                pixelPt[i] = c.pixelPt;
            }
            // charges2Vector follows charges1Vector, starting at index charges1Vector.size().
            int start = charges1Vector.size();
            for (i = 0; i < charges2Vector.size(); i++) {
                Charge c = charges2Vector.elementAt(i);
                xpos[start + i] = c.xpos;
                ypos[start + i] = c.ypos;
                charge[start + i] = c.charge;
                elemcharge[start + i] = c.elemcharge;
                pixelPt[start + i] = c.pixelPt;
            }
            // Images are written in the matching order: first the images of upper charges, since
            // charges2ReflVector is as long as charges1Vector, then the images of lower charges,
            // so chargeRefl[k] belongs to charge[k].
            for (i = 0; i < charges2ReflVector.size(); i++) {
                Charge c = charges2ReflVector.elementAt(i);
                xposRefl[i] = c.xpos;
                yposRefl[i] = c.ypos;
                chargeRefl[i] = c.charge;
            }
            int start1 = charges2ReflVector.size();
            for (i = 0; i < charges1ReflVector.size(); i++) {
                Charge c = charges1ReflVector.elementAt(i);
                xposRefl[start1 + i] = c.xpos;
                yposRefl[start1 + i] = c.ypos;
                chargeRefl[start1 + i] = c.charge;
            }
        }
        // clears previous calcs off screen
        imG.setColor(bgColor);
        imG.fillRect(xMin, yMin, (xMax - xMin), (yMax - yMin));
        // The two region shades repaint the plot area before any layer is drawn over them.
        imG.setColor(upColor);
        imG.fillRect(xMin, yMin, (xMax - xMin), (yMid - yMin));
        imG.setColor(downColor);
        imG.fillRect(xMin, yMid, (xMax - xMin), (yMax - yMid));
        
        // The potential is recomputed only for charge actions or after an epsilon change;
        // otherwise the layers are redrawn from the existing grid.
        if (state.currentAction == Mod4State.placeCharge ||
        		state.currentAction == Mod4State.removeCharge ||
        		state.currentAction == Mod4State.moveCharge ||
        		state.currentAction == Mod4State.changeChargeValue ||
        		epsilonChanged ) {
            calculate_potential_field();
            epsilonChanged=false;
        }        	
        
        // Layers are drawn in this order so that the charge discs end on top.
        // calculateChargeDensity only fills chDensity, which paintImage then plots.
        if (state.displayPotentialField) draw_potential_field();
        if (state.displayEquiPotentialLines) draw_isopotential_lines();
        if (state.displayElectricField) draw_electricfield_vectors();
        draw_charges();
        if (state.displayChargeDensity) calculateChargeDensity();
        
        paintImage();
        repaint();
    }


    /**
     * Fills every grid cell with the potential from all real charges and their images. Cells at or
     * above yGridAtYmid use epsilon1 and the images of upper charges; cells below use epsilon2 and
     * the images of lower charges. Distances are in grid cells, and a charge on the cell itself
     * counts at distance 1.
     */
    private void calculate_potential_field() {

        double vmax = state.vmax;

        double v;

        // The extremes start at -10000 and 10000, so the first cell sets both.
        potentialMax = -10000.;
        potentialMin = 10000.;
        double x, y;
        for (int ix = 0; ix < nxgrid; ix++) {
            x = ix;
            for (int iy = yGridAtYmin; iy <= yGridAtYmid; iy++) {
                y = iy;
                double V_sum_lower_refl = 0.;
                double V_sum_upper = 0.;
                double V_sum_lower = 0.;
                for (int k = 0; k < ncharges; k++) {
                    double charge_upper, charge_lower, charge_lower_refl;
                    // Each charge's side comes from its grid row, the same divide that
                    // getMirroredPoint's 3-pixel shift respects.
                    if (ypos[k] <= yGridAtYmid) { // this charge is above the plane
                        charge_upper = charge[k];
                        charge_lower = 0.0;
                        // chargeRefl[k] is the image of charge k; for an upper charge it lies
                        // below the plane.
                        charge_lower_refl = chargeRefl[k]; // image charge
                    } else { // this charge is below the plane
                        charge_upper = 0;
                        charge_lower = charge[k];
                        charge_lower_refl = 0.0;
                    }

                    double V_at_charge_upper;
                    double V_at_charge_lower, V_at_charge_lower_refl;
                    if (x == xpos[k] && y == ypos[k]) {
                        V_at_charge_upper = charge_upper;
                    } else {
                        V_at_charge_upper = charge_upper / (Math.sqrt((square(x - xpos[k]) + square(y - ypos[k]))));
                    }
                    if (x == xpos[k] && y == ypos[k]) {
                        V_at_charge_lower = charge_lower;
                    } else {
                        V_at_charge_lower = charge_lower / (Math.sqrt((square(x - xpos[k]) + square(y - ypos[k]))));
                    }
                    if (x == xposRefl[k] && y == yposRefl[k]) {
                        V_at_charge_lower_refl = charge_lower_refl;
                    } else {
                        V_at_charge_lower_refl = charge_lower_refl / (Math.sqrt((square(x - xposRefl[k]) + square(y - yposRefl[k]))));
                    }

                    // Each of the three sums follows the same rule: a contribution larger than
                    // vmax in size replaces its running sum with plus or minus vmax.
                    if (Math.abs(V_at_charge_upper) <= vmax)
                        V_sum_upper += V_at_charge_upper;
                    else if (V_at_charge_upper > 0) V_sum_upper = vmax;
                    else
                        V_sum_upper = -1. * vmax;

                    if (Math.abs(V_at_charge_lower) <= vmax)
                        V_sum_lower += V_at_charge_lower;
                    else if (V_at_charge_lower > 0) V_sum_lower = vmax;
                    else
                        V_sum_lower = -1. * vmax;

                    if (Math.abs(V_at_charge_lower_refl) <= vmax)
                        V_sum_lower_refl += V_at_charge_lower_refl;
                    else if (V_at_charge_lower_refl > 0) V_sum_lower_refl = vmax;
                    else
                        V_sum_lower_refl = -1. * vmax;

                }
                // Potential above the plane, from the image-charge method: the upper charges see
                // only epsilon1, lower charges are scaled by 2*eps1/(eps1+eps2), and the images of
                // the upper charges by (eps2-eps1)/(eps2+eps1). With eps1 == eps2 the image term
                // vanishes and the lower factor is 1, leaving a plain Coulomb sum over epsilon1.
                v = (V_sum_upper / epsilon1 +
                		V_sum_lower / epsilon1 * (2.0*epsilon1 / (epsilon1 + epsilon2))
                        + V_sum_lower_refl / epsilon1 * ((epsilon2 - epsilon1) / (epsilon2 + epsilon1)))
                        * gridsPerNmOver4piepsilon;

                // Each cell value is capped at plus or minus state.potentialMax, which also bounds
                // the lookup index in draw_potential_field.
                if (Math.abs(v) > state.potentialMax) {
                    if (v > 0.) v=state.potentialMax;
                    else
                        v = -1. * state.potentialMax;
                }
                potential[ix][iy] = v;
                if (potential[ix][iy] > potentialMax) potentialMax = potential[ix][iy];
                if (potential[ix][iy] < potentialMin) potentialMin = potential[ix][iy];
            }
            // For cells below the plane, the images of lower charges, which lie above it, now
            // contribute.
            for (int iy = yGridAtYmid + 1; iy <= yGridAtYmax; iy++) {
                y = iy;
                double V_sum_upper_refl = 0.;
                double V_sum_upper = 0.;
                double V_sum_lower = 0.;
                for (int k = 0; k < ncharges; k++) {
                    double charge_upper, charge_lower, charge_upper_refl;
                    if (ypos[k] <= yGridAtYmid) { // this charge is above the plane
                        charge_upper = charge[k];
                        charge_lower = 0.0;
                        charge_upper_refl = 0.0; 
                    } else { // this charge is below the plane
                        charge_upper = 0;
                        charge_lower = charge[k];
                        charge_upper_refl = chargeRefl[k];
                    }

                    double V_at_charge_upper, V_at_charge_lower, V_at_charge_upper_refl;
                    if (x == xpos[k] && y == ypos[k]) {
                        V_at_charge_upper = charge_upper;
                    } else {
                        V_at_charge_upper = charge_upper / (Math.sqrt((square(x - xpos[k]) + square(y - ypos[k]))));
                    }

                    if (x == xpos[k] && y == ypos[k]) {
                        V_at_charge_lower = charge_lower;
                    } else {
                        V_at_charge_lower = charge_lower / (Math.sqrt((square(x - xpos[k]) + square(y - ypos[k]))));
                    }

                    if (x == xposRefl[k] && y == yposRefl[k]) {
                        V_at_charge_upper_refl = charge_upper_refl;
                    } else {
                        V_at_charge_upper_refl = charge_upper_refl / (Math.sqrt((square(x - xposRefl[k]) + square(y - yposRefl[k]))));
                    }
                    if (Math.abs(V_at_charge_upper) <= vmax)
                        V_sum_upper += V_at_charge_upper;
                    else if (V_at_charge_upper > 0) V_sum_upper = vmax;
                    else
                        V_sum_upper = -1. * vmax;

                    if (Math.abs(V_at_charge_lower) <= vmax)
                        V_sum_lower += V_at_charge_lower;
                    else if (V_at_charge_lower > 0) V_sum_lower = vmax;
                    else
                        V_sum_lower = -1. * vmax;

                    if (Math.abs(V_at_charge_upper_refl) <= vmax)
                        V_sum_upper_refl += V_at_charge_upper_refl;
                    else if (V_at_charge_upper_refl > 0) V_sum_upper_refl = vmax;
                    else
                        V_sum_upper_refl = -1. * vmax;

                }
                
                // Below the plane the roles swap: lower charges see epsilon2 alone, upper charges
                // are scaled by 2*eps2/(eps1+eps2), and the images of lower charges by
                // (eps1-eps2)/(eps1+eps2). For example, eps1 1 and eps2 3 give factors 1.5 and
                // -0.5.
                v = (V_sum_upper / epsilon2 * (2.0*epsilon2 / (epsilon1 + epsilon2))
                        + V_sum_lower / epsilon2
                        + V_sum_upper_refl / epsilon2 * ((epsilon1 - epsilon2) / (epsilon1 + epsilon2)))
                        * gridsPerNmOver4piepsilon; 
                if (Math.abs(v) > state.potentialMax) {
                    if (v > 0.) v=state.potentialMax;
                    else
                        v =-1.*state.potentialMax;
                }
                potential[ix][iy] = v;
                if (potential[ix][iy] > potentialMax) potentialMax = potential[ix][iy];
                if (potential[ix][iy] < potentialMin) potentialMin = potential[ix][iy];
            }
        }
    }

    /**
     * Tints each 3 by 3 cell by state.lookup, indexed with ten times the potential's magnitude, so
     * 2.37 uses entry 23. Positive potential removes red and green (bluish), and negative
     * potential removes green and blue (reddish).
     */
    private void draw_potential_field() {
        // This local cast shadows the imG field; both refer to the same graphics object.
        Graphics2D imG = (Graphics2D) this.imG;

        imG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        for (int ix = 0; ix < nxgrid; ix++) {
            for (int iy = 0; iy < nygrid; iy++) {
                if (potential[ix][iy] >= 0.0) {
                    int j = (int) (10. * potential[ix][iy]);
                    double shade = state.lookup[j];
                    Color c = new Color(1.0f - (float) shade, 1.0f - (float) shade, 1.0f);
                    imG.setColor(c);
                    // fill rect at pixel level
                    imG.fillRect((int) xrange[0] + ix * numberPixelsPerGrid, (int) yrange[0] + iy * numberPixelsPerGrid, numberPixelsPerGrid, numberPixelsPerGrid);
                } else {
                    int j = (int) (-10. * potential[ix][iy]);
                    double shade = state.lookup[j];
                    Color c = new Color(1.0f, 1.0f - (float) shade, 1.0f - (float) shade);
                    imG.setColor(c);
                    // fill rect at pixel level
                    imG.fillRect((int) xrange[0] + ix * numberPixelsPerGrid, (int) yrange[0] + iy * numberPixelsPerGrid, numberPixelsPerGrid, numberPixelsPerGrid);
                }
            }

        }
    }

    /**
     * Builds contour levels 0, delta, 2*delta and so on up to potentialMax, then -delta, -2*delta
     * and so on down to potentialMin, with delta = (potentialMax - potentialMin) / (numEquiLines -
     * 1). It reshapes each level through state.lookup and passes the levels to plot_contours. For
     * example, max 3, min -1 and 5 lines give delta 1 and levels 0, 1, 2, 3, -1.
     */
    private void draw_isopotential_lines() {
        double[] xx = new double[1000]; // x values to contour
        double[] yy = new double[1000]; // y values to contour
        double[] delta_V = new double[1000]; // levels of contours

        int i = 0;
        int ii, j;
        double rmax, emin, delta;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // load xx and yy with x-values and y-values to contour
        // same x,y values used by each of the single contours
        for (ii = 0; ii < nxgrid; ii++)
            xx[ii] = ii;
        for (ii = 0; ii < nygrid; ii++)
            yy[ii] = ii;
        // set up contour levels
        rmax = potentialMax;
        emin = potentialMin;

        delta = (rmax - emin) / (numEquiLines - 1);
        delta_V[i] = 0.;
        // Stops at the first level at or above rmax; that index is kept only if the level equals
        // rmax exactly, otherwise the negative levels start by overwriting it.
        while ((delta_V[i] < rmax) && i < 1000) {
            i++;
            if (i < 1000) delta_V[i] = delta_V[i - 1] + delta;
        }

        if (delta_V[i] <= rmax) i++;

        if (i < 1000) delta_V[i] = delta_V[0] - delta; // don't contour a level
        // through the origin

        // negative potentials

        while ((delta_V[i] > emin) && i < 1000) {
            i++;
            if (i < 1000) delta_V[i] = delta_V[i - 1] - delta;
        }
        if (delta_V[i] < emin) i--;
        // drop the last level if it went below the minimum
        double scalemax = 1000. / rmax;
        double scalemin = 1000. / emin;

        // Remaps each level through the lookup table. A positive level L uses entry (int)(1000 -
        // 1000 * L / rmax) and becomes (1 - shade) * rmax, so rmax uses entry 0 and rmax / 2 uses
        // entry 500. Level 0 reads entry 1000, and negative levels use emin the same way.
        for (j = 0; j <= i; j++) {
            if (delta_V[j] > 0.0) {
                int index = (int) (1000. - delta_V[j] * scalemax);
                double shade = state.lookup[index];
                delta_V[j] = (1 - shade) * rmax;
            } else {
                int index = (int) (1000. - delta_V[j] * scalemin);
                double shade = state.lookup[index];
                delta_V[j] = (1 - shade) * emin;
            }
        }
        plot_contours(xx, yy, delta_V, i) ; // contouring/drawing routine on pixel level
        
    }


    /**
     * Samples the field every 10 cells starting at cell 3, giving 19 columns (3 to 183) and 17
     * rows (3 to 163). It uses the same Coulomb sum as getEfieldValueAtPoint, clamped to
     * state.efieldMax, and draws a fixed-size arrow along the field at each sample.
     */
    private void draw_electricfield_vectors() {

        double vmax = state.vmax;

        double x, y;
        double Ex_sum, Ey_sum;

        double ex, ey, ee;
        double lim = state.efieldMax; // max Magnitude
        double arrowPixelLength;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int incr = 10; // every ten grid rows getting e, draw vector
        // The arrays are sized 185 / 10 + 1 = 19 by 172 / 10 + 1 = 18, and the loop bounds keep
        // every index within them.
        int nxgrid_new = (nxgrid / incr) + 1;
        int nygrid_new = (nygrid / incr) + 1;
        double[][] ex_grid_new = new double[nxgrid_new][nygrid_new];
        double[][] ey_grid_new = new double[nxgrid_new][nygrid_new];
        for (int ix = 3, ixx = 0; ix < nxgrid && ixx < nxgrid_new; ix += incr, ixx++) {
            x = ix;
            for (int iy = 3, iyy = 0; iy < nygrid && iyy < nygrid_new; iy += incr, iyy++) {
                y = iy;
                double Ex = 0.;
                double Ey = 0.;
                Ey_sum = 0.0; // unit charge, vector magnitude at this grid point
                Ex_sum = 0.0;
                for (int i = 0; i < ncharges; i++) {
                    if (x == xpos[i] && y == ypos[i]) {
                        if (charge[i] >= 0.) {
                            Ex = vmax;
                            Ey = vmax;
                        } else {
                            Ex = -1. * vmax;
                            Ey = -1. * vmax;
                        }
                    } else {
                        double rr = (square(x - xpos[i]) + square(y - ypos[i]));
                        ee = charge[i] / rr;
                        double r = Math.sqrt(rr);
                        Ex = 1. * ((x - xpos[i]) / r * ee);
                        // horizontal efield
                        Ey = 1. * ((y - ypos[i]) / r * ee);
                        // vertical efield
                    }
                    if (Math.abs(Ex) < vmax)
                        Ex_sum += Ex;
                    else if (Ex > 0)
                        Ex_sum = vmax;
                    else
                        Ex_sum = -1. * vmax;
                    if (Math.abs(Ey) < vmax)
                        Ey_sum += Ey;
                    else if (Ey > 0)
                        Ey_sum = vmax;
                    else
                        Ey_sum = -1. * vmax;

                }
                ex = Ex_sum * gridsPerNmOver4piepsilon * 1;
                ey = Ey_sum * gridsPerNmOver4piepsilon * 1;
                if (Math.abs(ex) > lim) {
                    if (ex > 0.) {
                        ex = lim;
                    } else {
                        ex = -1. * lim;
                    }
                }

                if (Math.abs(ey) > lim) {
                    if (ey > 0.) {
                        ey = lim;
                    } else {
                        ey = -1. * lim;
                    }
                }

                ex_grid_new[ixx][iyy] = ex;
                ey_grid_new[ixx][iyy] = ey;
            }
        }

        // arrow template from (-8,0) to (8,0)
        double[] startPt = new double[2];
        double[] endPt = new double[2];
        startPt[0] = -8;
        endPt[0] = 8;
        startPt[1] = 0;
        endPt[1] = 0;
        // Arrow length is fixed and only the direction varies.
        arrowPixelLength = 1.0 * 10; // pixels

        // This second pass visits the same sample points, so ixx and iyy index the same stored
        // components.
        for (int ix = 3, ixx = 0; ix < nxgrid && ixx < nxgrid_new; ix += incr, ixx++) {
            for (int iy = 3, iyy = 0; iy < nygrid && iyy < nygrid_new; iy += incr, iyy++) {
                Point pix = getPixelPointFromGridPoint(new Point(ix, iy));
                // Grid y grows downward, hence -ey, which matches the angle convention of
                // rotate_polyline.
                double theta_rad = Math.atan2(-ey_grid_new[ixx][iyy], ex_grid_new[ixx][iyy]);
                plot_arrowline_local(arrowPixelLength, startPt, endPt, theta_rad, pix);
            }
        }
    }

    /**
     * Draws each real charge as a 13-pixel orange disc with a black outline centred on its pixel,
     * with a sign glyph inside whose offsets depend on TheFonts.PC_OS and the magnitude to the
     * right; for example, elemcharge -2.0 shows "-" and "2.0".
     */
    private void draw_charges() {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        Point pt;

        for (int i = 0; i < ncharges; i++) {
            imG.setColor(Color.orange);  
            pt = pixelPt[i];
            imG.fillOval(pt.x - 6, pt.y - 6, 13, 13);
            imG.setColor(Color.black);
            imG.drawOval(pt.x - 6, pt.y - 6, 13, 13);
            
            if (TheFonts.PC_OS) {	
        	   if (elemcharge[i] >=0) imG.drawString("+",pt.x-3,pt.y+7);
        	   else imG.drawString("-",pt.x-3,pt.y+5);
            } else {
        	   if (elemcharge[i] >=0) imG.drawString("+",pt.x-5,pt.y+5);
        	   else imG.drawString("-",pt.x-4,pt.y+5);
            }
            imG.drawString(String.valueOf(Math.abs(elemcharge[i])), pt.x + 9, pt.y + 5);           
        }
    }

    /**
     * Builds a 7-vertex arrow polygon along +x from 0 to the 16-pixel length of the template (-8
     * to 8), with shaft half-height 1, the head starting at 16 - 3 * 2 = 10, head half-width 1 +
     * 1.5 * 2 * 0.6 = 2.8, and the tip at (16, 0). The polygon is rotated about its centre (8, 0),
     * then shifted so the centre lands on pt.
     */
    private void plot_arrowline_local(double arrowLength, double[] startPt, double[] endPt, double theta_rad, Point pt) {
        double len;

        double[] xs = new double[7];
        double[] ys = new double[7];
        double[] mn=new double[2];

        double arrowHeight = 2.;
        double arrowLengthMultiplier = 4.; // controls width of broad part in
        // front middle
        double arrowHeightMidCorrect = arrowHeight;
        double lengthFrontMid = (arrowLengthMultiplier - 1.) * 0.5;
        mn[0] = endPt[0] - startPt[0];
        mn[1] = endPt[1] - startPt[1];
        len = Math.sqrt(square(mn[0]) + square(mn[1]));

        // draw and fill a closed area for the arrow
        xs[0] = 0.0;
        ys[0] = 0.5 * arrowHeight;
        xs[1] = (len - (arrowLengthMultiplier - 1.0) * arrowHeight);
        ys[1] = ys[0];
        xs[2] = xs[1];
        ys[2] = ys[1] + (lengthFrontMid * arrowHeightMidCorrect * 0.6);
        xs[3] = len;
        ys[3] = 0.0;
        xs[4] = xs[2];
        ys[4] = -1. * ys[2];
        xs[5] = xs[1];
        ys[5] = -1. * ys[1];
        xs[6] = xs[0];
        ys[6] = -1.8 * ys[0]; // offset to overlap slightly
        double x1 = 0.5 * len; // center line through here
        double y1 = 0.0;
        rotate_polyline(xs, ys, theta_rad, x1, y1);

        // After rotation the centre is still at (8, 0), so adding pt minus the centre moves it
        // onto pt.
        translate_polyline(xs, ys, pt.x - x1, pt.y - y1);

        imG.setColor(Color.orange.darker());
        int[] xsPixels=new int[xs.length];
        int[] ysPixels=new int[ys.length];
        // Vertices are truncated to whole pixels for fillPolygon.
        for (int iii=0;iii<xs.length;iii++) {
        	xsPixels[iii]= (int) xs[iii];
        	ysPixels[iii]= (int) ys[iii];
        }
        imG.fillPolygon(xsPixels,ysPixels,xs.length);
    }

    /**
     * Rotates each point counterclockwise on screen by theta about (x1, y1): it flips y to point
     * up, rotates the point, then flips back. For example, theta pi/2 turns (16, 0) about (8, 0)
     * into (8, -8), an arrow pointing up.
     */
    private void rotate_polyline(double[] x, double[] y, double theta_rad, double x1, double y1) {
        double xx, yy;
        double z1, z2;    
            for (int i = 0; i < x.length; i++) {
                z1 = (x[i] - x1) * Math.cos(theta_rad) - (y1 - y[i]) * Math.sin(theta_rad);
                z2 = (x[i] - x1) * Math.sin(theta_rad) + (y1 - y[i]) * Math.cos(theta_rad);
                xx = z1 + x1;
                yy = y1 - z2;
                x[i] = xx;
                y[i] = yy;
            }
    }

    /**
     * Shifts every vertex in place by (pixx, pixy).
     */
    private void translate_polyline(double[] xs, double[] ys, double pixx, double pixy) {
            for (int i = 0; i < xs.length; i++) {
                xs[i] = xs[i] + pixx;
                ys[i] = ys[i] + pixy;
            }
    }

    /**
     * Clears the four margins around the plot area, then draws the surface charge curve if
     * enabled, the axes and tick labels, and the text labels. The labels sit left of the fields
     * (at x 124 and 280) and above the sliders (at y 55 and 325, for sliders starting at 75 and
     * 345). The plot area itself is left as drawn.
     */
    public void paintImage() {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        imG.setColor(bgColor);
        // Clears the left, top, bottom and right strips, so the axes and labels redraw onto a
        // cleared background.
        imG.fillRect(0, 0, xMin, mainHeight);
        imG.fillRect(0, 0, mainWidth, yMin);
        imG.fillRect(0, yMax, mainWidth, mainHeight - yMax);
        imG.fillRect(xMax, 0, mainWidth - xMax, mainHeight);
        if (state.displayChargeDensity) {
        	plotChargeDensity();
        }
        drawAxis(imG);
        drawAxisTicks(imG);
        imG.setFont(TheFonts.sanSerif14);
        String eps1Label="\u03b5*subscript*r1*end-subscript*";
        String eps2Label="\u03b5*subscript*r2*end-subscript*";
        STR.displayString(eps1Label+" = ", imG, 70, 15);
        STR.displayString(eps1Label, imG, 605, 55);
        STR.displayString(eps2Label+" = ", imG, 210, 15);
        STR.displayString(eps2Label, imG, 605, 325); 
        
    }

    /**
     * For each grid column, takes Ey one cell above and one cell below the plane (pixel rows 284
     * and 290, grid rows 84 and 86) and weights each by its epsilon times epsilonOverDeltaY. It
     * stores the negated difference, and chDensityMax tracks the largest magnitude.
     */
    private void calculateChargeDensity() {
    	// surface charge density from the jump in epsilon*Ey just above and just below the plane
	    chDensity= new double[nxgrid];
	   	Point pt1 = getGridPointFromPixelPoint(new Point(xMin, yMid -numberPixelsPerGrid));
	   	Point pt2 = getGridPointFromPixelPoint(new Point(xMin, yMid +numberPixelsPerGrid));
	   	chDensityMax=0.0;
	   	for (int i=0;i<nxgrid;i++) {
	   		double Ey1=getEfieldValueAtPoint(pt1).ey;
	   		double Ey2=getEfieldValueAtPoint(pt2).ey; 
	   		// Surface density from the jump in epsilon*Ey. The sign is flipped because grid y
	   		// grows downward.
	   		double Eyii=epsilon1 * epsilonOverDeltaY*Ey1-epsilon2* epsilonOverDeltaY*Ey2;
	      	chDensity[i]=-1.*Eyii;
	      	if (Math.abs(chDensity[i])>chDensityMax) chDensityMax=Math.abs(chDensity[i]);
	      	// Only the column advances; getEfieldValueAtPoint does not index the potential grid,
	      	// so no clamp is needed here.
	      	pt1.x++;
	      	pt2.x++;
	   	}
    }
        
    /**
     * Estimates the same quantity from potentials instead: the difference between the row above
     * the plane (84) and the plane row (85), times epsilonOverDeltaY.
     */
    private void OLDcalculateChargeDensity() {
	    chDensity= new double[nxgrid];
	   	Point pt = getGridPointFromPixelPoint(new Point(xMin, yMid));
	   	Point ptUP = new Point(pt.x, pt.y-1);
	   	chDensityMax=0.0;
	   	for (int i=0;i<nxgrid;i++) {
	   		double v=getPotentialValueAtPoint(pt);
	   		double vUP=getPotentialValueAtPoint(ptUP);
	        chDensity[i]=(vUP-v)*epsilonOverDeltaY;
	   		if (Math.abs(chDensity[i])>chDensityMax) chDensityMax=Math.abs(chDensity[i]);
	      	pt.x++;
	      	ptUP.x++;
	   	}
    }
    
    /**
     * Draws chDensity as an orange line across the plot, one point per column at 3-pixel spacing,
     * with positive values above yMid. A scale with ticks at plus and minus 40 pixels sits in the
     * right margin. Nothing is drawn before the first calculateChargeDensity call.
     */
    private void plotChargeDensity() {
    	if (chDensity==null) return;
    	if (chDensity.length==0) return;    	
	    int[] x=new int[chDensity.length];
	    int[] y=new int[chDensity.length];
	    // If chDensityMax is 0, the scale is infinite, 0 times it is NaN, and the int cast of NaN
	    // is 0, so the curve lies on yMid. Otherwise, for example, max 0.5 gives scale 80, and a
	    // value of 0.25 is drawn 20 pixels above yMid.
	    double scaleChDensity=40./chDensityMax;
	    double deltaPixX=numberPixelsPerGrid; // horizontal pixel spacing
	    for (int i=0;i<chDensity.length;i++) {
	        x[i]=xMin+(int)(i*deltaPixX);
	        y[i]=yMid-(int)(chDensity[i]*scaleChDensity);
	    }
        Graphics2D imG = (Graphics2D) this.imG;
        imG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
    	this.imG.setColor(Color.orange);
    	drawPolyline(imG, x,y, x.length);  
    	this.imG.setColor(Color.black);
    	drawLine(this.imG,xMax+4, yMid+50,xMax+4, yMid-50);
    	this.imG.drawLine(xMax-4, yMid-40, xMax+4, yMid-40);
    	this.imG.drawLine(xMax-4, yMid, xMax+4, yMid);
    	this.imG.drawLine(xMax-4, yMid+40, xMax+4, yMid+40);
    	this.imG.setFont(TheFonts.sanSerif11);
    	STR.displayString("\u03c1", this.imG, xMax+2, yMid-60);
    	STR.displayString(dec2.format(chDensityMax),this.imG,xMax+6, yMid-35); 
    	STR.displayString(dec2.format(-1.*chDensityMax),this.imG,xMax+6, yMid+50);    	
    	STR.displayString("0",this.imG,xMax+6, yMid);
    	STR.displayString("C",this.imG,xMax+16, yMid-65);
    	this.imG.drawLine(xMax+14, yMid-60, xMax+24, yMid-60);
    	STR.displayString("m*superscript*2*end-superscript*",this.imG,xMax+14, yMid-50);

    }
    
    // Draw x, y Axis with arrowheads
    private void drawAxis(Graphics g) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.black);
        // The vertical axis runs at xMin from y 10 to 565, and the horizontal axis runs along the
        // plane at yMid out to x 609; both are two pixels thick.
        drawLine(g, xMin, yOffset, xMin, yMax + yBorder);
        drawLine(g, xMin, yMid, xMax + xBorder, yMid);
        MyArrows.drawDblUpArrow(g, xMin, yOffset);
        MyArrows.drawDblDownArrow(g, xMin, yMax + yBorder);
        MyArrows.drawDblRightArrow(g, xMax + xBorder, yMid);
    }

    /**
     * Draws thirteen y ticks, one per nanometre from yMin, labelled 6 down to -6, so 0 falls on
     * yMid (30 + 6 * 42.92 truncates to 287). It also draws thirteen x ticks on the plane,
     * labelled 1 to 13. The g2d field is reassigned to g here, and every call shown passes imG.
     */
    private void drawAxisTicks(Graphics g) {
        int x, y;
        g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.black);
        g2d.setFont(TheFonts.sanSerif12);
        for (int i = 0; i < 13; i++) {
            y = (int) (i * deltaY) + yMin;
            g2d.drawLine(xMin - ticLength, y, xMin, y);
            String s = dec.format(6 - i);
            g2d.drawString(s, xMin - ticLength - fm.stringWidth(s) - 2, y + (int) (0.5 * fontHeight));
        }
        g.drawString("y(nm)", 0, (fontHeight - 5));
        for (int i = 1; i < 14; i++) {
            x = (int) (i * deltaX) + xMin;
            g2d.drawLine(x, yMid + ticLength, x, yMid - ticLength);
            String s = dec.format(i);
            g2d.drawString(s, x - (int) (0.5 * fm.stringWidth(s)), yMid + ticLength + fontHeight - 2);
        }
        g.drawString(" x(nm)", xMax, yMax + ticLength + fontHeight + 6);
        // bold16 stays the current font of g after the call.
        g2d.setFont(TheFonts.bold16);

    }

    /**
     * repaint leads here, and forwarding straight to paint just copies the image.
     */
    public void update(Graphics g) {
        paint(g);
    }


    /**
     * Everything shown comes from the off-screen image; nothing is drawn on the panel directly.
     */
    public void paint(Graphics g) {
        g.drawImage(im, 0, 0, this);
    }

    private double square(double d) {
        return d * d;
    }
   
/* method drawLine
 * --------------------------------------------
 * Draws a line two pixels thick between (x1,y1) and (x2,y2).
 */
    private void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        // The second line is offset by one pixel across the line's direction: to the right for any
        // non-horizontal line, down for a horizontal one.
        if (y1 != y2) {
            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        } else {
            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        }
    }
    
    
    /**
     * Joins consecutive points with two-pixel lines; fewer than two points draw nothing.
     */
    private void drawPolyline(Graphics g, int[] x, int[] y, int n) {        
    	for (int i=0;i<n-1;i++) { // points	
            drawLine(g, x[i],y[i], x[i+1],y[i+1]);	         	
         }    	
    }
     //// NEW CONTOUR ROUTINES      
    public void plot_contours(double[] x, double[] y, double[] z, int nlevel) {
    	// x is old xx; y is old yy; z is delta_V; plotting
        int nx=nxgrid;
        int ny=nygrid;
    	ContourReturn contour;
        int ix;
        int iy;

        imG.setColor(Color.black);

        // normalize x and y to the 0-1 range
        double nxD = Mod4Plot.nxgrid;
        double nyD = Mod4Plot.nygrid;
        for (ix=0; ix<nxgrid; ix++) x[ix]= x[ix]/(nxD-1.0);
        for (iy=0; iy<nygrid; iy++) y[iy]= y[iy]/(nyD-1.0);
     
  		double u[];
  		double v[];
        for (ix=0; ix<=nlevel; ix++) {
            contour = get_contour_line(x,y,nx,ny,z[ix]); // z is delta_V	
      	    u=contour.getX();
      	    v=contour.getY();
                       
	         xscale = (int) (xrange[1]-xrange[0]);
	         yscale = (int) (yrange[1]-yrange[0]);    
            // Endpoints come in pairs, each pair forming one segment, in the order
            // get_contour_line appends them.
            for (int j=0;j<u.length-1;j=j+2){ // points	
	            imG.drawLine((int)(u[j]*xscale+xrange[0]),(int) (v[j]*yscale+yrange[0]),(int) (u[j+1]*xscale+xrange[0]),(int) (v[j+1]*yscale+yrange[0]));	         	
             }
        }

    	// rescale x and y coordinates for next plot
        for (ix=0; ix<nxgrid; ix++) x[ix]=x[ix]*nxD;
        for (iy=0; iy<nygrid; iy++) y[iy]= y[iy]*nyD;

    }
    
   /**
    * Scans every cell, nxgrid - 1 by nygrid - 1, and collects the segments where the level crosses
    * it, appending both endpoints of each segment; n counts the points.
    */
   private ContourReturn get_contour_line(double[] x, double[]y, int nx, int ny,  double level) {

       SegmentReturn segment;
       ContourReturn contour;

    	contour = new ContourReturn();    	
       contour.n = 0;        
       int j, k;

        // Search through the array for the desired contour level
       for (j = 0; j < nxgrid - 1; j++) {
           for (k = 0; k < nygrid - 1; k++) {
        	   // Corner order passed: (x1,y1) gets potential[j][k], (x1,y2) gets
        	   // potential[j][k+1], (x2,y1) gets potential[j+1][k], and (x2,y2) gets
        	   // potential[j+1][k+1].
        	   segment = get_segments(x[j], x[j + 1], y[k], y[k + 1], potential[j][k], potential[j][k + 1], potential[j+1][k], potential[j+1][k + 1], level);
               
               for (int q=0;q<segment.len-1; q=q+2) {
                   contour.x.addElement(segment.xs[q]);
                   contour.y.addElement(segment.ys[q]);

                   contour.x.addElement(segment.xs[q+1]);
                   contour.y.addElement(segment.ys[q+1]);
        	
                   contour.n++;
                   contour.n++;
               }
           }
       
       }
	   return contour;
   }

   // Calculate interpolated line segments for contour in single box of array.
   // The crossings of the level on the four edges are found by linear
   // interpolation and joined into consecutive line segments.
   private SegmentReturn get_segments(double x1, double x2, double
		   y1, double y2, double v11, double v21, double v12, double v22, double level) {
	   
       SegmentReturn segmentReturn=new SegmentReturn();
       double[] xsegs=new double[10];
       double[] ysegs=new double[10];
       double vmin = Math.min(Math.min(v11, v21), Math.min(v12, v22));
       double vmax = Math.max(Math.max(v11, v21), Math.max(v12, v22));

       // level not inside this box
       if (level < vmin || level > vmax) {
           segmentReturn.nsegs = 0;
           return segmentReturn;
       }

       // Up to four crossings are collected in this order: edge y1, edge x1, edge y2, edge x2.
       int countOfSegments = -1;
       double lo, hi, frac;
       boolean rising;

       // edge at y1 between v11 and v12
       if (v11 < v12) {
           lo = v11;
           hi = v12;
           rising = true;
       } else {
           lo = v12;
           hi = v11;
           rising = false;
       }
       // An edge counts when the level lies between its ends and the ends differ by at least 1e-6,
       // which also rules out division by zero. The offset is measured from the lower end: x1 0,
       // x2 1, v11 3, v12 0 and level 1 give frac 1/3, and since the edge falls, x is 2/3.
       if (level >= lo && level <= hi && Math.abs(hi - lo) >= 1e-6) {
           countOfSegments++;
           frac = (x2 - x1) * (level - lo) / (hi - lo);
           if (rising) xsegs[countOfSegments] = x1 + frac;
           else xsegs[countOfSegments] = x2 - frac;
           ysegs[countOfSegments] = y1;
       }

       // edge at x1 between v11 and v21
       if (v11 < v21) {
           lo = v11;
           hi = v21;
           rising = true;
       } else {
           lo = v21;
           hi = v11;
           rising = false;
       }
       if (level >= lo && level <= hi && Math.abs(hi - lo) >= 1e-6) {
           countOfSegments++;
           frac = (y2 - y1) * (level - lo) / (hi - lo);
           if (rising) ysegs[countOfSegments] = y1 + frac;
           else ysegs[countOfSegments] = y2 - frac;
           xsegs[countOfSegments] = x1;
       }

       // edge at y2 between v21 and v22
       if (v21 < v22) {
           lo = v21;
           hi = v22;
           rising = true;
       } else {
           lo = v22;
           hi = v21;
           rising = false;
       }
       if (level >= lo && level <= hi && Math.abs(hi - lo) >= 1e-6) {
           countOfSegments++;
           frac = (x2 - x1) * (level - lo) / (hi - lo);
           if (rising) xsegs[countOfSegments] = x1 + frac;
           else xsegs[countOfSegments] = x2 - frac;
           ysegs[countOfSegments] = y2;
       }

       // edge at x2 between v12 and v22
       if (v12 < v22) {
           lo = v12;
           hi = v22;
           rising = true;
       } else {
           lo = v22;
           hi = v12;
           rising = false;
       }
       if (level >= lo && level <= hi && Math.abs(hi - lo) >= 1e-6) {
           countOfSegments++;
           frac = (y2 - y1) * (level - lo) / (hi - lo);
           if (rising) ysegs[countOfSegments] = y1 + frac;
           else ysegs[countOfSegments] = y2 - frac;
           xsegs[countOfSegments] = x2;
       }

       // number of crossings found
       countOfSegments++;
       // Crossings are joined in collection order: two make one segment, three make two (0-1,
       // 1-2), and four make three (0-1, 1-2, 2-3); a single crossing draws nothing. A level equal
       // to a corner value can be counted on both edges that meet at that corner.
       if (countOfSegments == 0) {
           segmentReturn.nsegs = 0;
           segmentReturn.len = 0;
       } else if (countOfSegments == 1) {
           segmentReturn.nsegs = 0;
           segmentReturn.len = 0;
       } else if (countOfSegments == 2) {
           segmentReturn.nsegs = 1;
           segmentReturn.xs[0] = xsegs[0]; segmentReturn.xs[1] = xsegs[1];
           segmentReturn.ys[0] = ysegs[0]; segmentReturn.ys[1] = ysegs[1];
           segmentReturn.len = 2;
       } else if (countOfSegments == 3) {
           segmentReturn.nsegs = 2;
           segmentReturn.xs[0] = xsegs[0]; segmentReturn.xs[1] = xsegs[1];
           segmentReturn.ys[0] = ysegs[0]; segmentReturn.ys[1] = ysegs[1];
           segmentReturn.xs[2] = xsegs[1]; segmentReturn.xs[3] = xsegs[2];
           segmentReturn.ys[2] = ysegs[1]; segmentReturn.ys[3] = ysegs[2];
           segmentReturn.len = 4;
       } else if (countOfSegments == 4) {
           segmentReturn.nsegs = 3;
           segmentReturn.xs[0] = xsegs[0]; segmentReturn.xs[1] = xsegs[1];
           segmentReturn.ys[0] = ysegs[0]; segmentReturn.ys[1] = ysegs[1];
           segmentReturn.xs[2] = xsegs[1]; segmentReturn.xs[3] = xsegs[2];
           segmentReturn.ys[2] = ysegs[1]; segmentReturn.ys[3] = ysegs[2];
           segmentReturn.xs[4] = xsegs[2]; segmentReturn.xs[5] = xsegs[3];
           segmentReturn.ys[4] = ysegs[2]; segmentReturn.ys[5] = ysegs[3];
           segmentReturn.len = 6;
       }
       return segmentReturn;
    }
    
}//end class
