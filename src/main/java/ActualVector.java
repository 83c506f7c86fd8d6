/** 
 * stores value of electric field vector ex + i ey = ee theta
 */



class ActualVector {

	/**
	 * The four fields are independent; constructors store them as given and nothing recomputes ee
	 * or theta from ex and ey.
	 */
	double ex, ey, ee, theta;

/**
 * Constructor
 */

	public ActualVector() {
		
	}

/**
 * Constructor
 */

	public ActualVector(double ex, double ey, double ee, 
		double theta) {
 		this.ex = ex;
		this.ey = ey;
		this.ee = ee;
		this.theta = theta;
	}
}
