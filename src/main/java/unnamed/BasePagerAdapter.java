/*
 * The contract between a pager and its page source. The pager asks for the count, creates pages by
 * position, matches views to the key objects returned, and destroys pages it no longer keeps.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** Hands a pager its pages: makes the page at a position, drops it, and hears which is shown. */
public abstract class BasePagerAdapter {

  public abstract int getCount();

  /** Adds the page at {@code position} to {@code container} and returns its key object. */
  public abstract Object instantiateItem(ViewGroup container, int position);

  public abstract void destroyItem(ViewGroup container, int position, Object page);

  public abstract boolean isViewFromObject(View view, Object page);

  /** The page at {@code position} is now the one shown. */
  public void setPrimaryItem(int position, Object page) {}
}
