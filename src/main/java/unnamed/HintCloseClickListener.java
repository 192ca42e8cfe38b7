/*
 * Forwards a click on the close button to the hint view's close handler, and does nothing when
 * none is set.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsHintView;

/** The hint's close button. */
public final class HintCloseClickListener implements View.OnClickListener {
  private final AccessPointsHintView hintView;

  public HintCloseClickListener(AccessPointsHintView hintView) {
    this.hintView = hintView;
  }

  @Override
  public void onClick(View view) {
    if (hintView.closeHandler != null) {
      hintView.closeHandler.closeAccessPointsHint();
    }
  }
}
