/*
 * Drives dragging an access point icon out of the access points panel and onto the access points
 * bar. startDrag swaps the keyboard view's delegate for a drag delegate, shows a full-screen popup
 * holding a copy of the icon, and calls moveDrag with the starting point. moveDrag moves that
 * copy, finds the bar slot under it, starts the hover indicator and shifts the later bar items
 * aside. endDrag puts the dragged item into the hovered slot, moves the bar's last item into the
 * panel with a popup animation, and reports the new orders through the Delegate. It then restores
 * the saved delegate and clears the per-drag references, while the hover, reorder and popup
 * helpers are kept and reused across drags.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointDragPopupView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsBar;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsPanel;

import java.util.HashSet;
import java.util.Set;

import unnamed.AccessibilityHelper;
import unnamed.AccessPointInfo;
import unnamed.AccessPointReorderAnimator;
import unnamed.AccessPointPopupController;
import unnamed.AccessPointTarget;
import unnamed.AccessPointTargetBuilder;
import unnamed.AccessPointTargetImpl;
import unnamed.AccessPointViewBuilder;
import unnamed.Absent;
import unnamed.DeviceUtils;
import unnamed.DragViewDelegate;
import unnamed.HoverListener;
import unnamed.HoverTarget;
import unnamed.HoverTargetImpl;
import unnamed.Optional;
import unnamed.PopupAnimatorListener;
import unnamed.PopupLayoutListener;
import unnamed.ReorderAnimatorListener;
import unnamed.ScaleProperty;
import unnamed.ViewBounds;

/** Manages a drag and drop handler for access points, reordering on the access_points_bar. */
public final class AccessPointDragHandler {
    /**
     * Tracks which bar view is being hovered; its isIdle result decides in updatePopupVisibility
     * whether the drag popup is dismissed or only hidden.
     */
    public final AccessPointHoverAnimation hoverAnimation;
    private AccessPointReorderAnimator reorderAnimator;
    /**
     * Scratch buffer used in moveDrag to map a touch point from keyboard-view coordinates to popup
     * coordinates, reused on every move.
     */
    private float[] touchPosition = new float[2];
    /**
     * Scratch rectangle. In startDrag it holds the access point's bounds when there is no touch
     * event, and in moveDrag it holds the dragged icon's screen bounds.
     */
    private Rect keyBounds = new Rect();

    public IPopupViewManager popupViewManager;
    public AccessPointDragPopupView dragPopupView;
    /**
     * Layout used only the first time startDrag inflates the drag popup. Changing it afterwards
     * has no effect, because the popup stays cached in dragPopupView.
     */
    public int popupLayoutId;
    /**
     * Bar view currently under the dragged icon, or null. A non-null value when endDrag runs means
     * the icon was dropped onto the bar.
     */
    private SoftKeyView hoveredView;
    private Context context;
    private static int defaultPopupLayoutId = R.layout.access_point_drag_popup;
    private Delegate delegate;
    private SoftKeyboardView softKeyboardView;
    /**
     * The keyboard view's own delegate. It is restored in endDrag, and also when a new drag adopts
     * a different keyboard view.
     */
    private ISoftKeyboardViewDelegate savedViewDelegate;
    private AccessPointsBar accessPointsBar;
    private AccessPointsPanel accessPointsPanel;
    /**
     * Pointer index taken from the last touch or hover event, or MotionEvent.INVALID_POINTER_ID
     * when startDrag had no event.
     */
    public int touchPointerIndex;
    private ISoftKeyboardViewDelegate dragViewDelegate;
    private SoftKeyView accessPointView;
    private AccessPointInfo accessPointDef;
    /**
     * True when updatePopupVisibility only hid the popup's container because a hover animation was
     * still pending or running.
     */
    public boolean popupHidden;
    /**
     * Animates the access point that gets pushed out of the bar into the panel; it receives the
     * popup view manager through setPopupViewManager.
     */
    public final AccessPointPopupController hoverPopupController;

    /**
     * Listener interface to interact with the keyboard layout.
     */
    public interface Delegate {
        /**
         * @param accessPointId An id of an access point.
         * @return A boolean of whether the access point is opened or closed.
         */
        boolean isAccessPointOpened(String accessPointId);

        /**
         * Updates a new index of an access point when it's reordered somewhere on the keyboard.
         */
        void updateAccessPointOrder(String id, int index);
    }

    /**
     * setPopupViewManager must be called before startDrag, because startDrag and endDrag inflate
     * and show popups through that manager.
     */
    public AccessPointDragHandler(Context context, Delegate delegate) {
        this.dragViewDelegate = new DragViewDelegate(this);
        this.popupLayoutId = defaultPopupLayoutId;
        this.context = context;
        this.delegate = delegate;
        this.hoverAnimation = new AccessPointHoverAnimation(this.context,
                new HoverListener(this));
        this.hoverPopupController = new AccessPointPopupController(context);
        this.reorderAnimator = new AccessPointReorderAnimator(context);
    }

    public final void setPopupViewManager(IPopupViewManager popupViewManager) {
        this.popupViewManager = popupViewManager;
        // The popup controller keeps its own reference to the manager, so both references are set
        // together.
        this.hoverPopupController.popupViewManager = popupViewManager;
    }

    /**
     * Starts a drag and drop flow of the access point if it's currently in the access points panel.
     * @param keyboardView A soft keyboard view which the access point is currently in.
     * @param bar An access points bar layout.
     * @param panel An access points panel layout.
     * @param accessPoint A def of the access point.
     */
    public final void startDrag(SoftKeyboardView keyboardView, AccessPointsBar bar,
        AccessPointsPanel panel, AccessPointInfo accessPoint) {
        // A drag still in progress is finished first, which drops it wherever it is currently
        // hovering.
        if (this.accessPointView != null) {
            endDrag();
        }
        // Covers an earlier startDrag that stored a view and then returned before finishing, so
        // the old view gets its own delegate back before a new view is adopted.
        if (this.softKeyboardView != null) {
            this.softKeyboardView.delegate = this.savedViewDelegate;
        }
        this.softKeyboardView = keyboardView;
        this.savedViewDelegate = this.softKeyboardView != null ?
                this.softKeyboardView.delegate : null;
        this.accessPointsBar = bar;
        this.accessPointsPanel = panel;
        AccessPointReorderAnimator reorderAnimator = this.reorderAnimator;
        // Under a right-to-left layout, the reorder animator shifts views to the left instead of
        // the right.
        reorderAnimator.rtl = this.accessPointsBar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Pending shifts belong to the old bar, so they are cleared before the animator is pointed
        // at the new bar.
        if (reorderAnimator.accessPointsBar != this.accessPointsBar) {
            if (reorderAnimator.accessPointsBar != null) {
                reorderAnimator.clearShifts();
            }
            reorderAnimator.accessPointsBar = this.accessPointsBar;
        }
        if (this.softKeyboardView != null &&
                this.accessPointsBar != null &&
                this.accessPointsPanel != null) {
            this.accessPointDef = accessPoint;
            this.accessPointView = this.accessPointsPanel.findAccessPointView(this.accessPointDef.id);
            // If the access point is not shown in the panel, no drag starts, even though the view,
            // bar and panel references are already stored.
            if (this.accessPointView == null) {
                return;
            }
            // With touch exploration on, the finger position comes from hover events instead of
            // touch events.
            MotionEvent lastEvent = AccessibilityHelper.getInstance(context)
                    .touchExplorationEnabled ? this.softKeyboardView.lastHoverEvent :
                    this.softKeyboardView.lastTouchEvent;
            float touchX;
            float touchY;
            if (lastEvent != null) {
                this.touchPointerIndex = lastEvent.getActionIndex();
                touchX = lastEvent.getX(this.touchPointerIndex);
                touchY = lastEvent.getY(this.touchPointerIndex);
            } else {
                this.touchPointerIndex = MotionEvent.INVALID_POINTER_ID;
                ViewBounds.getBounds(this.accessPointView, this.softKeyboardView, this.keyBounds);
                touchX = this.keyBounds.centerX();
                touchY = this.keyBounds.centerY();
            }

            // Display the dragging access point in the popup
            if (this.dragPopupView == null) {
                this.dragPopupView = (AccessPointDragPopupView) this.popupViewManager
                        .inflatePopupView(this.popupLayoutId);
            }

            // A popup still showing from an earlier drag, for example one hidden while a hover
            // animation finished, is dismissed or hidden again before it is reused.
            if (this.popupViewManager.isPopupViewShowing(this.dragPopupView)) {
                updatePopupVisibility();
            }

            // From here on, the keyboard view's events go to the drag delegate until endDrag
            // restores the saved one.
            this.softKeyboardView.delegate = this.dragViewDelegate;

            AccessPointDragPopupView dragPopup = this.dragPopupView;
            View anchorView = this.accessPointView;

            ViewGroup.LayoutParams params = dragPopup.getLayoutParams();
            // The popup covers the whole screen, so the icon copy can be drawn anywhere during the
            // drag.
            params.height = DeviceUtils.getScreenHeight(dragPopup.getContext());
            params.width = DeviceUtils.getScreenWidth(dragPopup.getContext());
            dragPopup.setLayoutParams(params);

            // A value of -1 marks the touch offset as unset. Because positioned is false, the
            // first moveDrag records the mapped touch point.
            dragPopup.touchX = -1f;
            dragPopup.touchY = -1f;

            ImageView src = (ImageView) anchorView.findViewById(R.id.icon);
            dragPopup.iconView.setImageDrawable(src.getDrawable());

            ViewGroup.LayoutParams lp = dragPopup.iconView.getLayoutParams();
            // A non-positive layout size gives a spec of 0, which is UNSPECIFIED with size 0, so
            // the icon measures to its own content.
            int childWidthSpec = lp.width > 0 ? View.MeasureSpec.makeMeasureSpec(lp.width,
                    View.MeasureSpec.EXACTLY) : 0;
            int childHeightSpec = lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height,
                    View.MeasureSpec.EXACTLY) : 0;
            dragPopup.iconView.measure(childWidthSpec, childHeightSpec);
            // The copy takes the anchor's effective scale, so it appears the same size as the icon
            // in the panel.
            dragPopup.container.setScaleX(ViewBounds.scaleX(anchorView));
            dragPopup.container.setScaleY(ViewBounds.scaleY(anchorView));
            int iconWidth = dragPopup.iconView.getMeasuredWidth();
            int iconHeight = dragPopup.iconView.getMeasuredHeight();
            Rect iconBounds = new Rect();
            ViewBounds.getBounds(src, null, iconBounds);
            dragPopup.positioned = false;
            // Centers the copy horizontally on the panel icon and places the icon's center three
            // quarters of the way down the copy. For example, a 48-pixel icon centered at (100,
            // 200) gives left 76 and top 164.
            dragPopup.left = iconBounds.centerX() - iconWidth / 2;
            dragPopup.top = iconBounds.centerY() - (int) (iconHeight * 0.75);
            dragPopup.x = dragPopup.left;
            dragPopup.y = dragPopup.top;

            dragPopup.container.setVisibility(View.VISIBLE);
            dragPopup.updatePosition(dragPopup.x, dragPopup.y);
            this.popupHidden = false;
            this.popupViewManager.showPopupView(this.dragPopupView, this.softKeyboardView,
                    Gravity.NO_GRAVITY, 0, 0, null);
            // The panel is told the drag has begun only once the popup is showing; the first
            // moveDrag then places the copy under the finger.
            this.accessPointsPanel.beginDrag(this.accessPointView);
            moveDrag(touchX, touchY);
        }
    }

    /**
     * Handles when the access point is being dragged by the user and the position of the
     * finger on the keyboard.
     * @param touchX A number of the finger position on the x-axis
     * @param touchY A number of the finger position on the y-axis
     */
    public final void moveDrag(float touchX, float touchY) {
        View hoverView = null;
        this.touchPosition[0] = touchX;
        this.touchPosition[1] = touchY;
        // Touch coordinates arrive relative to the keyboard view and are converted in place to
        // popup coordinates. This requires a popup created by startDrag.
        ViewBounds.mapPointToView(this.touchPosition, this.softKeyboardView, this.dragPopupView);
        touchX = this.touchPosition[0];
        touchY = this.touchPosition[1];
        Rect keyBounds = this.keyBounds;
        AccessPointDragPopupView dragPopupView = this.dragPopupView;
        // The first move after startDrag records the touch point on the popup before moving it.
        if (!dragPopupView.positioned) {
            dragPopupView.touchX = touchX;
            dragPopupView.touchY = touchY;
            dragPopupView.moveTo(touchX, touchY);
            dragPopupView.positioned = true;
        } else {
            dragPopupView.moveTo(touchX, touchY);
        }

        // The icon copy's screen bounds, copied into keyBounds, drive the hit test against the
        // bar.
        ViewBounds.getBounds(dragPopupView.iconView, null, dragPopupView.bounds);
        keyBounds.set(dragPopupView.bounds);
        AccessPointsBar accessPointsBar = this.accessPointsBar;
        Optional found;
        findTarget: {
            // There is no target when the icon has no area or the bar has no children.
            if (keyBounds != null && !keyBounds.isEmpty() && accessPointsBar.childCount != 0) {
                ViewBounds.getBounds(accessPointsBar, null, accessPointsBar.bounds);
                // Vertical overlap test: the centers must be no farther apart than the sum of the
                // half-heights. For example, an icon 40 high centered at y 500 and a bar 60 high
                // centered at y 540 give 40 ≤ 20 + 30, so they overlap.
                if (Math.abs(keyBounds.centerY() - accessPointsBar.bounds.centerY()) <=
                        (keyBounds.height() / 2) + (accessPointsBar.bounds.height() / 2)) {
                    int x = keyBounds.centerX();
                    boolean rtl = accessPointsBar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                    // Center x of the leftmost slot on screen, which is the last child under a
                    // right-to-left layout. Each later slot center is reached by adding itemWidth.
                    int left = accessPointsBar.bounds.left + accessPointsBar.getChildAt(rtl ?
                        accessPointsBar.childCount - 1 : 0).getLeft() + accessPointsBar.itemWidth / 2;

                    int childCount = accessPointsBar.childCount;
                    for (int i = 0; i < childCount; i++) {
                        // A slot matches when the icon center lies within half an item width of
                        // the slot center. With itemWidth 100 and a first center of 150, x from
                        // 100 to 200 hits the first slot and 200 to 300 the second; at x 200 the
                        // earlier slot wins.
                        if (Math.abs(x - left) <= accessPointsBar.itemWidth / 2) {
                            SoftKeyView accessPointView = (SoftKeyView) accessPointsBar
                                    .getChildAt(rtl ? childCount - i - 1 : i);
                            int y = accessPointsBar.bounds.top + accessPointView.getTop() +
                                    accessPointView.getHeight() / 2;
                            // The target carries the hovered view and the slot center in screen
                            // coordinates, which later places the hover indicator.
                            AccessPointViewBuilder builder =
                                    new AccessPointViewBuilder((byte) 0).setX(-1).setY(-1);
                            if (accessPointView == null) {
                                throw new NullPointerException("Null accessPointView");
                            }
                            builder.accessPointView = accessPointView;
                            builder = builder.setX(left).setY(y);
                            String missing = "";
                            if (builder.accessPointView == null) {
                                missing = missing.concat(" accessPointView");
                            }
                            if (builder.x == null) {
                                missing = missing.concat(" x");
                            }
                            if (builder.y == null) {
                                missing = missing.concat(" y");
                            }
                            if (!missing.isEmpty()) {
                                throw new IllegalStateException(
                                        "Missing required properties:" + missing);
                            }
                            found = Optional.of(new HoverTargetImpl(builder.accessPointView,
                                    builder.x.intValue(), builder.y.intValue()));
                            break findTarget;
                        }
                        left += accessPointsBar.itemWidth;
                    }
                }

                // Reached when the icon overlaps the bar vertically but lies past every slot.
                found = Absent.INSTANCE;
            } else {
                found = Absent.INSTANCE;
            }
        }
        HoverTarget hoverTarget = (HoverTarget) found.orNull();
        SoftKeyView target = hoverTarget != null ? hoverTarget.getView() : null;
        // Nothing changes while the icon stays over the same slot or stays off the bar.
        if (target != this.hoveredView) {
            if (this.hoveredView != null) {
                // Ends the hover state of the slot being left before switching to the new one.
                this.hoverAnimation.updateHover(this.hoveredView);
            }

            this.hoveredView = target;
            if (this.hoveredView != null) {
                AccessPointHoverAnimation hoverAnimation = this.hoverAnimation;
                SoftKeyView hoveredView = this.hoveredView;
                int x = hoverTarget.getX();
                int y = hoverTarget.getY();
                // Place a hover indicator behind the dragged icon, centered on the target.
                if (dragPopupView.hoverLayoutId != 0) {
                    // Indicator views are reused from the popup's recycle stack when one is
                    // available.
                    if (!dragPopupView.recycledHoverViews.isEmpty()) {
                        hoverView = dragPopupView.recycledHoverViews.pop();
                    } else {
                        hoverView = LayoutInflater.from(dragPopupView.getContext())
                                .inflate(dragPopupView.hoverLayoutId, dragPopupView, false);
                    }
                    // The indicator is a square sized from the icon's measured height times the
                    // larger of the two scales. For example, height 48 with scales 1.0 and 1.25
                    // gives 60.
                    int max = Math.max(
                            (int) (dragPopupView.iconView.getMeasuredHeight()
                                    * dragPopupView.container.getScaleX()),
                            (int) (dragPopupView.iconView.getMeasuredHeight()
                                    * dragPopupView.container.getScaleY()));
                    ViewGroup.LayoutParams layoutParams = hoverView.getLayoutParams();
                    layoutParams.height = max;
                    layoutParams.width = max;
                    hoverView.setLayoutParams(layoutParams);
                    // Centers the indicator on the slot center; for example, x 150 with size 60
                    // gives a translation of 120.
                    hoverView.setTranslationX(x - max / 2);
                    hoverView.setTranslationY(y - max / 2);
                    // Added invisible at child index 0, so it draws beneath the dragged icon.
                    hoverView.setVisibility(View.INVISIBLE);
                    dragPopupView.addView(hoverView, 0);
                }
                // Skipped when this slot is already the active hover or is still playing its exit
                // animation.
                if (hoverAnimation.activeHoverView != hoveredView
                        && hoverAnimation.pendingExitView != hoveredView) {
                    if (hoverAnimation.activeHoverView != null) {
                        // A previous indicator that has not finished is cancelled and reported as
                        // ended first.
                        hoverAnimation.handler.removeCallbacks(hoverAnimation.hoverRunnable);
                        hoverAnimation.listener.onHoverAnimationEnd(hoverAnimation.activeHoverView);
                    }
                    // The hover runnable runs after the delay unless updateHover removes it
                    // because the icon left this slot first.
                    hoverAnimation.pendingHoverView = hoveredView;
                    hoverAnimation.activeHoverView = hoverView;
                    // The hover animation starts after a short delay.
                    hoverAnimation.handler.postDelayed(hoverAnimation.hoverRunnable, 200L);
                }
                AccessPointReorderAnimator reorderer = this.reorderAnimator;
                // Every bar view from the hovered index to the end is shifted by one item width to
                // open a gap; views that are already shifted keep their running animation.
                int index = this.accessPointsBar.indexOf(this.hoveredView);
                int count = reorderer.accessPointsBar.childCount;
                if (index >= 0 && index < count) {
                    // Snapshot of the previous shift set. Whatever remains after the loop is no
                    // longer at or after the hovered index and is shifted back. For example,
                    // moving from index 1 to index 3 of 5 keeps 3 and 4 shifted and unshifts 1 and
                    // 2.
                    Set<View> oldViews = new HashSet<>(reorderer.shiftedViews);
                    reorderer.shiftedViews.clear();

                    int i = index;

                    while (i < count) {
                        View view = reorderer.accessPointsBar.getAccessPointView(i);
                        if (oldViews.contains(view)) {
                            oldViews.remove(view);
                        } else {
                            // A view's running animator is cancelled before a new shift animator
                            // replaces it in the map.
                            if (reorderer.runningAnimators.containsKey(view)) {
                                ObjectAnimator animator = reorderer.runningAnimators.get(view);
                                animator.cancel();
                            }

                            ObjectAnimator animator = reorderer.createShiftAnimator(view,
                                    reorderer.translationProperty);
                            // Animates from the view's current offset to one measured width,
                            // negative under a right-to-left layout so the views move left.
                            animator.setFloatValues(view.getTranslationX(), reorderer.rtl ?
                                    -view.getMeasuredWidth() : view.getMeasuredWidth());
                            animator.start();
                            reorderer.runningAnimators.put(view, animator);
                        }
                        reorderer.shiftedViews.add(view);
                        i++;
                    }

                    for (View view: oldViews) {
                        reorderer.unshift(view);
                    }
                }
            } else {
                // Leaving the bar resets all shifts.
                this.reorderAnimator.resetAll();
            }
        }
    }

    /**
     * Drops onto the hovered bar slot if there is one, and otherwise returns the icon to its panel
     * position. In both cases it then dismisses or hides the popup, restores the delegate and
     * releases the per-drag references.
     */
    public final void endDrag() {
        Optional optional;
        AccessPointInfo displaced;
        if (this.hoveredView != null) {
            // Slot index where the dragged access point lands.
            int index = this.accessPointsBar.indexOf(this.hoveredView);
            AccessPointsBar accessPointsBar = this.accessPointsBar;
            AccessPointInfo draggedAccessPoint = this.accessPointDef;
            // The open state is looked up for the dragged id and feeds the definition of the new
            // bar key.
            boolean isOpen = this.delegate.isAccessPointOpened(this.accessPointDef.id);

            if (index >= 0 && index < accessPointsBar.childCount) {
                // The bar keeps its size: its last child is removed and the dragged item is
                // inserted at the hovered index, so the last bar item is displaced into the panel.
                // That child's screen bounds are captured before removal.
                SoftKeyView softKeyView = (SoftKeyView)
                        accessPointsBar.getChildAt(accessPointsBar.childCount - 1);
                ViewBounds.getBounds(softKeyView, null, accessPointsBar.childBounds);
                String viewKey = null;

                // Reverse lookup of the last child's id in keyedViews by view identity; viewKey
                // stays null when there is no match.
                int size = accessPointsBar.keyedViews.size();
                for (int i = 0; i < size; i++) {
                    if (accessPointsBar.keyedViews.viewAt(i) == softKeyView) {
                        viewKey = accessPointsBar.keyedViews.keyAt(i);
                        break;
                    }
                }

                // If the last child had no stored info, removed is null and the drop throws a
                // NullPointerException below.
                AccessPointInfo removed = accessPointsBar.accessPointInfos.remove(viewKey);
                accessPointsBar.keyedViews.remove(viewKey);
                accessPointsBar.removeView(softKeyView);
                softKeyView = accessPointsBar.softKeyFactory.createView(accessPointsBar);
                softKeyView.setSoftKeyDef(accessPointsBar.softKeyFactory
                        .createDef(draggedAccessPoint, isOpen, true));
                accessPointsBar.keyedViews.put(draggedAccessPoint.id, softKeyView);
                accessPointsBar.accessPointInfos.put(draggedAccessPoint.id, draggedAccessPoint);
                // The width is set to the bar's itemWidth so the new key matches the slot spacing
                // that moveDrag steps through.
                softKeyView.getLayoutParams().width = accessPointsBar.itemWidth;
                accessPointsBar.addView(softKeyView, index);
                AccessPointTargetBuilder builder =
                        new AccessPointTargetBuilder((byte) 0).setX(-1).setY(-1);
                if (removed == null) {
                    throw new NullPointerException("Null accessPointDef");
                }
                builder.accessPointDef = removed;
                // The displaced item's position is the removed last child's screen center.
                builder = builder.setX(accessPointsBar.childBounds.centerX())
                        .setY(accessPointsBar.childBounds.centerY());
                String missing = "";
                if (builder.accessPointDef == null) {
                    missing = missing.concat(" accessPointDef");
                }
                if (builder.x == null) {
                    missing = missing.concat(" x");
                }
                if (builder.y == null) {
                    missing = missing.concat(" y");
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                optional = Optional.of(new AccessPointTargetImpl(builder.accessPointDef,
                        builder.x.intValue(), builder.y.intValue()));
            } else {
                // A hovered view that is no longer in the bar yields no displaced item.
                optional = Absent.INSTANCE;
            }
            AccessPointTarget displacedTarget = (AccessPointTarget) optional.orNull();
            if (displacedTarget != null) {
                displaced = displacedTarget.getAccessPointInfo();
            } else {
                displaced = null;
            }
            AccessPointReorderAnimator reorderer = this.reorderAnimator;
            // Shift animations are cleared before the drop scale animation starts on the newly
            // placed view.
            reorderer.clearShifts();
            View accessPointView = reorderer.accessPointsBar.getAccessPointView(index);
            // The drop animator is created once and reused; a started one is cancelled before it
            // is retargeted.
            if (reorderer.scaleAnimator == null) {
                reorderer.scaleAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(
                        reorderer.context, R.animator.access_point_drop_animator);
                reorderer.scaleAnimator.setProperty(new ScaleProperty("scale"));
                reorderer.scaleAnimator.addListener(new ReorderAnimatorListener());
            }

            if (reorderer.scaleAnimator.isStarted()) {
                reorderer.scaleAnimator.cancel();
            }

            reorderer.scaleAnimator.setTarget(accessPointView);
            reorderer.scaleAnimator.start();
            // Reports the dragged item's new bar index to the delegate.
            this.delegate.updateAccessPointOrder(this.accessPointDef.id, index);
            AccessPointsPanel accessPointsPanel = this.accessPointsPanel;
            String accessPointId = this.accessPointDef.id;
            AccessPointInfo removedPanelEntry = null;
            // Finds the panel entry with the dragged id; the loop has no break, so with duplicate
            // ids the last match is kept.
            for (AccessPointInfo def : accessPointsPanel.accessPointInfos) {
                if (def.id.equals(accessPointId)) {
                    removedPanelEntry = def;
                }
            }

            accessPointsPanel.accessPointInfos.remove(removedPanelEntry);
            // The panel view is removed from both the id map and the container.
            accessPointsPanel.container.removeView(accessPointsPanel.accessPointViews
                    .remove(accessPointId));
            if (displaced != null) {
                // The access point displaced from the bar moves into the panel.
                AccessPointPopupController popupController = this.hoverPopupController;
                float x = displacedTarget.getX();
                float y = displacedTarget.getY();
                // The popup animation starts from the center of the removed bar key.
                popupController.lastPosition[0] = x;
                popupController.lastPosition[1] = y;
                boolean displacedOpen = this.delegate.isAccessPointOpened(displaced.id);
                SoftKeyView newView =
                        accessPointsPanel.softKeyFactory.createView(accessPointsPanel.container);
                newView.setSoftKeyDef(accessPointsPanel.softKeyFactory.createDef(displaced,
                        displacedOpen, false));
                // The new panel view is added hidden and then positioned within the panel.
                newView.setVisibility(View.GONE);
                accessPointsPanel.container.addView(newView);
                accessPointsPanel.positionView(newView);
                accessPointsPanel.accessPointViews.put(displaced.id, newView);
                accessPointsPanel.accessPointInfos.add(displaced);
                // The displaced item's overall order is the bar size plus its panel position. For
                // example, 4 bar items and panel index 2 give 6.
                int childCount = this.accessPointsBar.childCount;
                int panelSize = accessPointsPanel.accessPointInfos.size();
                int panelIndex = -1;
                int i = 0;
                while (true) {
                    if (i >= panelSize) {
                        break;
                    }
                    if (accessPointsPanel.accessPointInfos.get(i).id.equals(displaced.id)) {
                        panelIndex = i;
                        break;
                    }
                    i++;
                }
                int displacedIndex = childCount + panelIndex;
                // The popup view and its image are inflated once and reused, and the image gets
                // the configured alpha.
                if (popupController.popupView == null) {
                    popupController.popupView = popupController.popupViewManager.inflatePopupView(
                            popupController.popupLayoutId);
                    popupController.popupImage =
                            (ImageView) popupController.popupView.findViewById(R.id.icon);
                    popupController.popupImage.setImageAlpha(popupController.context.getResources()
                            .getInteger(R.integer.access_point_popup_image_alpha));
                }
                ViewGroup.LayoutParams params = popupController.popupView.getLayoutParams();
                params.height = DeviceUtils.getScreenHeight(popupController.context);
                params.width = DeviceUtils.getScreenWidth(popupController.context);
                popupController.popupView.setLayoutParams(params);

                // The first icon of the new key may be a resource id, a Bitmap or a Drawable;
                // resource id 0 or any other value clears the image.
                Object icon = newView.softKeyDef.icons[0];
                if (icon instanceof Integer && ((Integer) icon).intValue() != 0) {
                    popupController.popupImage.setImageResource(((Integer) icon).intValue());
                } else if (icon instanceof Bitmap) {
                    popupController.popupImage.setImageBitmap((Bitmap) icon);
                } else if (icon instanceof Drawable) {
                    popupController.popupImage.setImageDrawable((Drawable) icon);
                } else {
                    popupController.popupImage.setImageDrawable(null);
                }

                popupController.popupImage.setScaleX(ViewBounds.scaleX(newView));
                popupController.popupImage.setScaleY(ViewBounds.scaleY(newView));
                popupController.popupImage.setVisibility(View.GONE);
                // The show and move animators are built once and played together.
                if (popupController.animatorSet == null) {
                    popupController.showAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(popupController.context,
                                    R.animator.access_point_popup_show_animator);
                    popupController.moveAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(popupController.context,
                                    R.animator.access_point_popup_move_animator);
                    popupController.animatorSet = new AnimatorSet();
                    popupController.animatorSet.play(popupController.showAnimator)
                            .with(popupController.moveAnimator);
                    popupController.animatorSet.addListener(
                            new PopupAnimatorListener(popupController));
                }
                popupController.popupViewManager.showPopupView(popupController.popupView, newView,
                        Gravity.NO_GRAVITY, 0, 0, null);
                View iconView = newView.findViewById(R.id.icon);
                // An icon that has not been laid out has no bounds, so a layout listener is
                // registered instead of animating now. Otherwise the popup animates from the
                // removed bar key's center to the icon's center.
                if (iconView.getHeight() == 0 || iconView.getWidth() == 0) {
                    iconView.addOnLayoutChangeListener(
                            new PopupLayoutListener(popupController, iconView));
                } else {
                    ViewBounds.getBounds(iconView, null, popupController.tempBounds);
                    popupController.animatePopupTo(popupController.lastPosition,
                            new float[]{(float) popupController.tempBounds.centerX(),
                                    (float) popupController.tempBounds.centerY()});
                }

                this.delegate.updateAccessPointOrder(displaced.id, displacedIndex);
            }

            // Ends the hover state on the slot that received the drop, then clears it so the next
            // drag starts with nothing hovered.
            this.hoverAnimation.updateHover(this.hoveredView);
            this.hoveredView = null;
        } else if (this.accessPointView != null) {
            // Dropping off the bar returns the icon view to its place in the panel.
            this.accessPointsPanel.positionView(this.accessPointView);
        }

        // Runs on every endDrag, even when no drag was in progress.
        updatePopupVisibility();
        if (this.softKeyboardView != null) {
            this.softKeyboardView.delegate = this.savedViewDelegate;
        }

        // With accessPointView cleared, a later startDrag does not call endDrag again.
        this.accessPointView = null;
        this.accessPointDef = null;
        this.softKeyboardView = null;
        this.accessPointsBar = null;
        this.accessPointsPanel = null;
    }

    /**
     * With no hover animation pending or running, the popup is dismissed. Otherwise only its
     * container is hidden and popupHidden is set, so the popup stays attached to the manager.
     */
    public final void updatePopupVisibility() {
        if (this.hoverAnimation.isIdle()) {
            this.popupViewManager.dismissPopupView(this.dragPopupView, null, true);
            this.popupHidden = false;
        } else {
            this.dragPopupView.container.setVisibility(View.GONE);
            this.popupHidden = true;
        }
    }
}
