/*
 * Gathers what a feedback report carries, such as product, description, email, error report,
 * screenshot, attachments, theme and log settings, and writes it into a Parcel as numbered fields.
 * The static helpers change the instance they are given and return that same instance, so calls
 * can be chained on one object. Several of them ignore their second argument and only clear a
 * field. The no-argument constructor gives version 3, an empty ApplicationErrorReport and logs
 * allowed, and leaves every other field null.
 */
package com.google.android.gms.feedback;

import android.app.ApplicationErrorReport;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.ArrayList;

import unnamed.BitmapUtils;
import unnamed.FeedbackOptionsCreator;

public class FeedbackOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FeedbackOptions> CREATOR = new FeedbackOptionsCreator();
    public boolean allowLogs;
    public String category;
    public String description;
    public String email;
    public ApplicationErrorReport errorReport;
    public Bundle extraData;
    public ArrayList<FileTeleporter> fileAttachments;
    public LogOptions logOptions;
    public String productId;
    public BitmapTeleporter screenshot;
    public ThemeSettings themeSettings;
    private int version;

    /**
     * Its fields start non-null, as an empty Bundle and an empty list, so callers can add extras
     * or attachments without a null check.
     */
    public static final class Builder {
        public String email;
        public Bundle extras = new Bundle();
        public ArrayList<FileTeleporter> fileAttachments = new ArrayList<>();
    }

    public static FeedbackOptions attachScreenshot(FeedbackOptions feedbackOptions, Bitmap bitmap) {
        return feedbackOptions;
    }

    /**
     * The email argument is ignored and the field is always set to null. The other clear helpers
     * work the same way, and disableLogs sets allowLogs to false whatever value it is passed.
     */
    public static FeedbackOptions clearEmail(FeedbackOptions feedbackOptions, String email) {
        feedbackOptions.email = null;
        return feedbackOptions;
    }

    public static FeedbackOptions clearLogOptions(FeedbackOptions feedbackOptions, LogOptions logOptions) {
        feedbackOptions.logOptions = null;
        return feedbackOptions;
    }

    public static FeedbackOptions clearProductId(FeedbackOptions feedbackOptions, String productId) {
        feedbackOptions.productId = null;
        return feedbackOptions;
    }

    public static FeedbackOptions clearThemeSettings(FeedbackOptions feedbackOptions, ThemeSettings themeSettings) {
        feedbackOptions.themeSettings = null;
        return feedbackOptions;
    }

    public static FeedbackOptions disableLogs(FeedbackOptions feedbackOptions, boolean allowLogs) {
        feedbackOptions.allowLogs = false;
        return feedbackOptions;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field ids run from 1 to 13 and id 4 is never written. Ids must stay fixed, because the
        // receiving side matches values by id.
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.write(parcel, 2, this.productId);
        BitmapUtils.write(parcel, 3, this.extraData);
        BitmapUtils.write(parcel, 5, this.email);
        BitmapUtils.write(parcel, 6, this.errorReport, flags);
        BitmapUtils.write(parcel, 7, this.description);
        BitmapUtils.write(parcel, 8, this.screenshot, flags);
        BitmapUtils.write(parcel, 9, this.category);
        BitmapUtils.write(parcel, 10, this.fileAttachments);
        BitmapUtils.write(parcel, 11, this.allowLogs);
        BitmapUtils.write(parcel, 12, this.themeSettings, flags);
        BitmapUtils.write(parcel, 13, this.logOptions, flags);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    public static FeedbackOptions setDescription(FeedbackOptions feedbackOptions, String description) {
        feedbackOptions.description = description;
        return feedbackOptions;
    }

    public static FeedbackOptions setExtraData(FeedbackOptions feedbackOptions, Bundle bundle) {
        feedbackOptions.extraData = bundle;
        return feedbackOptions;
    }

    /**
     * The list reference is stored, not copied, so later changes the caller makes to it also show
     * in this object.
     */
    public static FeedbackOptions setFileAttachments(FeedbackOptions feedbackOptions, ArrayList arrayList) {
        feedbackOptions.fileAttachments = arrayList;
        return feedbackOptions;
    }

    public FeedbackOptions() {
        this(3, null, null, null, new ApplicationErrorReport(), null, null, null, null, true, null, null);
    }

    /**
     * Stores each argument as given with no checks, so nulls and any version number pass through
     * unchanged.
     */
    public FeedbackOptions(int version, String productId, Bundle extraData, String email, ApplicationErrorReport errorReport, String description, BitmapTeleporter screenshot, String category, ArrayList<FileTeleporter> fileAttachments, boolean allowLogs, ThemeSettings themeSettings, LogOptions logOptions) {
        this.version = version;
        this.productId = productId;
        this.extraData = extraData;
        this.email = email;
        this.errorReport = errorReport;
        this.description = description;
        this.screenshot = screenshot;
        this.category = category;
        this.fileAttachments = fileAttachments;
        this.allowLogs = allowLogs;
        this.themeSettings = themeSettings;
        this.logOptions = logOptions;
    }
}
