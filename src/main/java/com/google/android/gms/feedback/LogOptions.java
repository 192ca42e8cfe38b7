/*
 * Holds the log settings that FeedbackOptions carries: a package name and whether system logs are
 * included. It writes them into a Parcel as fields 2 and 3 after the version in field 1, and
 * CREATOR rebuilds it on the receiving side.
 */
package com.google.android.gms.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.BitmapUtils;
import unnamed.LogOptionsCreator;

public class LogOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LogOptions> CREATOR = new LogOptionsCreator();
    private boolean includeSystemLogs;
    private String package_name;
    private int version;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.write(parcel, 2, this.package_name);
        BitmapUtils.write(parcel, 3, this.includeSystemLogs);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * The packageName argument is stored in the package_name field, which writeToParcel sends as
     * field 2.
     */
    public LogOptions(int version, String packageName, boolean includeSystemLogs) {
        this.version = version;
        this.package_name = packageName;
        this.includeSystemLogs = includeSystemLogs;
    }
}
