/*
 * Checkbox preference that asks for confirmation before it becomes checked. Constructors that
 * receive attributes read the standard dialogTitle and dialogMessage attributes.
 * callChangeListener lets unchecking through, but when checking with both texts present it shows a
 * confirm dialog, hands it this preference, and rejects the change for now. The context-only
 * constructor reads no attributes, so that instance shows a dialog only if both public fields are
 * set afterwards.
 */
package com.google.android.apps.inputmethod.libs.framework.preference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import unnamed.BitmapUtils;

/**
 * This is a {@link AutoSyncedCheckBoxPreference} with a confirm dialog which pops out before
 * checked.
 */
public class CheckBoxPreferenceWithConfirmDialog extends AutoSyncedCheckBoxPreference
{
	/**
	 * Each array holds a single attribute, so getText(0) reads exactly that attribute.
	 */
	private static int[] titleAttrs = { android.R.attr.dialogTitle };
	private static int[] messageAttrs = { android.R.attr.dialogMessage };
	public CharSequence dialogTitle;
	public CharSequence dialogMessage;

	public CheckBoxPreferenceWithConfirmDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		readDialogAttributes(context, attrs);
	}

	public CheckBoxPreferenceWithConfirmDialog(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		readDialogAttributes(context, attrs);
	}

	public CheckBoxPreferenceWithConfirmDialog(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readDialogAttributes(context, attrs);
	}

	public CheckBoxPreferenceWithConfirmDialog(Context context)
	{
		super(context);
	}

	/**
	 * Reads dialog title and dialog message from attributes.
	 */
	private final void readDialogAttributes(Context context, AttributeSet attrs)
	{
		TypedArray titleA = context.obtainStyledAttributes(attrs, titleAttrs);
		dialogTitle = titleA.getText(0);
		// Each TypedArray is recycled right after its one value is read.
		titleA.recycle();

		TypedArray messageA = context.obtainStyledAttributes(attrs, messageAttrs);
		dialogMessage = messageA.getText(0);
		messageA.recycle();
	}

	@Override
	protected boolean callChangeListener(Object newValue)
	{
		// A veto from the superclass or its listener wins before any dialog logic runs.
		if (!super.callChangeListener(newValue))
		{
			return false;
		}
		// Without both a title and a message there is nothing to confirm, so the change goes
		// through directly.
		if (TextUtils.isEmpty(dialogTitle) || TextUtils.isEmpty(dialogMessage))
		{
			return true;
		}
		if ((Boolean) newValue)
		{
			BitmapUtils.showConfirmDialog(getContext(), dialogTitle, dialogMessage, this);
			// Returning false keeps the box unchecked for now; the dialog helper receives this
			// preference.
			return false;
		} else
		{
			return true;
		}
	}
}
