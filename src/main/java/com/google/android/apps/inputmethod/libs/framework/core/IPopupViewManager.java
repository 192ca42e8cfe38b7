package com.google.android.apps.inputmethod.libs.framework.core;

import android.animation.Animator;
import android.view.View;

/**
 * Shows popup views (key previews, popup keyboards, overlays) over the keyboard.
 */
public interface IPopupViewManager {

  /** Inflates a popup layout with the context popups are shown in; it is not shown yet. */
  View inflatePopupView(int layoutId);

  /**
   * Shows the popup (or moves it if already showing).
   *
   * @param gravity which point of the popup is put at (x, y), as {@link android.view.Gravity}
   *     axis bits: pull-before puts its left/top edge there, pull-after its right/bottom edge,
   *     neither its centre
   * @param x the x offset from the anchor's left edge
   * @param y the y offset from the anchor's top edge
   * @param animator played on the popup once shown, or null
   */
  void showPopupView(View popup, View anchor, int gravity, int x, int y, Animator animator);

  /**
   * Hides the popup, after the animator when there is one unless {@code immediately}.
   */
  void dismissPopupView(View popup, Animator animator, boolean immediately);

  boolean isPopupViewShowing(View popup);
}
