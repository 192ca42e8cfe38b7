package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.BidiViewPager;

/**
 * Stand-in for the support library's ViewPager: the app's own pager, {@link BidiViewPager}, which
 * shows one page of its adapter at a time.
 */
public class ViewPager extends BidiViewPager {
  /**
   * Builds a BidiViewPager, whereas the support library's ViewPager extends ViewGroup directly.
   */
  public ViewPager(Context context) {
    super(context);
  }

  public ViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
