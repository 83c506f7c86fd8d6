/*
 * Draws a filled arrow of fixed length on a small canvas, rotated by state.efieldThetaAtCursor, or
 * leaves the canvas blank while hidden. draw and reset only flip the display flag and request a
 * repaint. update calls paint directly, so AWT's own background clear is skipped. paint renders
 * into an off-screen image and copies it to the screen. The arrow outline is built along the x
 * axis, rotated about a fixed point, then shifted into place.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

public class ShowAngle extends Canvas {

  private Mod4State state; 
  private int width, height;
	private int xcent, ycent;
	private Image im;
	private Graphics buf;
	private boolean display;
	private int[] x;
	private int[] y;
	
	private static final Color bgcolor = new Color(236, 236, 236);

	public ShowAngle(Mod4State st) {
    this.setBackground(bgcolor);
    state = st;

  
    display = false;
		
	}

	public void paint(Graphics g) {

		xcent = getSize().width/2;
		ycent = getSize().height/2;
		width = 2*xcent;
		height = 2*ycent;

		// The image is created lazily at the canvas's size on first paint, when the canvas is
		// showing. It keeps that size afterwards.
		if (im == null) {
			im = createImage(getSize().width, getSize().height);
			buf = im.getGraphics();
			drawArrow(buf);
		}
		drawArrow(buf);
		g.drawImage(im, 0, 0, null);
		
	}

	private void drawArrow(Graphics g) {

    ((Graphics2D)g).setRenderingHint(
		RenderingHints.KEY_ANTIALIASING,
		RenderingHints.VALUE_ANTIALIAS_ON);
    

    if(!display){
		  g.clearRect(0, 0, getSize().width - 1, getSize().height - 1);
	  }
	  else {
      g.clearRect(0, 0, getSize().width - 1, getSize().height - 1);
           
      double startPoint[] = new double[2];
      double endPoint[] = new double[2];
      
      // The arrow spans from -xcent + 8 to xcent - 8, so its length is 2 * xcent - 16: 24 pixels
      // on a 40-pixel canvas.
      startPoint[0] = -1.0*xcent + 8.0;
      endPoint[0] = 1.0*xcent - 8.0;
      startPoint[1] = 0.0;
      endPoint[1] = 0.0;
      plot_arrowline_local(g, startPoint, endPoint);    
	  }
	}

	public synchronized void reset() {
		display = false;
		repaint();
	}

	public synchronized void draw() {
		display = true;
		repaint();
	}
	
  public void update(Graphics g) {
    paint(g);
  }

  private void plot_arrowline_local(Graphics g, double p1[], 
                                  double p2[]) {
    double x[] = new double[7], y[] = new double[7], 
        dxy[] = new double[2];

    double a = 3.0, n = 5.0;

    double w = a;

    double nb = (n - 1) * 0.5;

    dxy[0] = p2[0] - p1[0];
    dxy[1] = p2[1] - p1[1];

    double theta = state.efieldThetaAtCursor;
    double mag = Math.sqrt(dxy[0] * dxy[0] + dxy[1] * dxy[1]);

    // Seven vertices: a shaft of half-width 1.5, a head starting at mag - 12 with half-width 1.5 +
    // 2 * 3 * 0.6 = 5.1, and the tip at (mag, 0).
    x[0] = 0.0;
    y[0] = 0.5 * w;
    x[1] = mag - (n - 1) * w;
    y[1] = y[0];
    x[2] = x[1];
    y[2] = y[1] + nb * w * 0.6;
    x[3] = mag;
    y[3] = 0.0;
    x[4] = x[2];
    y[4] = -1.0 * y[2];
    x[5] = x[1];
    y[5] = -1.0 * y[1];
    x[6] = x[0];
    y[6] = -1.0 * y[0];
    
    // Rotates about (12, 1.5) with y flipped, so a positive theta turns the arrow
    // counter-clockwise on screen.
    rotate_polyline(x, y, theta, 12.0, 1.5);
    
    translate_polyline(x, y, xcent/2,ycent);

    int[] xj = new int[x.length];
    int[] yj = new int[y.length];
    for (int j = 0; j < x.length; j++) {
      xj[j] = (int) x[j];
      yj[j] = (int) y[j];
    }
    g.setColor(Color.orange.darker());
    g.fillPolygon(xj, yj, x.length);
    

  }  


  private void rotate_polyline(double jx[], double jy[], 
                              double theta, double cx, double cy) {

    double rx, ry;
    for (int i = 0; i < jx.length; i++) {
      // y is measured upward from cy as cy - jy, then converted back to screen coordinates.
      rx = (jx[i] - cx) * Math.cos(theta) - (cy - jy[i]) * Math.sin(theta);
      ry = (jx[i] - cx) * Math.sin(theta) + (cy - jy[i]) * Math.cos(theta);
      jx[i] = rx + cx;
      jy[i] = cy - ry;
    }
}

  /**
   * Adds the same offset to every vertex in place. Here that offset is (xcent / 2, ycent), which
   * is (10, 20) on a 40-pixel canvas.
   */
  private void translate_polyline(double jx[], double jy[],
                               double a, double b) {
    for (int i = 0; i < jx.length; i++) {
      jx[i] += a;
      jy[i] += b;
    }
  }
  
}
