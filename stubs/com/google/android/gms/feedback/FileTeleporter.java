package com.google.android.gms.feedback;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Stand-in for Play services' file-attachment carrier of a feedback report. The app only names it
 * (FeedbackOptions.fileAttachments, always an empty list): no attachment is ever made.
 */
public abstract class FileTeleporter extends AbstractSafeParcelable {}
