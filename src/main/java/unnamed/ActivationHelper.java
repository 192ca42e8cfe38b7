/*
 * Answers whether each activation step is done by asking a fresh UsageTipsHelper on every call, so
 * no result is cached here, and starts each step by opening the matching system screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The two activation steps of the input method: enabling it in the system's settings (primary)
 * and choosing it as the current one (secondary), and whether each is done.
 */
public final class ActivationHelper {
  private final Context context;

  public ActivationHelper(Context context) {
    this.context = context;
  }

  public boolean isPrimaryDone() {
    return new UsageTipsHelper(context).isFirstStepDone();
  }

  public boolean isSecondaryDone() {
    return new UsageTipsHelper(context).isSecondStepDone();
  }

  /** Opens the system's list of input methods, where this one is enabled. */
  public void startPrimary() {
    context.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
  }

  /** Shows the system's input method picker. */
  public void startSecondary() {
    InputMethodHelper.clearCache();
    new InputMethodHelper(context).showInputMethodPicker();
  }
}
