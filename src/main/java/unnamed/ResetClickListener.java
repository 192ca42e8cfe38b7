/*
 * Defers the reset to the view's message queue instead of running it inside the click.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/** Reset: gives the keyboard back its default size and position, after the click is drawn. */
public final class ResetClickListener implements View.OnClickListener {
  private final KeyboardEditingViewHelper helper;

  public ResetClickListener(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onClick(View view) {
    // post runs helper.resetRunnable after the current click handling returns; reusing the
    // helper's one runnable avoids making a new one per click.
    view.post(helper.resetRunnable);
  }
}
