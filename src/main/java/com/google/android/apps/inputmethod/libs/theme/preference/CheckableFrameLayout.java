/*
 * A frame layout that keeps a checked flag and exposes it two ways: as the state_checked drawable
 * state, so state-based backgrounds can react to it, and through accessibility events and node
 * info. setChecked and toggle change the flag, and only a real change calls refreshDrawableState,
 * which leads back to onCreateDrawableState.
 */
package com.google.android.apps.inputmethod.libs.theme.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {
	
	/**
	 * Single-entry state set that is merged into the drawable state while checked.
	 */
	private static final int[] checkedStateSet = new int[] { android.R.attr.state_checked };
    boolean checked;
    
    public CheckableFrameLayout(Context context){
    	super(context);
    	this.checked = false;
    }
    public CheckableFrameLayout(Context context, AttributeSet attrs){
    	super(context, attrs);
    	this.checked = false;
    }
    @Override
    protected final int[] onCreateDrawableState(final int extraSpace) {
        // Reserves one extra slot so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.checked) {
            mergeDrawableStates(drawableState, CheckableFrameLayout.checkedStateSet);
        }
        return drawableState;
    }
    @Override
    public final void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setChecked(this.checked);
    }
    @Override
    public final void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Always reported as checkable, even when unchecked, so the checked value below is
        // meaningful to accessibility services.
        info.setCheckable(true);
        info.setChecked(this.checked);
    }
    @Override
    public final void setChecked(final boolean checked) {
        // Equal values are skipped to avoid a redundant drawable refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }
    @Override
    public final void toggle() {
        this.setChecked(!this.checked);
    }
    @Override
    public final boolean isChecked(){
    	return this.checked;
    }
}
