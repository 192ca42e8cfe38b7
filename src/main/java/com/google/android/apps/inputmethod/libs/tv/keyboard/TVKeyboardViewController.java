/*
 * Moves a highlighted key focus around an on-screen keyboard in response to directional input,
 * keeping a focus indicator over the focused key. A shared static rectangle holds the focused
 * key's global bounds and is the reference for each search. Only the coordinate along the axis of
 * travel is updated after a move, so repeated moves along one axis stay aligned with where they
 * started. Keys are sorted into groups by ancestor view ids from a resource array. Moves stay
 * within the current group unless the caller allows crossing. When nothing is found, the search
 * wraps horizontally to the opposite edge. restoreFocus runs before the first move and refocuses
 * the key nearest the remembered rectangle.
 */
package com.google.android.apps.inputmethod.libs.tv.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.tv.keyboard.widget.SoftKeyViewForTV;

import unnamed.AccessibilityHelper;
import unnamed.FocusIndicator;
import unnamed.PageDownTask;

public final class TVKeyboardViewController {
    public static final Rect EMPTY_RECT;
    private AccessibilityHelper accessibilityState;
    public ViewGroup currentGroup;
    public Delegate delegate;
    public SoftKeyView focusedKey;
    private FocusFinder focusFinder = FocusFinder.getInstance();
    private Point offsetPoint = new Point();
    private Rect searchRect = new Rect();
    /**
     * When true, the next moveFocus first calls restoreFocus; restoreFocus clears it.
     */
    public boolean needsInitialFocus;
    /**
     * Scratch rectangle reused by several methods, so its contents are only valid until the next
     * call that writes to it.
     */
    public final Rect visibleRect = new Rect();
    public final Runnable pageDownTask = new PageDownTask(this);
    public FocusIndicator scroller;
    public SoftKeyboardView keyboardView;
    /**
     * The direction of the last move attempt, or -1 when there is none, so the next move does not
     * reuse the remembered rectangle.
     */
    public int lastDirection;
    /**
     * View ids that mark a key group; findKeyGroup compares ancestors against them.
     */
    private int[] groupIds;
    public ViewGroup rootGroup;
    public ViewGroup primaryGroup;
    /**
     * When true, focusKey records the key and its bounds but neither requests focus nor moves the
     * indicator.
     */
    public boolean focusSuppressed;
    private Context context;
    /**
     * Static, so it is shared by every controller. It holds the focused key's global rect, partly
     * updated after each move.
     */
    private static Rect sTempRect;

    static {
        Rect rect = new Rect(0, 0, 0, 0);
        EMPTY_RECT = rect;
    }
    static {
        sTempRect = new Rect();
    }

    /**
     * Starts with no previous direction and with initial focus pending, so the first moveFocus
     * restores focus before searching.
     */
    public TVKeyboardViewController(Delegate pageDown, Context context) {
        this.lastDirection = -1;
        this.needsInitialFocus = true;
        this.delegate = pageDown;
        this.accessibilityState = AccessibilityHelper.getInstance(context);
        this.context = context;
        this.groupIds = TVKeyboardViewController.loadResourceIds(this.context);
    }

    private static int[] loadResourceIds(Context context) {
        // Entries that are not resource references come back as 0. The TypedArray is recycled once
        // every id has been copied out.
        TypedArray groups = context.getResources().obtainTypedArray(2131361843);
        int[] groupIds = new int[groups.length()];
        int i = 0;
        while ((i < groups.length())) {
            groupIds[i] = groups.getResourceId(i, 0);
            i += 1;
        }
        groups.recycle();
        return groupIds;
    }

    /**
     * Focuses the first non-hidden forward focusable in the primary group, stepping one key right
     * (View.FOCUS_RIGHT, 66) past a key with one specific id. Returns false when the result is not
     * a SoftKeyView. On success it stores the new rect and makes the primary group current.
     */
    public final boolean focusDefaultKey() {
        View focusedView = findNextFocusView(this.primaryGroup, null, 2, false);
        if (((focusedView != null) && (focusedView.getId() == 2131689711))) {
            focusedView = findNextFocusView(this.primaryGroup, focusedView, 66, false);
        }
        if (((focusedView == null) || !(focusedView instanceof SoftKeyView))) {
            return false;
        }
        focusKey((SoftKeyView) focusedView, true, true);
        updateFocusedKeyRect();
        this.currentGroup = this.primaryGroup;
        return true;
    }

    /**
     * Returns true only when a SoftKeyView was focused. A null currentGroup resets lastDirection
     * to -1 and returns false. A hidden keyboard returns false and leaves lastDirection unchanged.
     * nextFocusDirection 0 allows wrap-around and leaving the current group.
     */
    public final boolean moveFocus(int previousFocusDirection, int nextFocusDirection) {
        if ((this.currentGroup != null)) {
            if (this.keyboardView.isShown()) {
                if (this.needsInitialFocus) {
                    restoreFocus();
                }
                boolean resetRect;
                // If this move is on the same axis as the last one, the remembered rect is kept;
                // otherwise it is refreshed from the focused key. Example: after two down moves,
                // left and right still come from the key where the vertical run began, so the
                // column does not drift.
                if ((((this.lastDirection == 17) || (this.lastDirection == 66)) && ((previousFocusDirection == 17) || (previousFocusDirection == 66)))) {
                    resetRect = true;
                } else {
                    if ((this.lastDirection == 33) || (this.lastDirection == 130)) {
                        if ((previousFocusDirection == 33) || (previousFocusDirection == 130)) {
                            resetRect = true;
                        } else {
                            resetRect = false;
                        }
                    } else {
                        resetRect = false;
                    }
                }
                if (!resetRect) {
                    updateFocusedKeyRect();
                }
                View newFocus = findNextFocusInRect(this.currentGroup, TVKeyboardViewController.sTempRect, previousFocusDirection);
                // If nothing is found inside the current group, the search widens to the whole
                // keyboard. The group check further down can still reject the result.
                if ((newFocus == null) && (!(this.keyboardView == this.currentGroup))) {
                    newFocus = findNextFocusInRect(this.keyboardView, TVKeyboardViewController.sTempRect, previousFocusDirection);
                }
                boolean fallbackToGroup = false;
                if (((newFocus == null) && (nextFocusDirection == 0))) {
                    // Wrap around horizontally by searching again from the opposite edge.
                    if ((previousFocusDirection == 17) || (previousFocusDirection == 66)) {
                        this.searchRect.set(TVKeyboardViewController.sTempRect);
                        if (previousFocusDirection == 66) {
                            // Moving right (66) from a rect spanning 800 to 900 shifts it by -900
                            // to span -100 to 0. It then sits just past the left edge, so the
                            // search finds the leftmost key. Moving left from 0 to 100 on a
                            // keyboard 1000 wide shifts it by 1000 to span 1000 to 1100.
                            this.searchRect.offset(-this.searchRect.right, 0);
                        } else {
                            this.searchRect.offset((this.keyboardView.getWidth() - this.searchRect.left), 0);
                        }
                        newFocus = findNextFocusInRect(this.currentGroup == this.primaryGroup ? this.primaryGroup : this.rootGroup, this.searchRect, previousFocusDirection);
                    }
                    // Set on every unmatched move with nextFocusDirection 0, wrapped or not. It
                    // makes focusKey jump the indicator instead of animating it.
                    fallbackToGroup = true;
                }
                if (((newFocus != null) && (newFocus instanceof SoftKeyView))) {
                    ViewGroup parentGroup = findKeyGroup(newFocus);
                    // A key in another group is accepted only when crossing is allowed. Otherwise
                    // the method records the direction and returns false.
                    if (((parentGroup == this.currentGroup) || (nextFocusDirection == 0))) {
                        if (((parentGroup != null) && (parentGroup != this.currentGroup))) {
                            this.currentGroup = parentGroup;
                        }
                        focusKey((SoftKeyView) newFocus, fallbackToGroup == false, true);
                        getKeyGlobalRect(this.focusedKey, this.visibleRect);
                        // Only the axis of travel is copied into the remembered rect. Vertical
                        // moves update top and bottom, horizontal moves update left and right, and
                        // the other axis keeps its earlier values.
                        if (((previousFocusDirection != 17) && previousFocusDirection != 66)) {
                            if (((previousFocusDirection == 33) || previousFocusDirection == 130)) {
                                TVKeyboardViewController.sTempRect.top = this.visibleRect.top;
                                TVKeyboardViewController.sTempRect.bottom = this.visibleRect.bottom;
                            }
                        } else {
                            TVKeyboardViewController.sTempRect.left = this.visibleRect.left;
                            TVKeyboardViewController.sTempRect.right = this.visibleRect.right;
                        }
                        this.lastDirection = previousFocusDirection;
                        return true;
                    }
                }
                this.lastDirection = previousFocusDirection;
            }
        } else {
            this.lastDirection = -1;
        }
        return false;
    }

    /**
     * The rect argument is in screen coordinates. getGlobalVisibleRect is called only to fill
     * offsetPoint with root's screen offset, which is then subtracted. Example: a rect at x 300 in
     * a root offset by 100 becomes x 200, the root-local form that FocusFinder expects.
     */
    private final View findNextFocusInRect(ViewGroup root, Rect rect, int direction) {
        root.getGlobalVisibleRect(this.visibleRect, this.offsetPoint);
        this.visibleRect.set(rect);
        this.visibleRect.offset(-this.offsetPoint.x, -this.offsetPoint.y);
        return this.focusFinder.findNextFocusFromRect(root, this.visibleRect, direction);
    }

    /**
     * The third argument, when true, skips the accessibility handling below. The indicator always
     * follows the bounds from getKeyVisibleRect, even when those differ from the rect used for
     * searching.
     */
    private final void focusKey(SoftKeyView key, boolean animate, boolean inAccessibilityWorkaround) {
        this.focusedKey = key;
        getKeyVisibleRect(this.focusedKey, this.visibleRect);
        if (!this.focusSuppressed) {
            boolean accessibilityWorkaround = false;
            // The workaround applies only when accessibility is enabled, the key is shown and the
            // key is not yet focused.
            if ((((!inAccessibilityWorkaround) && this.accessibilityState.enabled) && this.focusedKey.isShown())) {
                if (!this.focusedKey.isFocused()) {
                    accessibilityWorkaround = true;
                }
            }
            int oldAccessibilitySetting = 0;
            // Temporarily exclude the key from accessibility while it requests focus.
            if (accessibilityWorkaround) {
                if ((this.focusedKey.getContentDescription() == null)) {
                    this.focusedKey.updateContentDescription();
                }
                // The key's importance is set to 2 during requestFocus and restored right after,
                // so the change lasts only for that call. A missing content description is filled
                // in first.
                oldAccessibilitySetting = this.focusedKey.getImportantForAccessibility();
                this.focusedKey.setImportantForAccessibility(2);
            }
            this.focusedKey.requestFocus();
            if (accessibilityWorkaround) {
                this.focusedKey.setImportantForAccessibility(oldAccessibilitySetting);
            }
            if (animate) {
                this.scroller.animateTo(this.visibleRect);
            } else {
                this.scroller.moveTo(this.visibleRect);
            }
        }
    }

    /**
     * Differs from getKeyGlobalRect only in the flag passed to SoftKeyViewForTV. Other key views
     * use their container's global visible rect in both cases.
     */
    public static void getKeyVisibleRect(SoftKeyView key, Rect result) {
        if ((key instanceof SoftKeyViewForTV)) {
            ((SoftKeyViewForTV) key).getVisibleRect(result, true);
        } else {
            key.getContainer().getGlobalVisibleRect(result);
        }
    }

    private static void getKeyGlobalRect(SoftKeyView key, Rect result) {
        if ((key instanceof SoftKeyViewForTV)) {
            ((SoftKeyViewForTV) key).getVisibleRect(result, false);
        } else {
            key.getContainer().getGlobalVisibleRect(result);
        }
    }

    /**
     * Walks up from the key's parent and returns the nearest ancestor ViewGroup whose id is in
     * groupIds. Returns null for a null key or when no ancestor matches.
     */
    private final ViewGroup findKeyGroup(View key) {
        ViewParent container;
        for (container = (key == null) ? null : key.getParent(); (container != null);
                container = container.getParent()) {
            if ((container instanceof ViewGroup)) {
                ViewGroup containerView;
                boolean matchFound;
                containerView = (ViewGroup) container;
                matchFound = false;
                int[] targetGroupIds = this.groupIds;
                int groupIdsCount = targetGroupIds.length;
                for (int groupIdsIndex = 0; groupIdsIndex < groupIdsCount; groupIdsIndex++) {
                    int groupId = targetGroupIds[groupIdsIndex];
                    if ((groupId == containerView.getId())) {
                        matchFound = true;
                        break;
                    }
                }
                if (matchFound) {
                    return (ViewGroup) container;
                }
            }
        }
        return null;
    }

    /**
     * An empty remembered rect means no earlier position, so focus goes to the first forward key
     * that is neither hidden nor has an on-focus action. Otherwise the key nearest the rect's
     * center is chosen.
     */
    public final void restoreFocus() {
        SoftKeyView newFocusKey;
        View newFocusView;
        int centerX;
        int centerY;
        if (TVKeyboardViewController.sTempRect.isEmpty()) {
            newFocusView = findNextFocusView(this.rootGroup, null, 2, true);
            if (((newFocusView != null) && (newFocusView instanceof SoftKeyView))) {
                focusKey((SoftKeyView) newFocusView, false, false);
            }
        } else {
            centerX = TVKeyboardViewController.sTempRect.centerX();
            centerY = TVKeyboardViewController.sTempRect.centerY();
            newFocusKey = null;
            if ((this.currentGroup == this.primaryGroup) && this.primaryGroup.isShown()) {
                newFocusKey = findClosestKey(this.currentGroup, centerX, centerY);
            }
            if (newFocusKey == null) {
                newFocusKey = findClosestKey(this.keyboardView, centerX, centerY);
            }
            // A nearest key that has an on-focus action is not focused. The first forward key
            // without one is used instead, or none if that is not a SoftKeyView.
            if (hasOnFocusAction(newFocusKey)) {
                newFocusView = findNextFocusView(this.rootGroup, null, 2, true);
                if ((newFocusView instanceof SoftKeyView)) {
                    newFocusKey = (SoftKeyView) newFocusView;
                } else {
                    newFocusKey = null;
                }
            }
            if (newFocusKey != null) {
                ViewGroup g = findKeyGroup(newFocusKey);
                // Leaving the primary group for another group skips the accessibility handling in
                // focusKey. A group change also resets lastDirection, so the next move refreshes
                // the rect.
                focusKey(newFocusKey, false, ((this.currentGroup == this.primaryGroup)) && (g != this.currentGroup));
                if ((g != this.currentGroup)) {
                    this.currentGroup = g;
                    this.lastDirection = -1;
                }
            }
        }
        updateFocusedKeyRect();
        this.needsInitialFocus = false;
    }

    private final void updateFocusedKeyRect() {
        getKeyGlobalRect(this.focusedKey, TVKeyboardViewController.sTempRect);
    }

    /**
     * Compares squared distances between centers, with no square root. Example: a point at
     * (100,50) and a key center at (130,90) give 900 + 1600 = 2500. On ties the earlier key wins
     * because the test is strict. Returns null when there are no visible SoftKeyViews.
     */
    private final SoftKeyView findClosestKey(ViewGroup group, int x, int y) {
        View closest = null;
        int minDistance = Integer.MAX_VALUE;
        for (View key : group.getFocusables(2)) {
            if ((key instanceof SoftKeyView) && !TVKeyboardViewController.isHiddenKey(key)) {
                getKeyGlobalRect((SoftKeyView) key, this.visibleRect);
                int dx = x - this.visibleRect.centerX();
                int dy = y - this.visibleRect.centerY();
                int distance = (dx * dx) + (dy * dy);
                if (distance < minDistance) {
                    minDistance = distance;
                    closest = key;
                }
            }
        }
        return (SoftKeyView) closest;
    }

    private static boolean hasOnFocusAction(View key) {
        // The argument must be a SoftKeyView when not null, because it is cast without a check.
        return ((key != null) && (((SoftKeyView) key).softKeyDef != null) && ((SoftKeyView) key).softKeyDef.hasAction(Action.ON_FOCUS));
    }

    /**
     * Steps repeatedly in one direction past hidden keys, and also past keys with an on-focus
     * action when allowOnFocus is true. Stops at null or at the first result that is not a
     * SoftKeyView, which is returned as it is.
     */
    public final View findNextFocusView(ViewGroup group, View focused, int direction, boolean allowOnFocus) {
        if (group == null) {
            return null;
        }
        View result;
        for (result = this.focusFinder.findNextFocus(group, focused, direction); (result != null) && (result instanceof SoftKeyView);
                result = this.focusFinder.findNextFocus(group, result, direction)) {
            final boolean resultIsHiddenKey = TVKeyboardViewController.isHiddenKey(result);
            if (resultIsHiddenKey || (allowOnFocus && hasOnFocusAction(result))) {
                continue;
            }
            break;
        }
        return result;
    }

    /**
     * Callers check that the view is a SoftKeyView before calling, since this cast is unchecked.
     */
    private static boolean isHiddenKey(View key) {
        final SoftKeyDef keyDef;
        keyDef = ((SoftKeyView) key).softKeyDef;
        return (null != keyDef) && (keyDef.id == 2131690389);
    }

    public interface Delegate {
        public void candidatePageDown();
    }
}
