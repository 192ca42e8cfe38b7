/*
 * Carries a config fetch request across a Parcel: a namespace, the time of the last fetch, a
 * DataHolder of config data and an app id. All are set once in the constructor and written by
 * writeToParcel as fields 1 to 5 in one header block.
 */
package com.google.android.gms.config.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import unnamed.ParcelWriter;
import unnamed.FetchConfigIpcRequestCreator;

public class FetchConfigIpcRequest implements SafeParcelable {
    public static final Parcelable.Creator CREATOR = new FetchConfigIpcRequestCreator();
    private final String appId;
    private final DataHolder configData;
    private final String namespace;
    private final long lastFetchTime;
    /**
     * versionCode is the only field not declared final; it is written first, as field 1, ahead of
     * the request values.
     */
    private int versionCode;

    public FetchConfigIpcRequest(int versionCode, String namespace, long lastFetchTime, DataHolder configData, String appId) {
        this.versionCode = versionCode;
        this.namespace = namespace;
        this.lastFetchTime = lastFetchTime;
        this.configData = configData;
        this.appId = appId;
    }

    public long getLastFetchTime() {
        return this.lastFetchTime;
    }

    public DataHolder getConfigData() {
        return this.configData;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getAppId() {
        return this.appId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 20293 is the id of the object header
        int headerStart = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeInt(dest, 1, this.versionCode);
        ParcelWriter.writeString(dest, 2, getNamespace(), false);
        ParcelWriter.writeLong(dest, 3, getLastFetchTime());
        // The DataHolder is written as a nested Parcelable, and the caller's parcel flags are
        // passed on so it is written under the same flags as this request.
        ParcelWriter.writeParcelable(dest, 4, getConfigData(), flags, false);
        ParcelWriter.writeString(dest, 5, getAppId(), false);
        ParcelWriter.finishHeader(dest, headerStart);
    }
}
