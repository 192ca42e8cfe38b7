/*
 * Displays a SoftKeyDef by inflating the definition's layout into a container, either the key_root
 * child found after XML inflation or the view itself, and then filling icon and label views at the
 * definition's locations. setSoftKeyDef picks one of three paths: clearing the key, re-inflating
 * it when there was no previous definition, when the layout changed or when setScale requested it,
 * or updating the existing views in place. The enabled, clickable and long-clickable state follows
 * whether the definition has actions. Touch, focus and accessibility overrides let touch
 * exploration and screen readers treat each view as a single key, with the labels themselves
 * hidden from accessibility.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import unnamed.AccessibilityHelper;
import unnamed.ClassLoaderUtils;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.KeyCodes;
import unnamed.Logger;
import unnamed.ServiceInitializer;
import unnamed.ViewUtils;

/**
 * An attached view for displaying text and graphic elements of a {@link SoftKeyDef}. This view
 * does not render the content on its own, but instead it inflates the content (layout and
 * attributes) defined in {@link SoftKeyDef}.
 */
public class SoftKeyView extends FrameLayout {
    public interface Listener {
        void onVisibilityChanged(SoftKeyView softKeyView);
        void onSoftKeyDefChanged(SoftKeyView softKeyView);
        void onDetachedFromWindow(SoftKeyView softKeyView);
    }

    @ViewDebug.ExportedProperty(category = "ime", prefix = "skd_", deepExport = true)
    public SoftKeyDef softKeyDef;

    /**
     * Read once from the XML sticky attribute; views created in code without attributes are never
     * sticky.
     */
    public final boolean sticky;
    public boolean expanded = false;

    /**
     * Cached result of the last updateEnabled call, also used on hover exit to restore
     * clickability.
     */
    private boolean hasActions;
    private float scale = 1.0f;
    private ViewGroup innerContainer;
    /**
     * Set by setScale, and forces the next setSoftKeyDef call with a different definition to
     * re-inflate the layout.
     */
    private boolean needsRelayout;
    private boolean needsAccessibilityHint = false;
    /**
     * The visibility restored when the key is cleared: INVISIBLE for views built in code,
     * otherwise the visibility declared in XML.
     */
    private int defaultVisibility;
    /**
     * Sampled once at construction; it decides whether TYPE_VIEW_FOCUSED events are sent.
     */
    private boolean accessibilityMode;
    private AccessibilityHelper settings;
    /**
     * Optional listener.
     */
    public Listener listener;

    public SoftKeyView(Context context) {
        this(context, (AttributeSet) null/*attrs*/);
    }

    public SoftKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0/*defStyle*/);
    }

    public SoftKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getVisibility here returns what the superclass constructor applied from XML attributes.
        this.defaultVisibility = (attrs == null) ? INVISIBLE : getVisibility();

        setFocusable(true);
        setFocusableInTouchMode(true);

        if (attrs == null) {
            sticky = false;
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SoftKeyView);
            sticky = a.getBoolean(R.styleable.SoftKeyView_sticky, false);
            a.recycle();
        }
        accessibilityMode = DeviceUtils.isAccessibilityMode(context);
        settings = AccessibilityHelper.getInstance(context);
    }

    /**
     * Registers a listener interacting with SoftKeyView to this view object.
     *
     * @param listener an {@link SoftKeyViewListener} instance.
     */
    public final void setInteractionListener(SoftKeyViewListener listener) {
        // A single listener object receives touch, click, long-click and hover callbacks, so it
        // sees the whole gesture sequence.
        this.setOnTouchListener(listener);
        this.setOnClickListener(listener);
        this.setOnLongClickListener(listener);
        this.setOnHoverListener(listener);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (listener != null) {
            listener.onVisibilityChanged(this);
        }
    }

    /**
     * Sets a new {@link SoftKeyDef} to this view object.
     * @return true if the content is updated
     */
    public final boolean setSoftKeyDef(SoftKeyDef softKeyDef) {
        // Compared by identity, so passing the same instance again returns false and refreshes
        // nothing, even after setScale; a new but equal definition still takes one of the update
        // paths.
        if (softKeyDef != this.softKeyDef) {
            // key_pos_none is treated like null: the key is emptied and returns to its default
            // visibility.
            if (softKeyDef == null || softKeyDef.keyId == R.id.key_pos_none) {
                reset();
                setVisibility(defaultVisibility);
                if (innerContainer != null) {
                    innerContainer.setVisibility(defaultVisibility);
                }
                this.softKeyDef = null;
            } else if (this.softKeyDef == null || this.softKeyDef.layoutId != softKeyDef.layoutId
                       || needsRelayout) {
                reset();
                this.softKeyDef = softKeyDef;
                setVisibility(View.VISIBLE);
                if (innerContainer != null) {
                    innerContainer.setVisibility(View.VISIBLE);
                }
                // A layout id of 0 leaves the container empty; it is logged, and only the content
                // description is updated.
                if (this.softKeyDef.layoutId != 0) {
                    View.inflate(getContext(), softKeyDef.layoutId, getContainer());
                    // Scale is applied only to freshly inflated views, so repeated relayouts start
                    // from the layout's own sizes and never compound the shrink; scales of 1 or
                    // more are ignored.
                    if (this.softKeyDef != null && scale < 1.0f) {
                        applyScale(getContainer(), scale);
                    }
                    needsRelayout = false;
                    updateIcons();
                    // Forced, because the newly inflated children need their enabled state set
                    // even when hasActions did not change.
                    updateEnabled(true);
                } else {
                    getContainer().removeAllViews();
                    Logger.log("The layout id is 0 for SoftKeyDef " + ClassLoaderUtils.getResourceName(
                            getContext(), this.softKeyDef.keyId));
                }
                updateContentDescription();
            } else {
                // Same layout: the existing views are reused, and enabled state changes only if
                // the action presence flipped.
                this.softKeyDef = softKeyDef;
                updateIcons();
                updateEnabled(false);
                updateContentDescription();
            }
            // Called after every path that changed the definition, including clearing it.
            if (listener != null) {
                listener.onSoftKeyDefChanged(this);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // key_root is looked up only when XML added children; if it is absent, innerContainer
        // stays null and getContainer falls back to this view.
        if (getChildCount() > 0) {
            innerContainer = (ViewGroup) findViewById(R.id.key_root);
        }
    }

    /**
     * Disables the key and removes its inflated content; only the container itself, not the
     * removed children, has its state reset.
     */
    private final void reset() {
        // Reset ENABLED/CLICKABLE/LONGCLICKABLE/SELECTED attribute in this view
        // container.
        this.setEnabled(false);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setSelected(false);
        // Remove inflated view, no attribute reset for inflated views.
        if (innerContainer != null) {
            innerContainer.setEnabled(false);
            innerContainer.setSelected(false);
            innerContainer.removeAllViews();
        } else {
            this.removeAllViews();
        }
        this.setContentDescription(null);
    }

    /**
     * Gets the view group that a soft key view instance should add sub-views.
     */
    public final ViewGroup getContainer() {
        return (innerContainer != null) ? innerContainer : this;
    }

    /**
     * icons and iconLocations are parallel arrays, and a location of 0 means the default key_icon
     * view.
     */
    private final void updateIcons() {
        Object[] iconsArray = softKeyDef.icons;
        int[] iconIdArray = softKeyDef.iconLocations;
        for (int i = 0, n = iconsArray.length; i < n; i++) {
            final int viewId = resolveIconId(iconIdArray[i]);
            ImageView iconView = (ImageView) this.findViewById(viewId);
            Object iconObj = iconsArray[i];
            if (iconView != null) {
                // A resource id of 0, or an unsupported object, hides the icon view instead of
                // showing an empty image.
                if (iconObj instanceof Integer && ((Integer) iconObj) != 0) {
                    iconView.setImageResource(((Integer) iconObj));
                } else if (iconObj instanceof Bitmap) {
                    iconView.setImageBitmap((Bitmap) iconObj);
                } else if (iconObj instanceof Drawable) {
                    iconView.setImageDrawable((Drawable) iconObj);
                } else {
                    // While the icon id is present but the value is not initialized
                    // properly, we should not render the empty view in order to
                    // prevent unexpected transparent views.
                    iconView.setVisibility(View.GONE);
                    continue;
                }
                iconView.setImageAlpha(softKeyDef.alpha);
                iconView.setVisibility(View.VISIBLE);
                ViewUtils.setImportantForAccessibility(iconView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            } else if (DebugFlags.debug && (
                    (iconObj instanceof Integer && ((Integer) iconObj) != 0)
                    || iconObj instanceof Bitmap
                    || iconObj instanceof Drawable)) {
                throw new RuntimeException(
                        "def id:" + ClassLoaderUtils.getResourceName(getContext(), softKeyDef.keyId)
                        + " softKeyView id:" + ClassLoaderUtils.getResourceName(getContext(), this.getId())
                        + " layout id:" + ClassLoaderUtils.getResourceName(getContext(), softKeyDef.layoutId)
                        + " iconView id:" + ClassLoaderUtils.getResourceName(getContext(), viewId));
            }
        }
        // Labels are refreshed every time icons are, so both callers of updateIcons also update
        // text.
        updateTexts();
    }

    private final void updateTexts() {
        CharSequence[] textsArray = softKeyDef.labels;
        int[] textIdArray = softKeyDef.labelLocations;
        // labels and labelLocations are parallel, and a location of 0 means key_label; null or
        // empty text hides its view.
        for (int i = 0, n = textsArray.length; i < n; i++) {
            final int viewId = resolveTextId(textIdArray[i]);
            TextView textView = (TextView) this.findViewById(viewId);
            CharSequence displayText = textsArray[i];
            if (textView != null) {
                if (!TextUtils.isEmpty(displayText)) {
                    textView.setText(displayText);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
                // Labels are excluded from accessibility, because the key view itself carries the
                // spoken description.
                ViewUtils.setImportantForAccessibility(textView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            } else if (DebugFlags.debug && (!TextUtils.isEmpty(displayText))) {
                throw new RuntimeException(
                        "def id:" + ClassLoaderUtils.getResourceName(getContext(), softKeyDef.keyId)
                        + " softKeyView id:" + ClassLoaderUtils.getResourceName(getContext(), this.getId())
                        + " layout id:" + ClassLoaderUtils.getResourceName(getContext(), softKeyDef.layoutId)
                        + " textView id:" + ClassLoaderUtils.getResourceName(getContext(), viewId));
            }
        }
    }

    /**
     * Sets the boldness of the key label text view.
     */
    public final void setTextBold(int textViewId, boolean bold) {
        // Works on the key_label view. With no typeface yet the style is simply BOLD or NORMAL;
        // otherwise only the BOLD bit is changed, so BOLD_ITALIC (3) with bold false becomes 3 &
        // ~1 = 2, ITALIC.
        TextView text = (TextView) findViewById(R.id.key_label);
        if (text != null) {
            Typeface typeface = text.getTypeface();
            int style;
            if (typeface == null) {
                style = bold ? Typeface.BOLD : Typeface.NORMAL;
            } else {
                style = typeface.getStyle();
                if (bold) {
                    style |= Typeface.BOLD;
                } else {
                    style &= (~Typeface.BOLD);
                }
            }
            text.setTypeface(Typeface.create(typeface, style));
        }
    }

    private final void updateEnabled(boolean forceUpdate) {
        boolean oldEnabled = hasActions;
        // A null or empty actionDefs array makes the key inert: disabled and not clickable.
        hasActions = (softKeyDef.actionDefs != null) && (softKeyDef.actionDefs.length > 0);
        if (forceUpdate || oldEnabled != hasActions) {
            this.setEnabled(hasActions);
            this.setClickable(hasActions);
            this.setLongClickable(hasActions);
            if (innerContainer != null) {
                innerContainer.setEnabled(hasActions);
            }
        }
    }

    /**
     * Recursively scales only the top and bottom padding and the TextView sizes; left and right
     * padding are kept. Truncation applies, so top padding 5 at scale 0.75 becomes 3, and a 20px
     * text becomes 15px.
     */
    private final void applyScale(ViewGroup container, float scale) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            child.setPadding(child.getPaddingLeft(), (int) (child.getPaddingTop() * scale),
                    child.getPaddingRight(), (int) (child.getPaddingBottom() * scale));
            if (child instanceof ViewGroup) {
                applyScale((ViewGroup) child, scale);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ((TextView) child).getTextSize() * scale);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch events are consumed only under touch exploration on a pressable key; otherwise
        // they fall through to the touch listener set by setInteractionListener.
        if (settings.touchExplorationEnabled && isPressable()) {
            return super.onTouchEvent(ev);
        }
        // Accessibility custom view rule.
        return false;
    }

    /**
     * Update content description.
     */
    public final void updateContentDescription() {
        String plainText = null;
        // The first label is the plain text, and the definition's contentDescription is passed
        // alongside it as the hint.
        if (softKeyDef != null && softKeyDef.labels != null
                && softKeyDef.labels.length > 0
                && softKeyDef.labels[0] != null) {
            plainText = softKeyDef.labels[0].toString();
        }
        String hint = null;
        if (softKeyDef != null && softKeyDef.contentDescription != null) {
            hint = softKeyDef.contentDescription.toString();
        }
        String description = ServiceInitializer.getInstance().getContentDescription(plainText, hint);
        // With no description, the key is removed from accessibility and given an empty
        // description rather than a stale one.
        if (TextUtils.isEmpty(description)) {
            ViewUtils.setImportantForAccessibility(this,
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            this.setContentDescription("");
        } else {
            ViewUtils.setImportantForAccessibility(this,
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            this.setContentDescription(description);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting keeps child views from receiving touches, so the whole key acts as
        // one target.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Under touch exploration every touched key takes focus; otherwise only pressable keys do,
        // and only when they are not already focused.
        if (settings.touchExplorationEnabled) {
            requestFocus();
        } else {
            // Prevent any focus requests from going on non-pressable nodes.
            if ((isPressable() && !isFocused())) {
                requestFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Propagates the enabled state to the icon and label views at the definition's locations,
        // using the same 0-to-default id mapping as updateIcons and updateTexts.
        if (softKeyDef != null) {
            for (int iconId : softKeyDef.iconLocations) {
                ImageView iconView = (ImageView) findViewById(resolveIconId(iconId));
                if (iconView != null) {
                    iconView.setEnabled(enabled);
                }
            }

            for (int textId : softKeyDef.labelLocations) {
                TextView textView = (TextView) findViewById(resolveTextId(textId));
                if (textView != null) {
                    textView.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Uses the default icon view id when the given id is 0.
     */
    private static int resolveIconId(int iconId) {
        return (iconId == 0) ? R.id.key_icon : iconId;
    }

    /**
     * Uses the default label view id when the given id is 0.
     */
    private static int resolveTextId(int textId) {
        return (textId == 0) ? R.id.key_label : textId;
    }

    /**
     * Finds the action definition associated with a {@link Action}
     * from the current soft key definition.
     */
    public final ActionDef getActionDef(Action action) {
        return (softKeyDef == null) ? null : softKeyDef.findAction(action);
    }

    /**
     * Finds the action definition associated with a {@link Action}
     * from the current soft key definition.
     */
    public final ActionDef lookupActionDef(Action action) {
        return (softKeyDef == null) ? null : softKeyDef.findAction(action);
    }

    /**
     * Returns key data of a {@link Action#PRESS} action from the current
     * soft key definition.
     */
    public final KeyData getPressKeyData() {
        if (softKeyDef != null) {
            ActionDef action = softKeyDef.findAction(Action.PRESS);
            if (action != null) {
                // Only the first key data of the PRESS action is returned.
                return action.keyDatas[0];
            }
        }
        return null;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityHelper tmpSettings = AccessibilityHelper.getInstance(getContext());
        // Recomputed on every event; onInitializeAccessibilityNodeInfo reads the value left by the
        // most recent event initialization.
        needsAccessibilityHint = false;
        if (tmpSettings.isAccessibilityEnabled() && softKeyDef != null) {
            ActionDef actionDef = softKeyDef.findAction(Action.PRESS);
            KeyData keyData = actionDef != null ? actionDef.keyDatas[0] : null;
            // The hint applies when accessibility is on and the PRESS key code is not an extended
            // code.
            needsAccessibilityHint = keyData != null && !KeyCodes.isExtended(keyData.keyCode);
        }

        super.onInitializeAccessibilityEvent(event);
        // Reports the key under this fixed class name instead of the view's own class name.
        event.setClassName("com.android.inputmethod.keyboard.Key");
        // The long-press prompt replaces the description only when there was a non-empty
        // description to replace.
        if (needsAccessibilityHint && !TextUtils.isEmpty(event.getContentDescription())) {
            event.setContentDescription(getContext().getString(
                    R.string.spoken_description_needs_longpress));
        }

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            event.setEnabled(true);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (needsAccessibilityHint && !TextUtils.isEmpty(info.getContentDescription())) {
            info.setContentDescription(getContext().getString(
                    R.string.spoken_description_needs_longpress));
        }
        // The node is always reported as enabled, so disabled keys can still be explored.
        info.setEnabled(true);
    }

    /**
     * Updates clickability on hover enter and exit, and drops selection events as well as
     * focus events unless in accessibility mode.
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // On hover enter, clickability follows whether the definition has actions; on hover
            // exit it returns to the cached hasActions.
            setClickable(isPressable());
            setLongClickable(isPressable());
        }
        if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
            setClickable(hasActions);
            setLongClickable(hasActions);
        }
        // Selection events are always dropped; focus events are passed on only in accessibility
        // mode.
        if (eventType != AccessibilityEvent.TYPE_VIEW_SELECTED &&
                (accessibilityMode || eventType != AccessibilityEvent.TYPE_VIEW_FOCUSED)) {
            super.sendAccessibilityEvent(eventType);
        }
    }

    private final boolean isPressable() {
        return (softKeyDef == null) ? false : softKeyDef.hasActions();
    }

    /**
     * Non-pressable keys only announce accessibility focus changes instead of performing them.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        // Accessibility focus is first set and then cleared on the root view; a non-pressable key
        // then only announces focus and reports the action as handled, without taking real focus.
        if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
            getRootView().performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            getRootView().performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
            if (isPressable()) {
                return super.performAccessibilityAction(action, args);
            } else {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                return true;
            }
        } else if (action == AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
            // Clearing focus on a non-pressable key likewise only sends the cleared event.
            if (isPressable()) {
                return super.performAccessibilityAction(action, args);
            } else {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                return true;
            }
        } else {
            return super.performAccessibilityAction(action, args);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetachedFromWindow(this);
        }
    }

    public final void setScale(float scale) {
        // Recording the scale only flags a relayout; nothing is re-inflated until setSoftKeyDef
        // receives a different definition.
        if (scale == this.scale) {
            return;
        }
        this.scale = scale;
        needsRelayout = true;
    }
}
