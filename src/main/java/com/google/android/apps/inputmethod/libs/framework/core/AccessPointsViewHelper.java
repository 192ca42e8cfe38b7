/*
 * Manages an access-points bar inside a keyboard view: it binds to a root view, updates key states
 * on the bar or the overflow panel, closes the bar with or without an animation, and shows a timed
 * onboarding hint at the host key. attachToView fills accessPointsBar, barHostView and
 * hostSoftKey, so most other calls do nothing until it has run with a view that contains them.
 * Closing goes through hideAccessPoints, which either starts an animator that carries
 * animatorListener or calls finishClose at once. The hint is tied to hostSoftKey through
 * dismissRunnable and layoutListener, and both clearHint and attachToView remove them.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.AccessPointDragHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupSoftKeyboardHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsBar;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsHintView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsPanel;

import java.util.List;

import unnamed.AccessPointInfo;
import unnamed.AccessPointsAnimationController;
import unnamed.AccessibilityHelper;
import unnamed.DeviceUtils;
import unnamed.DismissRunnable;
import unnamed.DragDelegate;
import unnamed.ExpandAnimatorListener;
import unnamed.LayoutListener;
import unnamed.PendingTask;
import unnamed.PopupDelegate;
import unnamed.SlideAnimatorListener;
import unnamed.UpdateAnimatorListener;
import unnamed.ViewHelperAnimatorListener;

/**
 * A helper to manage AccessPointsBar.
 */
public final class AccessPointsViewHelper {

  /**
   * Delegate for Access Points Bar.
   */
  public interface Delegate {
    /**
     * Returns whether the access point with the given key is opened.
     */
    boolean isAccessPointOpened(String key);

    /**
     * Updates the position of the access point with the given key.
     */
    void updateAccessPointOrder(String key, int openAccessPoint);

    /** Dispatch key event. */
    void dispatchSoftKeyEvent(Event event);

    /** Called just after access points bar shown. */
    void onAccessPointsShown();

    /** Called just after access points bar closed. */
    void onAccessPointsClosed();

    /** Called just after access points bar for "more" is shown. */
    void onMoreAccessPointsShown();

    /** Called just after access points bar for "more" is closed. */
    void onMoreAccessPointsClosed();

    /**
     * Called just after access points hint shown.
     */
    void onAccessPointsHintShown();
  }

  public static final int defaultStyleResId = 2131820791;

  public final Context context;

  public final Delegate delegate;

  public SoftKeyboardView keyboardView;

  public InputView inputView;

  public final PopupSoftKeyboardHandler popupHandler;

  public final AccessPointDragHandler dragHandler;

  public final AccessPointsAnimationController accessPointAnimator;

  private View rootView;

  public View barHostView;

  public View anchorView;

  public AccessPointsBar accessPointsBar;

  public AccessPointsHintView hintView;

  public AccessPointsPanel accessPointsPanel;

  public SoftKeyView hostSoftKey;

  public IPopupViewManager popupViewManager;

  /**
   * Set to false whenever the bar is hidden or a new root view is attached; attachToView returns
   * its earlier value.
   */
  public boolean isOpen;

  public boolean hintPending;

  public int arrowDrawableId;

  /**
   * Guards dismissMoreAccessPoints, so the close announcement and callback happen only once for
   * each time the panel is shown.
   */
  public boolean moreAccessPointsShown;

  /**
   * Applied again to each newly found bar in attachToView, so the bar's contents survive a change
   * of root view.
   */
  public AccessPointInfo currentAccessPoint;

  /**
   * A single shared instance, so hideAccessPoints can check whether it is already registered on
   * the running animator and avoid adding it twice.
   */
  private Animator.AnimatorListener animatorListener =
      new ViewHelperAnimatorListener(this);

  public int[] screenLocation;

  /**
   * Holds the animator last started by hideAccessPoints; cancelAnimation sets it back to null.
   */
  public Animator currentAnimator;

  public AccessibilityHelper messageDisplayer;

  public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);

  public final Runnable dismissRunnable = new DismissRunnable(this);

  /** The icons the onboarding hint shows: the access points a user finds on the bar. */
  public int[] onboardingIconIds;

  public final Runnable showOnboardingRunnable = this::showOnboarding;

  public PendingTask pendingTask;

  /**
   * The popup handler and drag handler each get a delegate that wraps this helper, so their
   * callbacks come back here.
   */
  public AccessPointsViewHelper(Context context, Delegate delegate) {
    this.context = context;
    this.accessPointAnimator = new AccessPointsAnimationController(context);
    this.delegate = delegate;
    this.popupHandler = new PopupSoftKeyboardHandler(this.context,
        new PopupDelegate(this), R.prefkey.access_points_popup_keyboard,
        R.id.soft_popup_keyboard_view);
    this.dragHandler = new AccessPointDragHandler(context, new DragDelegate(this));
    this.messageDisplayer = AccessibilityHelper.getInstance(this.context);
  }

  /**
   * Attaches this view helper to the target view {@code targetView}.
   * @param targetView the target view to attached
   * @return whether the access points bar was open before attaching.
   */
  public boolean attachToView(View targetView) {
    // The callbacks are removed from the old host key before hostSoftKey may be replaced;
    // otherwise that key could still fire the hint dismissal or layout listener.
    if (hostSoftKey != null) {
      hostSoftKey.removeCallbacks(dismissRunnable);
      hostSoftKey.getViewTreeObserver().
          removeOnGlobalLayoutListener(layoutListener);
    }
    boolean wasOpen = isOpen;

    // cancel any animation in progress.
    cancelAnimation();
    clearHint();

    // Reattaching the same view keeps the current bar, host and key, and only the running
    // animation and hint are reset.
    if (targetView != rootView) {
      rootView = targetView;
      // The old host is made visible and the old bar hidden and emptied, so the previous view is
      // not left in its opened state.
      if (barHostView != null) {
        barHostView.setVisibility(View.VISIBLE);
      }
      if (accessPointsBar != null) {
        AccessPointsBar bar = accessPointsBar;
        // Clear the items of the previous bar.
        bar.itemCount = 0;
        bar.keyedViews.clear();
        bar.accessPointInfos.clear();
        accessPointsBar.setVisibility(View.GONE);
      }
      isOpen = false;

      // A null targetView leaves the bar, its host and the host key all null.
      accessPointsBar = (targetView == null) ?
          null : (AccessPointsBar) targetView.findViewById(R.id.medium_up_access_point_bar);

      if ((accessPointsBar != null) && (currentAccessPoint != null)) {
        accessPointsBar.setAccessPoints(currentAccessPoint);
      }

      // The host view is found by an id the bar itself stores, so it exists only when a bar was
      // found.
      barHostView = (accessPointsBar == null) ?
          null : targetView.findViewById(accessPointsBar.barHostId);
      hostSoftKey = (targetView == null) ?
          null : (SoftKeyView) targetView.findViewById(R.id.key_pos_access_points);
    }

    // Reset to 0 when there is no host key; otherwise one of two drawables is chosen by the key's
    // layout direction.
    arrowDrawableId = 0;
    if (hostSoftKey != null) {
      arrowDrawableId = (hostSoftKey.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
          ? 2130968606 : 2130968605;
    }

    return wasOpen;
  }

  /**
   * Updates soft key on the host soft key view.
   *
   * @param def The soft key definition
   */
  public void updateSoftKey(SoftKeyDef def) {
    if (hostSoftKey != null) {
      hostSoftKey.setSoftKeyDef(def);
    }
  }

  /** Update access point enabled state. */
  public void updateAccessPointState(String accessPointKey, boolean enabled) {
    // The bar is checked first, and the panel is updated only when the bar has neither a view for
    // the key nor its "more" key.
    boolean isUpdated = false;

    if (accessPointsBar != null) {
      AccessPointsBar bar = accessPointsBar;
      SoftKeyView view = bar.keyedViews.get(accessPointKey);
      AccessPointInfo info = bar.accessPointInfos.get(accessPointKey);
      if (view != null && info != null) {
        // A definition is built and compared with the view's current one, and the view is changed
        // only when they differ; the view is activated only if the access point is activatable and
        // enabled.
        if (!bar.softKeyFactory.createDef(info, enabled, true).equals(view.softKeyDef)) {
          view.setSoftKeyDef(bar.softKeyFactory.createDef(info, enabled, true));
          view.setActivated(info.activatable && enabled);
        }
        isUpdated = true;
      } else if (bar.moreKeyId.equals(accessPointKey)) {
        bar.updateMoreKey(enabled);
        isUpdated = true;
      }
    }

    // enabledKeys is updated even when no matching info or view exists, so the state applies once
    // the panel shows the key.
    if (!isUpdated && accessPointsPanel != null) {
      AccessPointsPanel panel = accessPointsPanel;
      if (enabled) {
        panel.enabledKeys.add(accessPointKey);
      } else {
        panel.enabledKeys.remove(accessPointKey);
      }
      // The last access point with the given key wins.
      AccessPointInfo matched = null;
      // The loop does not stop at the first match, so if two infos share the id "a", the later one
      // is used to build the definition.
      for (AccessPointInfo info : panel.accessPointInfos) {
        if (info.id.equals(accessPointKey)) {
          matched = info;
        }
      }
      if (matched != null) {
        SoftKeyView view = panel.accessPointViews.get(accessPointKey);
        if (view != null) {
          view.setSoftKeyDef(panel.softKeyFactory.createDef(matched, enabled, false));
        }
      }
    }
  }

  public String getMoreLabel() { return context.getString(R.string.access_points_more); }

  /**
   * Dismiss access points panel.
   */
  public void dismissMoreAccessPoints() {
    // Does nothing unless the panel is showing; otherwise it dismisses the popup, announces the
    // closing with the "more" label, and tells the delegate.
    if (moreAccessPointsShown) {
      popupHandler.dismissPopup();
      moreAccessPointsShown = false;
      messageDisplayer.displayMessage(context.getString(
          R.string.a11y_activity_closed, getMoreLabel()), 1, 0);
      delegate.onMoreAccessPointsClosed();
    }
  }

  public void dismissAccessPoints() {
    cancelAnimation();
    hideAccessPoints(false /* useAnimation */);
  }

  public void hideAccessPoints(boolean useAnimation) {
    // isOpen is cleared and the "more" panel dismissed before any animation check, so both happen
    // even when a running animation is left to finish.
    isOpen = false;
    dismissMoreAccessPoints();

    // While an animator is still running, no new one starts; it only gets animatorListener
    // attached if that is missing, and the method returns.
    if ((currentAnimator != null) && currentAnimator.isStarted()) {
      boolean listenerRegistered = false;
      List<Animator.AnimatorListener> listeners = currentAnimator.getListeners();
      if (listeners != null) {
        if (listeners.contains(animatorListener)) {
          listenerRegistered = true;
        }
      }
      if (!listenerRegistered) {
        currentAnimator.addListener(animatorListener);
      }
      return;
    }

    Animator animator;
    // An animation is used only when it is requested, the device supports animation, and the bar
    // is shown; in expand mode the collapse animator is used, otherwise the slide animator.
    if (useAnimation) {
      AccessPointsAnimationController controller = accessPointAnimator;
      if (DeviceUtils.supportsAnimation && controller.accessPointsBar.isShown()) {
        if (controller.expandMode) {
          // Each animator is inflated once with its listener and then reused on later closes.
          if (controller.expandAnimator == null) {
            controller.expandAnimator = AnimatorInflater.loadAnimator(controller.context,
                R.animator.access_points_collapse_animator);
            ((ValueAnimator) controller.expandAnimator)
                .addUpdateListener(new UpdateAnimatorListener(controller));
            controller.expandAnimator.addListener(new ExpandAnimatorListener(controller));
          }
          animator = controller.expandAnimator;
        } else {
          if (controller.slideAnimator == null) {
            controller.slideAnimator = AnimatorInflater.loadAnimator(controller.context,
                R.animator.access_points_slide_animator);
            controller.slideAnimator.addListener(new SlideAnimatorListener(controller));
          }
          // The pivot is the bar's right edge in RTL layouts and 0 in LTR layouts, so the slide
          // anchors at the start side.
          controller.accessPointsBar.setPivotX(
              controller.accessPointsBar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                  ? controller.accessPointsBar.getMeasuredWidth() : 0.0F);
          controller.slideAnimator.setTarget(controller.accessPointsBar);
          animator = controller.slideAnimator;
        }
      } else {
        animator = null;
      }
    } else {
      animator = null;
    }

    // With no animator, finishClose runs right away, so the bar closes at once.
    currentAnimator = animator;
    if (currentAnimator != null) {
      currentAnimator.addListener(animatorListener);
      currentAnimator.start();
    } else {
      finishClose();
    }
  }

  public void finishClose() {
    // make the access point bar's host visible before closing.
    if (barHostView != null) {
      // The host is shown before the bar is hidden, and the delegate is notified only after both
      // views are updated.
      barHostView.setVisibility(View.VISIBLE);
    }
    if (accessPointsBar != null) {
      accessPointsBar.setVisibility(View.GONE);
    }
    delegate.onAccessPointsClosed();
  }

  void cancelAnimation() {
    // Only a started animator is cancelled, but the field is cleared in every case.
    if (currentAnimator != null && currentAnimator.isStarted()) {
        currentAnimator.cancel();
    }
    currentAnimator = null;
  }

  /**
   * Shows the onboarding hint, the access points' icons, at the host key; it goes after a few
   * seconds or when closed.
   */
  public void showOnboarding() {
    // The hint needs a host key and icon ids; popupViewManager is also used without a null check.
    if (hostSoftKey == null || onboardingIconIds == null) {
      return;
    }
    // Any earlier hint and its pending dismissal are removed first, so only one hint shows at a
    // time.
    clearHint();
    hintView = (AccessPointsHintView) popupViewManager.inflatePopupView(R.layout.access_points_hint);
    // One ImageView is inflated from the hint's icon layout for each icon id, in array order.
    for (int iconId : onboardingIconIds) {
      ImageView icon = (ImageView) View.inflate(context, hintView.iconViewResource, null);
      icon.setImageResource(iconId);
      hintView.hintContainer.addView(icon);
    }
    // Closing the hint runs clearHint, the same cleanup used by the timeout and by attachToView.
    hintView.closeHandler = this::clearHint;
    popupViewManager.showPopupView(hintView, hostSoftKey, Gravity.LEFT | Gravity.BOTTOM, 0, 0, null);
    // dismissRunnable is posted on the host key, so clearHint and attachToView can cancel it
    // through removeCallbacks on the same view.
    hostSoftKey.postDelayed(dismissRunnable, LayoutListener.HINT_DURATION_MS);
    delegate.onAccessPointsHintShown();
  }

  public void clearHint() {
    // hintPending and the key callbacks are cleared only when a host key exists, but a showing
    // hint view is dismissed either way.
    if (hostSoftKey != null) {
      hintPending = false;
      hostSoftKey.removeCallbacks(dismissRunnable);
      hostSoftKey.getViewTreeObserver().
          removeOnGlobalLayoutListener(layoutListener);
    }
    if (hintView != null) {
      popupViewManager.dismissPopupView(hintView, null, true);
      hintView = null;
    }
  }

  public void runPendingTask() {
    // Runs the stored task if there is one; the task is not cleared afterwards.
    if (pendingTask != null) {
      pendingTask.run();
    }
  }
}
