/*
 * Holds the values shared between the input panel, the arrow canvas and other parts of the
 * program: the current action code, the charge to add and its range, physical constants, display
 * flags, cursor readings and fonts. The constructor selects placeCharge and fills a 1001-entry
 * logarithmic lookup table.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.GregorianCalendar;

public class Mod4State {

  public static final double maxEpsilon = 4.0;
  public static final double epsilonMin = 1;

  /**
   * Action codes stored in currentAction. Mod4Input.reset sets placeCharge when it selects the
   * add-charge box.
   */
  public static final int placeCharge = 2;
  public static final int changeChargeValue = 3;
  public static final int removeCharge = 4;
  public static final int moveCharge = 5;
  public static final int showVoltageAtCursor = 6;

  public int currentAction; 
  public Point highlightedPoint; 
  /**
   * Kept within chargeMin..chargeMax by Mod4Input's slider and text handling, and shown with the
   * unit label "e".
   */
  public double chargeToAdd = 5.0;
  public static final double chargeMin = -5.0;
  public static final double chargeMax = 5.0;

  public static final double elementaryCharge = 1.6E-19; /* C */
  public static final double epsilon = 8.85E-12; /* epsilon naught = 8.85E-12 */

  /**
   * Mod4Input writes values 0..14 here from its line-spacing slider.
   */
  public int deltaV = 10;
  public double vmax;
  public static final double potentialMax = 100.0;
  public static final double efieldMax = 21.0;
  
  public double voltageAtCursor = 0.0;
  public double efieldAtCursor = 0.0;
  /**
   * Used by ShowAngle as the arrow's rotation angle, in radians as Math.cos and Math.sin expect.
   */
  public double efieldThetaAtCursor = 0.0;


  public Point moveFromPoint = new Point(-1, -1);
  public Point moveToPoint = new Point(-1, -1);

  public boolean displayPotentialField = true;
  public boolean displayEquiPotentialLines = false;
  public boolean displayElectricField = false;
  public boolean displayChargeDensity = false;


  public static Color bgColor = new Color(194, 235, 255);
  public static Color axisColor = Color.white;
  public static Color lineColor = Color.orange;

  // fonts   
	public Font ttfFont;
	public Font sanSerifFont;
	public Font serifFont;
	public Font symbolFont;
  public Font italicFont;

  // for License  
  public boolean LicenseExpired; 
  
  public int this_month, today_week, this_year, this_hour, this_minute;
  public int today_month, today_year, this_zone, saving_time;
  GregorianCalendar Greg = new GregorianCalendar();  

	public double[] lookup;
 
  public Mod4State() {
    vmax = 0.8E-18;
    currentAction = placeCharge;
	    
	    // a quick and dirty way to make a logarithmic color table:
	    // entry i is (ln(i + 10) - ln(10)) / (ln(1011) - ln(10)), for i in 1..1000
	    // note not actually the real logarithm, just the idea
	    
	    lookup = new double[1000 + 1];
	    lookup[0] = 0.0;
	    double ds = Math.log(10.0);
	    // cd is the value at the last index plus one (1011), so entries rise from 0 at index 0 and
	    // stay just below 1 at index 1000.
	    double cd = Math.log(lookup.length + 10) - ds;
	    for (int i=1;i<lookup.length;i++){
	      lookup[i] = (Math.log(i + 10) - ds)/cd;
	    }

	  }  

}
