/*
 * Lays out the keyboard views for one-handed mode from the keyboard area's width and height, using
 * a scale, a left margin, and a bottom padding and margin. setInputView finds the views of a new
 * input view, registers the layout listeners and calls applyMode. applyMode loads the saved left
 * margin for the current side and posts layoutRunnable. layoutForMode then runs the update methods
 * once the area has a width. The editing popup calls back through the
 * KeyboardEditingViewHelper.Delegate methods to move, scale or reset the keyboard, and
 * savePreferences stores the values under orientation-aware keys. Most update methods dereference
 * keyboardArea and the found views, so setInputView must have found them first.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.R;

import unnamed.AccessibilityHelper;
import unnamed.ExperimentConfig;
import unnamed.KeyboardAreaLayoutListener;
import unnamed.Logger;
import unnamed.OneHandedLayoutChangeListener;
import unnamed.OneHandedLayoutRunnable;
import unnamed.OneHandedPaddingRunnable;
import unnamed.OneHandedPositionRunnable;
import unnamed.OneHandedResizeRunnable;
import unnamed.ViewBounds;

/**
 * The class helps keyboard views with the layout of one-handed mode.
 */
public final class OneHandedModeKeyboardViewHelper implements KeyboardEditingViewHelper.Delegate {

  /**
   * Interface class for the caller to delegate the required action.
   */
  public interface Delegate {

    /**
     * Whether the keyboard is in left-handed mode.
     */
    boolean isInLeftHandedMode();

    /**
     * Whether the keyboard is in one-handed mode.
     */
    boolean isInOneHandedMode();

    /*
     * Switches the keyboard view to the opposite mode between right and left handed mode.
     */
    void switchToOppositeMode();
  }

  public final Context context;
  public final Delegate delegate;
  /**
   * Store for the scale, bottom padding, bottom margin and per-side left margins; -1 read back
   * means no saved value.
   */
  public final ExperimentConfig preferences;

  /**
   * Set by setInputView from the input view's layout; these view fields stay null until a keyboard
   * area has been found.
   */
  public KeyboardViewHolder keyboardViewHolder;
  public KeyboardHolder keyboardHolder;
  public KeyboardViewHolderGroup keyboardGroup;
  public KeyboardViewHolderGroup leftKeyboardGroup;
  /**
   * Posted on the keyboard area by applyMode; removed again in applyMode and setInputView, so at
   * most one is pending.
   */
  public final Runnable layoutRunnable = new OneHandedLayoutRunnable(this);
  public int minWidth;
  public KeyboardSideFrame leftSideFrame;
  public KeyboardSideFrame rightSideFrame;
  /**
   * The area the keyboard is laid out in.
   */
  public View keyboardArea;

  /**
   * Registered on keyboardArea in setInputView and removed from the previous area when a new input
   * view arrives.
   */
  public final View.OnLayoutChangeListener keyboardAreaLayoutListener =
      new KeyboardAreaLayoutListener(this);
  public final Runnable resizeRunnable = new OneHandedResizeRunnable(this);
  public final Runnable positionRunnable = new OneHandedPositionRunnable(this);
  public final Runnable paddingRunnable =
      new OneHandedPaddingRunnable(this);
  /**
   * Registered on keyboardHolder in setInputView and removed from the previous holder on the next
   * call.
   */
  public final View.OnLayoutChangeListener layoutChangeListener =
      new OneHandedLayoutChangeListener(this);

  /**
   * Fraction of the keyboard area width the one-handed keyboard takes; width * (1 - scale) is the
   * free space beside it, e.g. 1000 px at 0.8 leaves 200 px.
   */
  public float scale;
  /**
   * Theme scale, 1.0 if unset; used as the baseline in updateKeyboardWidth and restored by
   * resetKeyboard.
   */
  private float defaultScale;
  /**
   * Offset left margin of {@code keyboardHolder}.
   */
  public int leftMargin;
  /**
   * Left margin given by updateSideFrame when a hand switch starts from right-handed mode and the
   * mirrored margin still leaves the frame on the smaller side.
   */
  private int minLeftMargin;
  /**
   * True while the editing popup is shown; blocks a second startEditingKeyboard and makes
   * setInputView dismiss the popup.
   */
  public boolean editing;
  public KeyboardEditingViewHelper editingViewHelper;
  public final AccessibilityHelper feedbackHelper;

  /**
   * Upper bound that bottomMargin is raised to when the keyboard is dragged up from a smaller
   * margin.
   */
  private int minBottomOffset;
  /** The margin between bottom of keyboard and screen. */
  private int bottomMargin;
  /**
   * The default margin between bottom of keyboard and screen as defined in the theme.
   */
  private int defaultBottomMargin;
  /**
   * Bottom padding put on keyboardArea in one-handed mode; drags reduce it before they reduce
   * bottomMargin.
   */
  private int bottomPadding;
  private int defaultBottomPadding;
  /**
   * Added on each side of the body group's width in updateKeyboardWidth.
   */
  private int horizontalPadding;
  /**
   * Extra width on each side of candidateView, and the amount its left margin sits left of the
   * keyboard.
   */
  private int keyboardPadding;
  public final IMetrics metrics;

  public View candidateView;
  public View extraView;

  /** Used to indicate if the keyboard need re-layout. */
  public boolean needsLayout;

  /**
   * Transforms the given left margin keyboard view parameter between right-handed and left-handed
   * mode.
   *
   * @param leftMargin The left margin to be transformed.
   * @return the left margin transformed.
   */
  private int transformMargin(int leftMargin) {
    // -1 stands for no saved margin and is returned unchanged; a null keyboardArea is only logged,
    // and the result stays -1.
    int oppositeLeftMargin = -1;
    if (leftMargin != -1) {
      if (keyboardArea == null) {
        Logger.log("OneHandedModeKeyboard",
            "transformMargin: The mKeyboardArea should not be null when transform left margin.");
      } else {
        int keyboardViewWidth = keyboardArea.getWidth();
        // A zero width is only logged; the result then equals leftMargin, because scaledWidth is
        // 0.
        if (keyboardViewWidth == 0) {
          Logger.log("OneHandedModeKeyboard",
              "transformMargin: The keyboardAreaWidth should not be zero when transform left " +
                  "margin.");
        }
        // Mirrors the margin inside the free space: width 1000 and scale 0.8 give 200, so a left
        // margin of 150 becomes 50. Math.abs keeps a margin larger than the free space
        // non-negative.
        int scaledWidth = (int) (keyboardViewWidth * (1.0f - scale));
        oppositeLeftMargin = Math.abs(scaledWidth - leftMargin);
      }
    }
    return oppositeLeftMargin;
  }

  public OneHandedModeKeyboardViewHelper(Context context, Delegate delegate, IMetrics metrics) {
    this.context = context;
    this.delegate = delegate;
    this.preferences = ExperimentConfig.getInstance(context);
    this.metrics = metrics;

    // Pixel sizes of the paddings and limits come from dimension resources, so they follow the
    // device density.
    this.keyboardPadding = context.getResources().getDimensionPixelSize(R.dimen.one_handed_keyboard_padding);

    editingViewHelper = new KeyboardEditingViewHelper(this.context, this, this.metrics);
    minWidth = context.getResources().getDimensionPixelSize(R.dimen.one_handed_min_width);
    minLeftMargin =
        context.getResources().getDimensionPixelSize(R.dimen.one_handed_min_left_margin);
    minBottomOffset =
        context.getResources().getDimensionPixelSize(R.dimen.one_handed_min_bottom_offset);
    leftMargin = 0;
    editing = false;

    // The styled attributes give the theme defaults; the TypedArray is recycled in finally even if
    // a read throws.
    TypedArray xmlValue = null;
    try {
      xmlValue = context.getTheme().obtainStyledAttributes(R.styleable.OneHandedKeyboard);
      defaultBottomPadding =
          xmlValue.getDimensionPixelSize(R.styleable.OneHandedKeyboard_bottomPadding, 0);
      bottomPadding = defaultBottomPadding;
      horizontalPadding =
          xmlValue.getDimensionPixelSize(R.styleable.OneHandedKeyboard_horizontalPadding, 0);
      defaultScale =
          xmlValue.getFloat(R.styleable.OneHandedKeyboard_scale, 1.0f);
      scale = defaultScale;
      defaultBottomMargin =
          xmlValue.getDimensionPixelSize(R.styleable.OneHandedKeyboard_bottomMargin, 0);
      bottomMargin = defaultBottomMargin;
    } finally {
      if (xmlValue != null) {
        xmlValue.recycle();
      }
    }

    // Saved values override the theme defaults, with -1 as the absent marker; the locals shadow
    // the fields, so the fallback reads this.defaultScale and the other fields explicitly.
    OrientationAwarePreferences prefName = OrientationAwarePreferences.getInstance(this.context);
    float defaultScale = this.preferences.getFloat(
        prefName.getString(this.context.getResources(), R.string.pref_key_one_handed_scale),
        /* defaultValue= */-1.0f);
    scale = (defaultScale == -1.0f) ? this.defaultScale : defaultScale;
    // Forces the first updateKeyboardWidth to apply the scale even if the group width is
    // unchanged.
    needsLayout = true;
    prefName = OrientationAwarePreferences.getInstance(this.context);
    int defaultBottomPadding = this.preferences.getInt(
        prefName.getString(this.context.getResources(), R.string.pref_key_one_handed_bottom_padding),
        /* defaultValue= */-1);
    bottomPadding = (defaultBottomPadding == -1) ? this.defaultBottomPadding
        : defaultBottomPadding;
    prefName = OrientationAwarePreferences.getInstance(this.context);
    int defaultBottomMargin = this.preferences.getInt(
        prefName.getString(this.context.getResources(), R.string.pref_key_one_handed_bottom_margin),
        /* defaultValue= */-1);
    bottomMargin = (defaultBottomMargin == -1) ? this.defaultBottomMargin : defaultBottomMargin;

    feedbackHelper = AccessibilityHelper.getInstance(context);
  }

  @Override
  public void onExitEditingKeyboard() {

    // Saves before leaving edit mode, so the dragged position and scale survive; the view holder
    // was made invisible by startEditingKeyboard.
    savePreferences();
    keyboardViewHolder.setVisibility(View.VISIBLE);
    editing = false;
    feedbackHelper.announce(R.string.keyboard_editing_done);
  }

  /**
   * Updates keyboard area padding.
   */
  public void updatePadding() {
    int padding = 0;
    // Padding applies only in one-handed mode and after the area has a height; otherwise it is
    // reset to 0.
    if (delegate.isInOneHandedMode() && keyboardArea.getHeight() > 0) {
      padding = bottomPadding;
    }
    // Compared first so an unchanged value causes no setPadding and new layout pass; setPadding
    // also zeroes the left, top and right padding.
    if (padding != keyboardArea.getPaddingBottom()) {
      keyboardArea.setPadding(0, 0, 0, padding);
    }
  }

  /**
   * Scales Keyboard width according to one-handed mode setting.
   */
  final void updateKeyboardWidth() {
    LinearLayout.LayoutParams params =
        (LinearLayout.LayoutParams) keyboardGroup.getLayoutParams();
    // Full mode: the body group fills its parent and its keys are unscaled.
    if (!delegate.isInOneHandedMode()) {
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      keyboardGroup.setLayoutParams(params);
      keyboardGroup.setKeyboardScale(1.0f);
    } else {
      // Example: area 1000, defaultScale 0.8, horizontalPadding 20 give oldWidth 800 and newWidth
      // 840.
      int keyboardViewWidth = keyboardArea.getWidth();
      int oldWidth = (int) (keyboardViewWidth * defaultScale);
      int newWidth = oldWidth + horizontalPadding * 2;

      // With no width yet, nothing changes and needsLayout stays set for a later call.
      if (keyboardViewWidth > 0) {
        if (newWidth != params.width) {
          params.width = newWidth;
          keyboardGroup.setLayoutParams(params);
          needsLayout = true;
        }

        if (needsLayout) {
          // Shrinks the content so the padding is not added to the keyboard: with scale 0.72 in
          // the example above, 800/840 * 0.9 ≈ 0.857, and 840 * 0.857 ≈ 720 = 1000 * 0.72.
          float scale = (float) oldWidth / newWidth * this.scale / defaultScale;
          keyboardGroup.setKeyboardScale(scale);
          keyboardGroup.forceLayout();
          needsLayout = false;
        }
      }
    }
  }

  /**
   * Sets the left keyboard group and the keyboard holder to the keyboard area width and applies
   * the keyboard scale to them.
   */
  final void updateGroupWidth() {
    float specWidth = keyboardArea.getWidth();

    // The header group and the holder both take the full area width; the scale factor below sizes
    // their contents.
    if (specWidth > 0) {
      LinearLayout.LayoutParams params =
          (LinearLayout.LayoutParams) leftKeyboardGroup.getLayoutParams();
      params.width = (int) specWidth;
      leftKeyboardGroup.setLayoutParams(params);

      FrameLayout.LayoutParams layoutParams =
          (FrameLayout.LayoutParams) keyboardHolder.getLayoutParams();
      layoutParams.width = keyboardArea.getWidth();
      keyboardHolder.setLayoutParams(layoutParams);
    }

    // Outside one-handed mode the header and holder are unscaled.
    float scaleFactor = delegate.isInOneHandedMode() ? scale : 1.0f;

    leftKeyboardGroup.setKeyboardScale(scaleFactor);
    keyboardHolder.keyboardScale = scaleFactor;
  }

  /**
   * Sets the bottom margin between keyboard and screen. This is not needed when keyboard layouts to
   * full mode.
   */
  public void updateHolderMargin() {
    int margin = 0;
    // Same condition as updatePadding, so the margin and the padding appear and vanish together.
    if (delegate.isInOneHandedMode() && keyboardArea.getHeight() > 0) {
      margin = bottomMargin;
    }
    setBottomMargin(keyboardHolder, margin);
  }

  /**
   * Updates width of the side frame. This is not needed when keyboard layouts to full mode.
   */
  final void updateSideFrame(View sideFrame, boolean setWidth) {
    // sideMargin is 0 outside one-handed mode, which leaves a right-handed frame with width 0.
    ViewGroup.LayoutParams params = sideFrame.getLayoutParams();
    int sideMargin = 0;
    if (delegate.isInOneHandedMode()) {
      sideMargin = leftMargin;
    }
    // In right-handed mode the frame is as wide as the left margin; in left-handed mode it takes
    // the remaining free space (scaledWidth - leftMargin).
    if (setWidth) {
      // Sets dynamic width for the side frame view.
      int keyboardViewWidth = keyboardArea.getWidth();
      int scaledWidth = (int) (keyboardViewWidth * (1.0f - scale));
      int targetWidth = sideMargin;
      if (delegate.isInLeftHandedMode()) {
        targetWidth = scaledWidth - sideMargin;
      }

      // The side frame is narrower than the space on the other side: switch hands.
      if (keyboardViewWidth > 0 && targetWidth < scaledWidth - targetWidth) {
        int initLeftMargin = transformMargin(leftMargin);

        if (!delegate.isInLeftHandedMode()) {
          sideMargin = initLeftMargin;
        }
        // If the margin still leaves the frame on the smaller side, it falls back to 0 in
        // left-handed mode or minLeftMargin otherwise.
        if (sideMargin < scaledWidth - sideMargin) {
          if (delegate.isInLeftHandedMode()) {
            initLeftMargin = 0;
          } else {
            initLeftMargin = minLeftMargin;
          }
        }
        leftMargin = initLeftMargin;
        // Persists before switchToOppositeMode, so savePreferences still sees the side that was
        // active during the drag.
        savePreferences();
        delegate.switchToOppositeMode();
      } else if (keyboardViewWidth > 0 && targetWidth != params.width) {
        params.width = targetWidth;
        sideFrame.setLayoutParams(params);
      }
    } else {
      // A frame not in use collapses to zero width; params are only written when the width
      // changes.
      if (params.width != 0) {
        params.width = 0;
        sideFrame.setLayoutParams(params);
      }
    }
  }

  public void setViewVisibility(View view, boolean shouldVisible) {
    int currentVisibility;
    // Views are shown only when requested and once the keyboard area has a height; the visibility
    // is only set when it changes.
    if (shouldVisible && keyboardArea.getHeight() > 0) {
        currentVisibility = View.VISIBLE;
    } else {
        currentVisibility = View.GONE;
    }
    if (currentVisibility != view.getVisibility()) {
        view.setVisibility(currentVisibility);
    }
  }

  /**
   * Sets the bottom margin of the extra view.
   */
  public void updateBottomMargin() {
    int margin = 0;
    if (delegate.isInOneHandedMode() && keyboardArea.getHeight() > 0) {
      // The extra view follows the holder's bottom margin, so both stay at the same height.
      margin = bottomMargin;
    }
    setBottomMargin(extraView, margin);
  }

  final void updateLeftViewMargin() {
    boolean dirty = false;
    FrameLayout.LayoutParams buttonParams =
        (FrameLayout.LayoutParams) extraView.getLayoutParams();

    int newWidth = buttonParams.width;
    if (!delegate.isInOneHandedMode()) {
      newWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    } else {
      if (keyboardArea.getWidth() > 0) {
        // Matches the keyboard's scaled width; with no area width yet, the previous width is kept.
        newWidth = (int) (keyboardArea.getWidth() * scale);
      }
    }
    if (newWidth != buttonParams.width) {
      buttonParams.width = newWidth;
      dirty = true;
    }

    int newLeftMargin = 0;
    if (delegate.isInOneHandedMode()) {
      newLeftMargin = leftMargin;
    }
    if (newLeftMargin != buttonParams.leftMargin) {
      buttonParams.leftMargin = newLeftMargin;
      dirty = true;
    }

    // Width and left margin are written with one setLayoutParams, and only if either changed.
    if (dirty) {
      extraView.setLayoutParams(buttonParams);
    }
  }

  final void updateExtraViewMargin() {
    // candidateView is not set by setInputView, so it may be null and is then skipped.
    if (candidateView != null) {
      boolean dirty = false;
      FrameLayout.LayoutParams stripParams =
          (FrameLayout.LayoutParams) candidateView.getLayoutParams();

      int newWidth = stripParams.width;
      if (!delegate.isInOneHandedMode()) {
        newWidth = ViewGroup.LayoutParams.MATCH_PARENT;
      } else {
        if (keyboardArea.getWidth() > 0) {
          // Extends keyboardPadding past both keyboard edges: area 1000, scale 0.8 and padding 8
          // give width 816.
          newWidth = (int) (keyboardArea.getWidth() * scale) + (keyboardPadding * 2);
        }
      }
      if (newWidth != stripParams.width) {
        stripParams.width = newWidth;
        dirty = true;
      }

      // Shifts the strip left by keyboardPadding; leftMargin 200 gives 192. Unlike the width, this
      // does not depend on the mode.
      int newLeftMargin = leftMargin - keyboardPadding;
      if (newLeftMargin != stripParams.leftMargin) {
        stripParams.leftMargin = newLeftMargin;
        dirty = true;
      }
      if (dirty) {
        candidateView.setLayoutParams(stripParams);
      }
    }
  }

  public void updateExtraViewVisibility() {
    if (candidateView != null) {
      // Shown only in one-handed mode once the area has been laid out in both dimensions.
      candidateView.setVisibility((delegate.isInOneHandedMode() && keyboardArea.getHeight() > 0 &&
          keyboardArea.getWidth() > 0) ?
          View.VISIBLE : View.GONE);
    }
  }

  /**
   * The view's layout params must be MarginLayoutParams; they are written back only when the value
   * changes, which avoids a needless new layout.
   */
  private static void setBottomMargin(View view, int bottomMargin) {
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    if (bottomMargin != params.bottomMargin) {
      params.bottomMargin = bottomMargin;
      view.setLayoutParams(params);
    }
  }

  /**
   * Sets the left margin of the view; it is zero when not in one-handed mode.
   */
  final void setLeftMargin(View view, int leftMargin) {
    // Outside one-handed mode the margin is forced to 0, whatever leftMargin holds.
    if (!delegate.isInOneHandedMode()) {
      leftMargin = 0;
    }
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    if (leftMargin != params.leftMargin) {
      params.leftMargin = leftMargin;
      view.setLayoutParams(params);
    }
  }

  @Override
  public void updateKeyboardPosition(int dragDx, int dragDy) {
    // A positive dragDy moves the keyboard down: it uses up bottomPadding first, then lowers
    // bottomMargin. Padding 30, margin 50 and dy 40 give padding 0 and margin 40.
    if (dragDy >= 0) {
      if (dragDy > bottomPadding) {
        bottomMargin -= (dragDy - bottomPadding);
        bottomPadding = 0;
      } else {
        bottomPadding -= dragDy;
      }
    } else {
      // Dragging up raises a margin below minBottomOffset first, and the rest goes to padding.
      // Margin 10, minimum 24, padding 0 and dy -30 give margin 24 and padding 16, which is 30 px
      // in total.
      if (bottomMargin < minBottomOffset) {
        int originalBottomPadding = bottomMargin;
        bottomMargin = Math.min(minBottomOffset, bottomMargin - dragDy);
        bottomPadding -= (dragDy - originalBottomPadding + bottomMargin);
      } else {
        bottomPadding -= dragDy;
      }
    }
    updateVertical();

    // Horizontal movement goes to leftMargin; updateLayout may switch hands through
    // updateSideFrame.
    leftMargin += dragDx;
    updateLayout();
  }

  @Override
  public void updateKeyboardScale(int dragDx, int dragDy, float scaleFactor) {
    // needsLayout makes updateKeyboardWidth apply the new scale even if the group width is
    // unchanged; the widths are updated before the position, so the side frame uses the new scale.
    scale *= scaleFactor;
    needsLayout = true;
    updateWidths();
    updateKeyboardPosition(dragDx, dragDy);
  }

  private void updateWidths() {
    updateKeyboardWidth();
    updateGroupWidth();
  }

  @Override
  public void resetKeyboard() {
    // Left-handed keyboards start at the left edge; right-handed ones start flush right at the
    // default scale.
    leftMargin = delegate.isInLeftHandedMode() ? 0 : getInitialLeftMarginForRightHandedMode();
    bottomPadding = defaultBottomPadding;
    bottomMargin = defaultBottomMargin;
    scale = defaultScale;
    needsLayout = true;
    updateLayout();
    updateVertical();
    updateWidths();
  }

  /**
   * Padding, holder margin and extra view margin all use the same one-handed and height condition.
   */
  private void updateVertical() {
    updatePadding();
    updateHolderMargin();
    updateBottomMargin();
  }

  public void updateLayout() {
    setLeftMargin(keyboardHolder, leftMargin);
    updateKeyboardWidth();
    updateGroupWidth();
    // Only the frame for the current hand is sized here; layoutForMode collapses the other one.
    final View sideFrame = delegate.isInLeftHandedMode() ? leftSideFrame : rightSideFrame;
    updateSideFrame(sideFrame, true);
    updateLeftViewMargin();
    updateExtraViewMargin();
  }

  public int getInitialLeftMarginForRightHandedMode() {
    int initialLeftMargin = 0;
    int keyboardViewWidth = keyboardArea.getWidth();
    if (keyboardViewWidth == 0) {
      Logger.log("OneHandedModeKeyboard",
          "getInitializeLeftMarginForRightHandedMode: The keyboardAreaWidth should not be zero " +
              "when getting initialized left margin.");
    }
    // Free space at the default scale, so a keyboard at this left margin touches the right edge:
    // width 1000 at 0.8 gives 200. A zero width is only logged and gives 0.
    int scaledWidth = (int) (keyboardViewWidth * (1.0f - defaultScale));
    initialLeftMargin = scaledWidth;
    return initialLeftMargin;
  }

  /**
   * Takes the views of a new input view (or none), laid out again for the current mode once the
   * keyboard area has its size.
   */
  public void setInputView(InputView inputView, boolean enabled) {
    // Detaches the listeners and pending runnables from the previous views, so they stop acting on
    // a replaced layout.
    if (keyboardArea != null) {
      keyboardArea.removeOnLayoutChangeListener(keyboardAreaLayoutListener);
      keyboardHolder.removeOnLayoutChangeListener(layoutChangeListener);
      keyboardArea.removeCallbacks(layoutRunnable);
      keyboardArea.removeCallbacks(resizeRunnable);
    }
    if (editing) {
      editingViewHelper.dismissEditingPopup();
      editing = false;
    }
    keyboardArea = inputView == null ? null : inputView.findViewById(R.id.keyboard_area);
    // Without a keyboard area nothing else is looked up; the other view fields keep their previous
    // references.
    if (keyboardArea == null) {
      return;
    }
    // These casts require the input view's layout to use these classes for these ids.
    keyboardHolder = (KeyboardHolder) inputView.findViewById(R.id.keyboard_holder);
    keyboardGroup = (KeyboardViewHolderGroup) inputView.findViewById(R.id.keyboard_body_group);
    leftKeyboardGroup =
        (KeyboardViewHolderGroup) inputView.findViewById(R.id.keyboard_header_group);
    keyboardViewHolder =
        (KeyboardViewHolder) inputView.findViewById(R.id.keyboard_body_view_holder);
    leftSideFrame = (KeyboardSideFrame) inputView.findViewById(R.id.left_side_frame);
    rightSideFrame = (KeyboardSideFrame) inputView.findViewById(R.id.right_side_frame);
    extraView = inputView.findViewById(R.id.extension_view_group);
    keyboardArea.addOnLayoutChangeListener(keyboardAreaLayoutListener);
    keyboardHolder.addOnLayoutChangeListener(layoutChangeListener);
    applyMode();
  }

  /**
   * Lays the keyboard out for the delegate's mode: in one-handed mode at the margin saved for its
   * side, beside the side frame of that side.
   */
  public void applyMode() {
    if (keyboardArea == null) {
      return;
    }
    // -1 means no margin is saved for this side; layoutForMode replaces it with the side's
    // default.
    leftMargin = preferences.getInt(OrientationAwarePreferences.getInstance(context).getString(
        context.getResources(), delegate.isInLeftHandedMode() ? R.string.pref_key_one_handed_margin_left_handed : R.string.pref_key_one_handed_margin_right_handed), -1);
    needsLayout = true;
    // Removes any pending run before posting, so repeated calls queue only one layout.
    keyboardArea.removeCallbacks(layoutRunnable);
    keyboardArea.post(layoutRunnable);
  }

  /**
   * Lays the keyboard out for the mode once the keyboard area has its width: a one-handed keyboard
   * at its margin (by default against its side) beside its side frame, or the full-width one.
   */
  public void layoutForMode() {
    // Waits for a measured width, because every margin and width here is derived from it.
    if (keyboardArea == null || keyboardArea.getWidth() == 0) {
      return;
    }
    boolean left = delegate.isInLeftHandedMode();
    if (delegate.isInOneHandedMode()) {
      if (leftMargin == -1) {
        leftMargin = left ? 0 : getInitialLeftMarginForRightHandedMode();
      }
      // Collapses the opposite side's frame, then sizes everything for the current hand.
      updateSideFrame(left ? rightSideFrame : leftSideFrame, false);
      updateLayout();
    } else {
      setLeftMargin(keyboardHolder, 0);
      updateKeyboardWidth();
      updateGroupWidth();
      updateSideFrame(leftSideFrame, false);
      updateSideFrame(rightSideFrame, false);
      updateLeftViewMargin();
      updateExtraViewMargin();
    }
    // The position and padding runnables run at once here, not posted.
    positionRunnable.run();
    paddingRunnable.run();
  }

  /** Shows the popup with which the user moves and resizes the one-handed keyboard. */
  public void startEditingKeyboard() {
    // Editing needs found views and one-handed mode; while a popup is shown, repeated calls do
    // nothing.
    if (editing || keyboardHolder == null || !delegate.isInOneHandedMode()) {
      return;
    }
    editing = true;
    // The area's bounds are stored in the popup's bounds before it is shown; the view holder is
    // hidden while the popup stands in for it.
    ViewBounds.getBounds(keyboardArea, editingViewHelper.popupBounds);
    editingViewHelper.showEditingPopup(keyboardViewHolder, 0);
    keyboardViewHolder.setVisibility(View.INVISIBLE);
    editingViewHelper.showAnimators.start();
  }

  /**
   * Saves the preference value to the SharedPreferences.
   */
  private void savePreferences() {
    String scaleKey = OrientationAwarePreferences.getInstance(context).getString(
        context.getResources(), R.string.pref_key_one_handed_scale);
    SharedPreferences.Editor editor;
    // The scale key is marked dirty and edited while holding the lock on the shared store; the
    // editor is applied outside the lock.
    synchronized (preferences) {
      preferences.markDirty(scaleKey);
      editor = preferences.edit().putFloat(scaleKey, scale);
    }
    ExperimentConfig.applyChanges(editor, false);
    preferences.putInt(OrientationAwarePreferences.getInstance(context).getString(
        context.getResources(), R.string.pref_key_one_handed_bottom_padding), bottomPadding);
    preferences.putInt(OrientationAwarePreferences.getInstance(context).getString(
        context.getResources(), R.string.pref_key_one_handed_bottom_margin), bottomMargin);
    // The current margin goes under the active side's key, and its mirror goes under the other
    // side's key; -1 writes neither.
    if (leftMargin != -1) {
      preferences.putInt(OrientationAwarePreferences.getInstance(context).getString(
          context.getResources(), R.string.pref_key_one_handed_margin_left_handed), delegate.isInLeftHandedMode() ? leftMargin :
          transformMargin(leftMargin));
      preferences.putInt(OrientationAwarePreferences.getInstance(context).getString(
          context.getResources(), R.string.pref_key_one_handed_margin_right_handed), delegate.isInLeftHandedMode() ?
          transformMargin(leftMargin) : leftMargin);
    }
  }
}
