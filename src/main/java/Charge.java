/*
 * Holds one electric charge: its grid position, its value, a second value stored alongside it, and
 * the pixel point where it is drawn.
 */
import java.awt.Point;

/** 
 * specifies the position (xpos,ypos) and value of electric charge
 */


class Charge {

	public int xpos, ypos;
	public double charge;
	public double elemcharge;
	public Point pixelPt;

/**
 * Constructor
 */

	public Charge() {
	}

/**
 * Constructor
 */

	public Charge(int xpos, int ypos, double charge, double elemcharge, Point pixelPt) {
		this.xpos = xpos;
		this.ypos = ypos;
		this.charge = charge;
		this.elemcharge = elemcharge;
		this.pixelPt = pixelPt;
	}

/**
 * Constructor
 */

	public Charge(Charge qc) {
		// Copies the fields one by one; pixelPt is a reference, so the new charge and qc share one
		// Point object.
		this.xpos = qc.xpos;
		this.ypos = qc.ypos;
		this.charge = qc.charge;
		this.elemcharge = qc.elemcharge;
		this.pixelPt = qc.pixelPt;
	}
}
