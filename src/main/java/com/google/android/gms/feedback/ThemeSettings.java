/*
 * Holds the theme that FeedbackOptions carries, a primary and an accent color, and writes them
 * with a version into a Parcel as fields 1 to 3. CREATOR rebuilds it on the other side.
 */
package com.google.android.gms.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.BitmapUtils;
import unnamed.ThemeSettingsCreator;

public class ThemeSettings extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ThemeSettings> CREATOR = new ThemeSettingsCreator();
    private int accentColor;
    private int primaryColor;
    private int version;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.writeInt(parcel, 2, this.primaryColor);
        BitmapUtils.writeInt(parcel, 3, this.accentColor);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    /**
     * Defaults to version 1 with both colors set to 0, so callers who need real colors use the
     * three-argument constructor.
     */
    public ThemeSettings() {
        this(1, 0, 0);
    }

    public ThemeSettings(int version, int primaryColor, int accentColor) {
        this.version = version;
        this.primaryColor = primaryColor;
        this.accentColor = accentColor;
    }
}
