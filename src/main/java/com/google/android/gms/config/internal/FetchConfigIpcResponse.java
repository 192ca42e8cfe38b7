/*
 * Holds the reply to a config fetch made over IPC: a version, a status code, a DataHolder with the
 * returned data and a timestamp. These are written into a Parcel as fields 1 to 4 and rebuilt on
 * the other side through CREATOR.
 */
package com.google.android.gms.config.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.BitmapUtils;
import unnamed.FetchConfigIpcResponseCreator;

public class FetchConfigIpcResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FetchConfigIpcResponse> CREATOR = new FetchConfigIpcResponseCreator();
    private int version;
    private int status;
    private DataHolder dataHolder;
    private long timestamp;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = BitmapUtils.beginObjectHeader(parcel, 20293);
        BitmapUtils.writeInt(parcel, 1, this.version);
        BitmapUtils.writeInt(parcel, 2, this.status);
        BitmapUtils.write(parcel, 3, this.dataHolder, i);
        // The long timestamp goes through the write overload for long values, while version and
        // status use writeInt.
        BitmapUtils.write(parcel, 4, this.timestamp);
        BitmapUtils.finishObjectHeader(parcel, beginObjectHeader);
    }

    public FetchConfigIpcResponse(int i, int i2, DataHolder dataHolder, long j) {
        this.version = i;
        this.status = i2;
        this.dataHolder = dataHolder;
        this.timestamp = j;
    }
}
