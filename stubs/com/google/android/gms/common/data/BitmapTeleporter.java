package com.google.android.gms.common.data;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Stand-in for Play services' screenshot carrier of a feedback report. The app only names it
 * (FeedbackOptions.screenshot): it attaches no screenshot, so none is ever made.
 */
public abstract class BitmapTeleporter extends AbstractSafeParcelable {}
