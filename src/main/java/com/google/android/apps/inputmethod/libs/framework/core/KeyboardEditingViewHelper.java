package com.google.android.apps.inputmethod.libs.framework.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.BubbleTouchListener;
import unnamed.CloseClickListener;
import unnamed.CornerTouchListener;
import unnamed.HideAnimatorListener;
import unnamed.LayoutChangeListener;
import unnamed.PopupHoverListener;
import unnamed.PopupTouchListener;
import unnamed.ResetClickListener;
import unnamed.ResetRunnable;
import unnamed.ViewBounds;

public final class KeyboardEditingViewHelper {
  // Layout members.
  public View keyboardView;
  public View keyboardScaleView;
  public View resetButton;
  public View dragHandle;
  public View scaleHandle;
  public View resetView;
  public View closeView;
  public View topLeftCorner;
  public View topRightCorner;
  public View bottomLeftCorner;
  public View bottomRightCorner;
  public View topHandleGroup;
  public View bottomHandleGroup;
  public View sideHandleGroup;
  public View moveHandle;
  public View closeButton;

  // The keyboard view containing the popup keyboard view.
  public View keyboardContainer;

  // The parent view.
  public View popupRoot;
  public View popupView;

  // Touch target view. This is used as a delegate touch target between the actual keyboard and the
  // input view.
  public MultiTouchDelegateView multiTouchView;

  public int popupWidth;
  public int popupHeight;
  // The vertical offset of the popup view.
  public int verticalOffset;

  public int popupMargin;
  public int scaledMargin;
  private int[] locationOnScreen = new int[2];

  // Animators.
  private AnimatorSet keyboardResetAnimators;
  private AnimatorSet keyboardCloseAnimators;
  public final AnimatorSet keyboardScaleAnimators;
  private Animator keyboardShowFadeAnimator;
  private Animator keyboardHideFadeAnimator;
  public final AnimatorSet showAnimators;
  public final AnimatorSet hideAnimators;

  // Bounds of the area available to the popup.
  public final Rect popupBounds = new Rect();

  // Delegates.
  public IPopupViewManager popupManager;
  private Context context;
  public final Delegate delegate;

  // Listeners.
  public final View.OnLayoutChangeListener layoutChangeListener;
  public final Runnable resetRunnable;
  private View.OnTouchListener popupTouchListener;
  private View.OnTouchListener bubbleTouchListener;

  // Others.
  public final IMetrics metrics;

  public final int[] screenLocation = new int[2];

  public KeyboardEditingViewHelper(Context context, Delegate delegate, IMetrics metrics) {
    this.layoutChangeListener = new LayoutChangeListener(this);
    this.resetRunnable = new ResetRunnable(this);
    this.popupTouchListener = new PopupTouchListener(this);
    this.bubbleTouchListener = new BubbleTouchListener(this);
    this.showAnimators = new AnimatorSet();
    this.hideAnimators = new AnimatorSet();
    this.context = context;
    this.delegate = delegate;
    this.metrics = metrics;
    // The animators are inflated once here; their targets are attached when the popup view is
    // first created.
    keyboardResetAnimators = (AnimatorSet) AnimatorInflater.loadAnimator(this.context,
        R.animator.keyboard_reset_animator);
    keyboardCloseAnimators = (AnimatorSet) AnimatorInflater.loadAnimator(this.context,
        R.animator.keyboard_close_animator);
    keyboardScaleAnimators = (AnimatorSet) AnimatorInflater.loadAnimator(this.context,
        R.animator.keyboard_scale_animator);
    keyboardShowFadeAnimator =
        AnimatorInflater.loadAnimator(this.context, R.animator.keyboard_show_fade_animator);
    keyboardHideFadeAnimator =
        AnimatorInflater.loadAnimator(this.context, R.animator.keyboard_hide_fade_animator);

    showAnimators.playTogether(keyboardResetAnimators, keyboardShowFadeAnimator);
    hideAnimators.playTogether(keyboardCloseAnimators, keyboardHideFadeAnimator);

    // Only hide completion has a listener; show animations finish with no callback.
    hideAnimators.addListener(new HideAnimatorListener(this));
  }

  /**
   * Shows the editing popup.
   */
  public final void showEditingPopup(View keyboardView, int offsetY) {
    if (popupManager == null || keyboardView == null) {
      return;
    }

    // The popup view is created the first time this runs and reused afterwards, so later calls
    // only reposition it.
    if (popupView == null) {
      createAndInitializePopupView();
    }

    if (popupView != null) {
      // Display the popup view.
      popupManager.showPopupView(popupView, keyboardView, 0, 0, 0, null);
      // The screen location must be read after showPopupView, because toPopupX and toPopupY depend
      // on it.
      popupView.getLocationOnScreen(locationOnScreen);
      setPopupOffsetY(offsetY);

      // keyboardView was already checked for null above, so this block always runs.
      if (keyboardView != null) {
        // Retrieve positions and sizes of the Views to be used for layout.
        Rect keyboardBounds = new Rect();
        ViewBounds.getBounds(keyboardView, keyboardBounds);

        // Initialize the popup root's size and position using the keyboard view.
        FrameLayout.LayoutParams layoutParams =
            (FrameLayout.LayoutParams) popupRoot.getLayoutParams();
        layoutParams.width = keyboardBounds.width();
        layoutParams.height = keyboardBounds.height();
        popupRoot.setLayoutParams(layoutParams);
        popupRoot.setScaleX(1);
        popupRoot.setScaleY(1);
        // Set the position of the view based on the position of the keyboard view.
        popupRoot.setX(toPopupX(keyboardBounds.left));
        popupRoot.setY(toPopupY(keyboardBounds.top));

        // Set the popup position and size.
        if (popupWidth == 0) {
          // This keeps the keyboard aspect ratio. For example, a 1000×400 keyboard gives a ratio
          // of 0.4, and with 800 px available popupHeight is 320.
          float ratio = layoutParams.height / (float) layoutParams.width;
          // popupBounds must be set before the first show, or the width comes out negative.
          popupWidth = popupBounds.width()
              - context.getResources().getDimensionPixelSize(R.dimen.min_keyboard_size);
          popupHeight = Math.round(popupWidth * ratio);
          popupMargin = context.getResources().getDimensionPixelSize(R.dimen.keyboard_margin);
          scaledMargin = Math.round(popupMargin * ratio);
        }
      }
    }
  }

  /**
   * Creates and initializes the popup view.
   */
  private void createAndInitializePopupView() {
    popupView = popupManager.inflatePopupView(R.layout.keyboard_editing_popup_view);
    multiTouchView = (MultiTouchDelegateView) popupView.findViewById(R.id.multi_touch_view);
    popupRoot = popupView.findViewById(R.id.popup_root);
    // Handle group.
    closeButton = popupRoot.findViewById(R.id.close_label);

    // Keyboard.
    keyboardContainer = popupRoot.findViewById(R.id.keyboard_container);
    keyboardScaleView = keyboardContainer.findViewById(R.id.keyboard_scale_view);
    keyboardView = keyboardContainer.findViewById(R.id.keyboard_view);

    // Animators.
    keyboardResetAnimators.setTarget(keyboardContainer);
    keyboardCloseAnimators.setTarget(keyboardContainer);
    keyboardScaleAnimators.setTarget(keyboardScaleView);
    keyboardShowFadeAnimator.setTarget(keyboardView);
    keyboardHideFadeAnimator.setTarget(keyboardView);

    // Reset button.
    resetButton = popupRoot.findViewById(R.id.reset_label);

    // Handle groups.
    topHandleGroup = popupRoot.findViewById(R.id.top_handle_group);
    bottomHandleGroup = popupRoot.findViewById(R.id.bottom_handle_group);
    sideHandleGroup = popupRoot.findViewById(R.id.side_handle_group);
    moveHandle = popupRoot.findViewById(R.id.move_handle);
    topLeftCorner = popupRoot.findViewById(R.id.top_left_corner);
    topRightCorner = popupRoot.findViewById(R.id.top_right_corner);
    bottomLeftCorner = popupRoot.findViewById(R.id.bottom_left_corner);
    bottomRightCorner = popupRoot.findViewById(R.id.bottom_right_corner);
    closeView = popupRoot.findViewById(R.id.close_view);
    resetView = popupRoot.findViewById(R.id.reset_group);
    dragHandle = popupRoot.findViewById(R.id.drag_handle);
    scaleHandle = popupRoot.findViewById(R.id.scale_handle);

    // Listeners.
    popupView.setEnabled(true);
    popupView.setOnTouchListener(popupTouchListener);
    popupRoot.addOnLayoutChangeListener(layoutChangeListener);
    multiTouchView.setOnHoverListener(new PopupHoverListener());

    // Bubble area.
    popupRoot.setOnTouchListener(bubbleTouchListener);
    CornerTouchListener tlt = new CornerTouchListener(this);
    // A value of 1 means the corner sits on the top or left edge and 0 the bottom or right,
    // matching the corner each listener is attached to.
    tlt.setDirection(1 /* horizontalDirection */, 1 /* verticalDirection */);
    topLeftCorner.setOnTouchListener(tlt);
    CornerTouchListener trt = new CornerTouchListener(this);
    trt.setDirection(0 /* horizontalDirection */, 1 /* verticalDirection */);
    topRightCorner.setOnTouchListener(trt);
    CornerTouchListener blt = new CornerTouchListener(this);
    blt.setDirection(1 /* horizontalDirection */, 0 /* verticalDirection */);
    bottomLeftCorner.setOnTouchListener(blt);
    CornerTouchListener brt = new CornerTouchListener(this);
    brt.setDirection(0 /* horizontalDirection */, 0 /* verticalDirection */);
    bottomRightCorner.setOnTouchListener(brt);

    // Other onClickListeners.
    closeButton.setOnClickListener(new CloseClickListener(this));
    resetButton.setOnClickListener(new ResetClickListener(this));
  }

  /**
   * Dismisses the editing popup.
   */
  public final void dismissEditingPopup() {
    if (popupManager != null) {
      // If the popup was never created, popupView is still null and is passed as null.
      popupManager.dismissPopupView(popupView, null, true);
    }
  }

  /**
   * Sets the offset of the keyboard popup view.
   */
  public final void setPopupOffsetY(int offsetY) {
    // Before the popup is created the offset is dropped, not stored; showEditingPopup applies it
    // again after creation.
    if (multiTouchView != null) {
      // Offset the popup view considering the keyboard's vertical position.
      multiTouchView.setY(offsetY);
      // Store the current offset for updating the keyboard position and size.
      verticalOffset = offsetY;
    }
  }

  /**
   * Converts a horizontal screen coordinate to that on the popup view.
   */
  public final int toPopupX(int keyboardX) {
    // The result is relative to the popup view's position on screen as recorded at the last show.
    return keyboardX - locationOnScreen[0];
  }

  /**
   * Converts a vertical screen coordinate to that on the popup view.
   */
  public final int toPopupY(int keyboardY) {
    return keyboardY - locationOnScreen[1];
  }

  // Interfaces.

  public interface Delegate {
    /**
     * Resets the keyboard.
     */
    void resetKeyboard();

    /**
     * Updates the keyboard position.
     */
    void updateKeyboardPosition(int deltaX, int deltaY);

    /**
     * Updates the keyboard scale and size.
     */
    void updateKeyboardScale(int deltaX, int deltaY, float dropThreshold);

    /**
     * Called when users finish editing keyboard.
     */
    void onExitEditingKeyboard();
  }
}
