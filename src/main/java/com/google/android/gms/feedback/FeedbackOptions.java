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
     * The builder starts with an empty bundle and attachment list so callers can add to them
     * without null checks.
     */
    public static final class Builder {
        public String email;
        public Bundle extras = new Bundle();
        public ArrayList<FileTeleporter> fileAttachments = new ArrayList<>();
    }

    /**
     * The bitmap is not used; the options come back unchanged and no screenshot is set.
     */
    public static FeedbackOptions attachScreenshot(FeedbackOptions feedbackOptions, Bitmap bitmap) {
        return feedbackOptions;
    }

    /**
     * Each clear or disable helper ignores its second argument and always sets the field to null
     * or false, returning the same instance so calls can be chained.
     */
    public static FeedbackOptions clearEmail(FeedbackOptions feedbackOptions, String str) {
        feedbackOptions.email = null;
        return feedbackOptions;
    }

    public static FeedbackOptions clearLogOptions(FeedbackOptions feedbackOptions, LogOptions logOptions) {
        feedbackOptions.logOptions = null;
        return feedbackOptions;
    }

    public static FeedbackOptions clearProductId(FeedbackOptions feedbackOptions, String str) {
        feedbackOptions.productId = null;
        return feedbackOptions;
    }

    public static FeedbackOptions clearThemeSettings(FeedbackOptions feedbackOptions, ThemeSettings themeSettings) {
        feedbackOptions.themeSettings = null;
        return feedbackOptions;
    }

    public static FeedbackOptions disableLogs(FeedbackOptions feedbackOptions, boolean z) {
        feedbackOptions.allowLogs = false;
        return feedbackOptions;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field number 4 is skipped, so numbers 1 to 13 are not contiguous; new fields must not
        // take 4 or any number already listed, since readers match by number.
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.write(parcel, 2, this.productId);
        BitmapUtils.write(parcel, 3, this.extraData);
        BitmapUtils.write(parcel, 5, this.email);
        BitmapUtils.write(parcel, 6, this.errorReport, i);
        BitmapUtils.write(parcel, 7, this.description);
        BitmapUtils.write(parcel, 8, this.screenshot, i);
        BitmapUtils.write(parcel, 9, this.category);
        BitmapUtils.write(parcel, 10, this.fileAttachments);
        BitmapUtils.write(parcel, 11, this.allowLogs);
        BitmapUtils.write(parcel, 12, this.themeSettings, i);
        BitmapUtils.write(parcel, 13, this.logOptions, i);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    public static FeedbackOptions setDescription(FeedbackOptions feedbackOptions, String str) {
        feedbackOptions.description = str;
        return feedbackOptions;
    }

    public static FeedbackOptions setExtraData(FeedbackOptions feedbackOptions, Bundle bundle) {
        feedbackOptions.extraData = bundle;
        return feedbackOptions;
    }

    /**
     * The list is stored by reference, not copied, so later changes by the caller show up when the
     * options are written.
     */
    public static FeedbackOptions setFileAttachments(FeedbackOptions feedbackOptions, ArrayList arrayList) {
        feedbackOptions.fileAttachments = arrayList;
        return feedbackOptions;
    }

    /**
     * Defaults use version 3, an empty error report rather than null, and logs allowed; every
     * other field starts as null.
     */
    public FeedbackOptions() {
        this(3, null, null, null, new ApplicationErrorReport(), null, null, null, null, true, null, null);
    }

    public FeedbackOptions(int i, String str, Bundle bundle, String str2, ApplicationErrorReport applicationErrorReport, String str3, BitmapTeleporter bitmapTeleporter, String str4, ArrayList<FileTeleporter> arrayList, boolean z, ThemeSettings themeSettings, LogOptions logOptions) {
        this.version = i;
        this.productId = str;
        this.extraData = bundle;
        this.email = str2;
        this.errorReport = applicationErrorReport;
        this.description = str3;
        this.screenshot = bitmapTeleporter;
        this.category = str4;
        this.fileAttachments = arrayList;
        this.allowLogs = z;
        this.themeSettings = themeSettings;
        this.logOptions = logOptions;
    }
}
