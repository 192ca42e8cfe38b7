package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.BidiViewPager;

/**
 * Stand-in for the support library's ViewPager (the name is the one the code gives it): the app's
 * own pager, {@link BidiViewPager}, which shows one page of its adapter at a time.
 */
public class mi extends BidiViewPager {
  public mi(Context context) {
    super(context);
  }

  public mi(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
