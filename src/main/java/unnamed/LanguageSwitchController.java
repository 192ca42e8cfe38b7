/*
 * Holds two indicator views, one per placement, the one in use, the chosen side and the window
 * once made; dismiss may be called at any time.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.apps.inputmethod.libs.framework.core.LanguageSwitchIndicatorView;

/**
 * The popup that names the language a hardware-keyboard shortcut switched to, below the cursor or,
 * where it does not fit, above; the service places and shows it, and it goes by itself.
 */
public final class LanguageSwitchController {
  public final Context context;
  /** The view the popup window is placed relative to. */
  public final View anchorView;
  /**
   * Made without a looper argument, the handler posts to the looper of the thread that constructs
   * the controller, so dismissRunnable runs on that thread.
   */
  public final Handler handler = new Handler();
  public final Runnable dismissRunnable = new Runnable() {
    @Override
    public void run() {
      dismiss();
    }
  };
  public final LanguageSwitchIndicatorView belowIndicator;
  public final LanguageSwitchIndicatorView aboveIndicator;
  public LanguageSwitchIndicatorView activeIndicator;
  public boolean showBelow;
  public PopupWindow popupWindow;

  public LanguageSwitchController(Context context, View anchorView) {
    this.context = context;
    this.anchorView = anchorView;
    belowIndicator = new LanguageSwitchIndicatorView(context);
    aboveIndicator = new LanguageSwitchIndicatorView(context);
  }

  public void dismiss() {
    // Removing the queued runnable first keeps a later timed dismiss from closing a popup that is
    // shown again; the window is hidden only if it exists and is showing.
    handler.removeCallbacks(dismissRunnable);
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }
}
