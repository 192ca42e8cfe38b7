/*
 * Shows the two activation steps as buttons with labels and keeps their enabled state in line with
 * the ActivationHelper's record of which steps are done. Each constructor creates the helper.
 * onFinishInflate looks up the child views and attaches click listeners, and the state is
 * refreshed then and again whenever the window regains focus. The listener classes reach the
 * helper through the static accessor.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ActivationHelper;
import unnamed.PrimaryClickListener;
import unnamed.SecondaryClickListener;

/**
 * Layout with buttons for the activation steps.
 */
public class ActivationView extends LinearLayout {
  /**
   * Created once in every constructor; being final, each listener reaches the same helper for the
   * life of the view.
   */
  private final ActivationHelper activationHelper;
  private Button primaryButton;
  private TextView primaryLabel;
  private Button secondaryButton;
  private TextView secondaryLabel;

  /** Gives the click listeners access to the activation helper of the view. */
  public static ActivationHelper getActivationHelper(ActivationView view) {
    return view.activationHelper;
  }

  public ActivationView(Context context) {
    super(context);
    activationHelper = new ActivationHelper(context);
  }

  public ActivationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    activationHelper = new ActivationHelper(context);
  }

  public ActivationView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    activationHelper = new ActivationHelper(context);
  }

  @Override
  protected void onFinishInflate() {
    primaryButton = (Button) findViewById(R.id.activation_primary_button);
    // Any of the four children may be absent from the layout; each null check lets the view work
    // with only some of them.
    if (primaryButton != null) {
      primaryButton.setOnClickListener(new PrimaryClickListener(this));
    }
    primaryLabel = (TextView) findViewById(R.id.activation_primary_text);
    secondaryButton = (Button) findViewById(R.id.activation_secondary_button);
    if (secondaryButton != null) {
      secondaryButton.setOnClickListener(new SecondaryClickListener(this));
    }
    secondaryLabel = (TextView) findViewById(R.id.activation_secondary_text);
    refreshButtons();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Refreshing when focus returns picks up steps completed while this window lacked focus.
    if (hasWindowFocus) {
      refreshButtons();
    }
  }

  /**
   * Refreshes the buttons for this layout according to the current activation state.
   */
  private void refreshButtons() {
    // Refresh the primary button.
    if (primaryButton != null) {
      // A done step gets a disabled button and an enabled label, so primary done gives button off
      // and label on, and not done gives the reverse.
      boolean primaryDone = activationHelper.isPrimaryDone();
      primaryButton.setEnabled(!primaryDone);
      if (primaryLabel != null) {
        primaryLabel.setEnabled(primaryDone);
      }
    }
    // Refresh the secondary button.
    if (secondaryButton != null) {
      boolean secondaryDone = activationHelper.isSecondaryDone();
      secondaryButton.setEnabled(!secondaryDone);
      if (secondaryLabel != null) {
        secondaryLabel.setEnabled(secondaryDone);
      }
    }
  }
}
