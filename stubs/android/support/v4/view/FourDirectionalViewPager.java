package android.support.v4.view;

/**
 * Stand-in for the pager that pages horizontally or vertically, which the code places in the
 * support library's package: only its orientation, all that its callers use.
 */
public class FourDirectionalViewPager {
  /** The direction pages are turned in. */
  public enum Orientation {
    HORIZONTAL,
    VERTICAL
  }
}
