/**
 * Bundles two ten-element coordinate arrays with two integer counts.
 */
class SegmentReturn {

  double xs[] = new double[10];
  double ys[] = new double[10];
  int nsegs, len;

  public SegmentReturn() {}
}
