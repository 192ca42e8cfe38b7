package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.R;

import unnamed.ActionButtonClickListener;
import unnamed.AttributeReader;
import unnamed.StepCompleteRunnable;

/**
 * A base page for setup activities.
 *
 * The page can have a step number, a header, an action button and a footer
 * view that is shown once the step is complete.
 */
public abstract class AbstractSetupStepPage extends LinearLayout {
  public final int layoutResId;

  public boolean pendingAnimate;

  private Button actionButton;
  private View footerView;

  public AbstractSetupStepPage(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The layout resource id is read from the "layoutResId" attribute, with 0 if it is absent; it
    // is used to find this page's position in the first run.
    layoutResId = AttributeReader.getResourceId(context, attrs, null, "layoutResId", 0);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Refresh the visibility whenever the window gains focus.
    if (hasFocus) {
      updateVisibility();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    pendingAnimate = false;

    TextView titleText = (TextView) findViewById(R.id.setup_step_number);
    // The step number is 1-based. This requires the context to be a FirstRunActivity; a layout
    // that is not listed there gives -1, so the number shown is 0.
    titleText.setText(getContext().getString(
        R.string.setup_step_number_format, 1 +
        ((FirstRunActivity) getContext()).indexOfPageLayout(layoutResId)));

    actionButton = (Button) findViewById(R.id.setup_step_action_button);
    if (actionButton != null) {
      actionButton.setOnClickListener(new ActionButtonClickListener(this));
    }

    CharSequence headerText = getHeaderText();
    if (headerText != null) {
      TextView headerView = (TextView) findViewById(R.id.setup_step_header);
      headerView.setText(headerText);
    }

    footerView = findViewById(R.id.setup_step_footer);
    updateVisibility();
  }

  private void updateVisibility() {
    final boolean isComplete = isStepComplete();
    if (actionButton != null) {
      actionButton.setVisibility(isComplete ? GONE : VISIBLE);
    }
    if (footerView != null) {
      footerView.setVisibility(isComplete ? VISIBLE : GONE);
    }
    // The completion animation runs only if a pending animation was requested, and only once,
    // because the flag is cleared afterwards.
    if (pendingAnimate && isComplete) {
      post(new StepCompleteRunnable(this));
    }
    pendingAnimate = false;
  }

  /**
   * Returns a textual header.
   */
  protected CharSequence getHeaderText() {
    return null;
  }

  public abstract void onStepEntered();

  /**
   * Returns True if the step's action is complete, false otherwise.
   */
  protected abstract boolean isStepComplete();
}
