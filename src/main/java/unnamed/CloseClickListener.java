/*
 * On a click it starts the helper's hide animators and does nothing else, so any work after the
 * fade depends on how those animators are set up.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.KeyboardEditingViewHelper;

/** Done: ends editing once the popup has faded out. */
public final class CloseClickListener implements View.OnClickListener {
  private final KeyboardEditingViewHelper helper;

  public CloseClickListener(KeyboardEditingViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onClick(View view) {
    helper.hideAnimators.start();
  }
}
