import java.util.Vector;

/**
 * The points of one contour level, two for each segment, in the order they were added.
 */
class ContourReturn {

  int n;
  Vector<Double> x = new Vector<>();
  Vector<Double> y = new Vector<>();

  public double[] getX() {
    return toArray(x);
  }

  public double[] getY() {
    return toArray(y);
  }

  /**
   * A new array is built on every call, so later adds to x or y leave arrays already returned
   * unchanged.
   */
  private double[] toArray(Vector<Double> v) {
    double[] a = new double[v.size()];
    for (int i = 0; i < a.length; i++) a[i] = v.elementAt(i);
    return a;
  }
}
