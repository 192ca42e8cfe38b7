/*
 * Forwards a click to the activation helper of the held view, looking the helper up on each click.
 */
package unnamed;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.firstrun.ActivationView;

/** The activation page's button that chooses the input method. */
public final class SecondaryClickListener implements View.OnClickListener {
  private final ActivationView view;

  public SecondaryClickListener(ActivationView view) {
    this.view = view;
  }

  @Override
  public void onClick(View button) {
    // The clicked button is ignored; only the stored view decides which helper starts.
    ActivationView.getActivationHelper(view).startSecondary();
  }
}
