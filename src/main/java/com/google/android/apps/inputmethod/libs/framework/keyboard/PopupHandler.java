package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;

import java.util.HashMap;

import unnamed.AccessibilityHelper;

/**
 * Manages popup views.
 */
public class PopupHandler {

  private Context context;
  private IPopupViewManager viewManager;
  private PopupAnimationHelper animationHelper;

  // Currently displayed popup id
  private int currentPopupId;

  private int defaultPopupId;
  private HashMap<Integer, View> popupViews = new HashMap<Integer, View>();
  private ViewGroup container;
  public KeyData keyData;
  public View currentView;
  private View.OnClickListener subViewClickListener;
  private AccessibilityHelper toaster;

  /**
   * @param context Context to use.
   * @param defaultPopupResId Layout resource id for default popup view.
   * @param viewManager Popup view manager the popup view is handled by.
   * @param animationHelper Animation helper to animate the popup view.
   * @param subViewClickListener Listener to receive a click on one of the sub
   *        views of the popup view.
   */
  public PopupHandler(Context context, int defaultPopupResId, IPopupViewManager viewManager,
      PopupAnimationHelper animationHelper, View.OnClickListener subViewClickListener) {
    this.context = context;
    this.viewManager = viewManager;
    this.animationHelper = animationHelper;
    this.currentPopupId = defaultPopupResId;
    this.defaultPopupId = defaultPopupResId;
    this.subViewClickListener = subViewClickListener;

    this.container =
        (ViewGroup) this.viewManager.inflatePopupView(R.layout.popup_container);
    // A zero default id means no popup view is inflated until showPopup picks one.
    if (this.defaultPopupId != 0) {
      this.currentView = View.inflate(context, this.defaultPopupId, null);
      this.container.addView(this.currentView);
    }
    this.toaster = AccessibilityHelper.getInstance(context);
  }

  /**
   * Shows popup for the given key.
   *
   * @param x the x coordinate of the key view
   * @param y the y coordinate of the key view
   * @param keyView the key view
   * @param parentView the parent view under which the popup view is displayed
   * @param action the {@link ActionDef} to be displayed
   * @param isFirstTrial {@code true} if the current trial on the popup will be
   * considered as the first trial, which will be used as the first selected
   * sub {@link Action}
   */
  public final void showPopup(float x, float y, View keyView, View parentView,
      ActionDef action, boolean isFirstTrial) {
    int id = action.popupLayoutId;
    // The action's popup id wins; the default is used only when the action has none.
    if (id != 0) {
      // Use the popup id specified in the action if it is specified.
    } else if (defaultPopupId != 0) {
      // No popup id specified in the action, but default key popup id is specified.
      id = defaultPopupId;
    }
    // With neither id set, a visible popup is hidden instead of shown.
    if (id == 0) {
      dismissPopup();
      return;
    }
    // Views are inflated once per id and kept in the map, so switching back reuses the earlier
    // view.
    if (id != currentPopupId) {
      currentPopupId = id;
      currentView = popupViews.get(currentPopupId);
      if (currentView == null) {
        currentView = View.inflate(context, currentPopupId, null);
        popupViews.put(currentPopupId, currentView);
      }
      container.removeAllViews();
      container.addView(currentView);
    }
    // The popup init fills the first two slots with the position; slot 2 arrives preset and is
    // passed on as the show flag.
    int[] location = new int[3];
    location[2] = 34;
    toaster.announce(context.getString(R.string.accessibility_feedback_popup_shown), 1, 0);
    PopupShowable popup = (PopupShowable) currentView;
    popup.setSubViewsOnClickListener(subViewClickListener);
    keyData = popup.init(keyView, parentView, x, y, action, location,
        isFirstTrial && (action.action == Action.PRESS));
    PopupShowable popupForAnimation = (PopupShowable) currentView;
    // An already showing container is updated rather than reshown, which the show animation is
    // told about.
    boolean update = viewManager.isPopupViewShowing(container);
    viewManager.showPopupView(container, parentView, location[2], location[0],
        location[1], popupForAnimation.getShowPopupAnimation(animationHelper, update));
  }

  /**
   * Switches a popup to handle a motion event.
   *
   * @param x the x coordinate of the event
   * @param y the y coordinate of the event
   * @param isFirstAction {@code true} if it is the first subAction
   * @return {@code true} if the popup handles this event
   */
  public final boolean handleMotionEvent(float x, float y, boolean isFirstAction) {
    if (canAcceptMotionEvent()) {
      PopupShowable popup = (PopupShowable) currentView;
      keyData = popup.handle(x, y, isFirstAction);
      return true;
    }
    return false;
  }

  /**
   * Hides the popup view.
   */
  public final void dismissPopup() {
    // The hidden announcement is made only when a popup was actually on screen.
    if (viewManager.isPopupViewShowing(container)) {
      toaster.announce(context.getString(R.string.accessibility_feedback_popup_hidden), 1, 0);
    }
    keyData = null;
    PopupShowable popup = (PopupShowable) currentView;
    if (popup != null) {
      popup.reset();
    }
    viewManager.dismissPopupView(
        container, popup != null ? popup.getHidePopupAnimation(animationHelper) : null, false);
  }

  /**
   * Cleans up all cached views.
   */
  public final void reset() {
    // Dismissal comes first so the current view is reset before references to it are dropped.
    dismissPopup();
    currentView = null;
    currentPopupId = 0;

    popupViews.clear();
  }

  public final boolean isPopupShowing() {
    return currentView != null && currentView.isShown();
  }

  /**
   * Returns whether the popup handles any motion event.
   *
   * @return {@code true} if it acceptsMotionEvent.
   */
  public final boolean canAcceptMotionEvent() {
    return isPopupShowing() && ((PopupShowable) currentView).acceptMotionEvent();
  }
}
