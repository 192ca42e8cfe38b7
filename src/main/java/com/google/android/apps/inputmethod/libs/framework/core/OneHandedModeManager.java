package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import unnamed.AccessibilityHelper;
import unnamed.ExperimentConfig;
import unnamed.MetricsFactory;
import unnamed.OneHandedModeFeatureHandler;

/**
 * Manages switching the keyboard between the normal and the one-handed modes.
 */
public final class OneHandedModeManager implements KeyboardSideFrame.OneHandListener,
                                                   OneHandedModeKeyboardViewHelper.Delegate {
  private AccessibilityHelper accessibilityHelper;
  /**
   * May be null.
   */
  private AccessPointsManager accessPointsManager;
  public final ExperimentConfig experimentConfig;
  public OneHandedModeKeyboardViewHelper keyboardViewHelper;
  private View inputView;
  public final int normalMode;
  public final int defaultMode;
  private int rightMode;
  private int leftMode;
  public final Context context;
  public boolean enabled = true;
  private int currentMode;
  private Delegate delegate;
  /**
   * Remembers the last mode used while in one-handed mode.
   */
  public int lastOneHandedMode;

  private static int accessPointResId = R.string.access_point_one_handed_mode_id;

  /**
   * @see #accessPointsManager
   */
  public final String accessPointId;

  /**
   * Interface definition for classes that respond to events when the one-handed
   * mode changes.
   */
  public static interface Delegate {
    /**
     * Invoked when the mode changes, whether it is a change between one-handed
     * modes, or the mode changes to or from the normal mode.
     */
    void onOneHandedModeChanged(int oldMode, int newMode);
  }

  /**
   * Mode values are parsed from string resources, so each of these resources must hold a decimal
   * integer or Integer.valueOf throws NumberFormatException here.
   */
  public OneHandedModeManager(Context context, Delegate delegate,
      AccessPointsManager accessPointsManager) {
    Resources resources = context.getResources();
    normalMode = Integer.valueOf(resources.getString(R.string.settings_value_normal_mode));
    rightMode = Integer.valueOf(resources.getString(R.string.settings_value_right_handed_mode));
    leftMode = Integer.valueOf(resources.getString(R.string.settings_value_left_handed_mode));
    defaultMode =
        Integer.valueOf(resources.getString(R.string.settings_default_one_handed_mode));
    this.context = context;
    experimentConfig = ExperimentConfig.getInstance(context);
    this.delegate = delegate;
    enabled = true;
    keyboardViewHelper = new OneHandedModeKeyboardViewHelper(
        context, this, MetricsFactory.getInstance());
    // The access points manager field is still unset at this point, so this call does nothing
    // during construction.
    setAccessPointEnabled(enabled);
    // Get the current mode from preference.
    currentMode =
        enabled
            ? experimentConfig.getInt(
                OrientationAwarePreferences.getInstance(this.context).getString(
                    resources, R.string.settings_key_one_handed_mode_pref_enum_value),
                defaultMode)
            : normalMode;
    // When no last one-handed mode is stored, it falls back to the current mode if that is
    // one-handed, otherwise to the right-handed mode.
    lastOneHandedMode =
        experimentConfig.getIntPreference(
            OrientationAwarePreferences.getInstance(this.context).getString(
                resources, R.string.settings_key_last_one_handed_mode_pref_enum_value),
            isInOneHandedMode() ? currentMode : rightMode);
    accessibilityHelper = AccessibilityHelper.getInstance(context);
    this.accessPointsManager = accessPointsManager;
    // The access points manager is optional; every use of it is guarded against null.
    if (this.accessPointsManager != null) {
      this.accessPointsManager.addFeatureHandler(new OneHandedModeFeatureHandler(this));
    }
    accessPointId = this.context.getString(accessPointResId);
  }

  /**
   * Sets the input view.
   * @param inputView The input view to use, or null.
   */
  public final void setInputView(InputView inputView, boolean enabled) {
    final View oldInputView = this.inputView;
    // Captured before the preference is reread so the delegate and applyMode can tell whether the
    // mode actually changed.
    final int oldMode = currentMode;

    this.enabled = enabled;

    setAccessPointEnabled(this.enabled);
    if (enabled) {
      currentMode =
          experimentConfig.getInt(
              OrientationAwarePreferences.getInstance(context).getString(
                  context.getResources(), R.string.settings_key_one_handed_mode_pref_enum_value),
              defaultMode);
    } else {
      currentMode = normalMode;
    }

    // Let the view helper pick up the new keyboard area.
    keyboardViewHelper.setInputView(inputView, enabled);

    this.inputView = inputView;

    // First case: Input view is truly changing.
    if (oldInputView != this.inputView) {
      // Null, so it is either not shown, or being hidden.
      if (this.inputView == null) {
        if (isModeChanged(oldMode, currentMode)) {
          delegate.onOneHandedModeChanged(oldMode, currentMode);
        }
      } else {
        // We have a new keyboard area.
        KeyboardSideFrame right =
            (KeyboardSideFrame) inputView.findViewById(R.id.right_side_frame);
        if (right != null) {
          right.oneHandListener = this;
        }
        KeyboardSideFrame left =
            (KeyboardSideFrame) inputView.findViewById(R.id.left_side_frame);
        if (left != null) {
          left.oneHandListener = this;
        }
        // applyMode is given the previous mode as the current one, so it notifies the delegate and
        // announces when the mode changed, and otherwise just saves and applies the view.
        if (currentMode != normalMode || isModeChanged(oldMode, currentMode)) {
          final int newMode = currentMode;
          currentMode = oldMode;
          applyMode(newMode);
        }
      }
    } else if (inputView != null && isModeChanged(oldMode, currentMode)) {
      // Same input view, but the mode has changed.
      applyMode(currentMode);
    }
  }

  private static boolean isModeChanged(int oldMode, int newMode) {
    if (oldMode != newMode) {
      return true;
    }
    return false;
  }

  /**
   * Sets the keyboard layout mode to one-handed or full-size.
   *
   * @param mode The normal, left-handed or right-handed mode.
   */
  public final void setMode(int mode) {
    // While disabled, any request collapses to the normal mode.
    if (!enabled) {
      mode = normalMode;
    }
    if (currentMode != mode) {
      applyMode(mode);
    }
  }

  /** Applies the given mode. */
  private final void applyMode(int newMode) {
    int oldMode = currentMode;
    currentMode = newMode;
    // lastOneHandedMode is updated only for one-handed modes, so going to normal keeps the side to
    // restore later.
    if (isInOneHandedMode()) {
      lastOneHandedMode = currentMode;
      if (accessPointsManager != null) {
        accessPointsManager.selectAccessPoint(accessPointId);
      }
    } else {
      if (accessPointsManager != null) {
        accessPointsManager.deselectAccessPoint(accessPointId);
      }
    }
    if (isModeChanged(oldMode, currentMode)) {
      delegate.onOneHandedModeChanged(oldMode, currentMode);
    }
    // Preferences are written only while enabled, so the forced normal mode of a disabled state is
    // never persisted.
    if (enabled) {
      experimentConfig.putString(
          OrientationAwarePreferences.getInstance(context).getString(
              context.getResources(), R.string.settings_key_one_handed_mode_pref_enum_value),
          String.valueOf(currentMode));
      experimentConfig.putInt(
          OrientationAwarePreferences.getInstance(context).getString(
              context.getResources(), R.string.settings_key_last_one_handed_mode_pref_enum_value),
          lastOneHandedMode);
    }

    // Dependent on view.
    keyboardViewHelper.applyMode();

    if (isModeChanged(oldMode, currentMode)
        && (accessibilityHelper.accessibilityEnabled)) {
      // Any mode that is neither normal nor left is announced as right-handed.
      int modeMessage =
          (currentMode == normalMode)
              ? R.string.mode_message_standard
              : (currentMode == leftMode)
                  ? R.string.onehanded_lefthanded
                  : R.string.onehanded_righthanded;
      accessibilityHelper.announce(modeMessage);
    }

  }

  /** Returns true if in one-handed mode. */
  @Override
  public final boolean isInOneHandedMode() {
    return currentMode != normalMode;
  }

  /** Returns true if in left-handed mode. */
  @Override
  public final boolean isInLeftHandedMode() {
    return currentMode == leftMode;
  }

  @Override
  public final void switchToOppositeMode() {
    // Unlike switchToOtherHand, this bypasses the enabled check in setMode.
    applyMode(isInLeftHandedMode() ? rightMode : leftMode);
  }

  @Override
  public final void expandKeyboard() {
    setMode(normalMode);
  }

  @Override
  public final void switchToOtherHand() {
    setMode(isInLeftHandedMode() ? rightMode : leftMode);
  }

  @Override
  public final void startEditingKeyboard() {
    keyboardViewHelper.startEditingKeyboard();
  }

  final void setAccessPointEnabled(boolean enabled) {
    if (accessPointsManager != null) {
      accessPointsManager.setAccessPointEnabled(accessPointId, enabled);
    }
  }
}
