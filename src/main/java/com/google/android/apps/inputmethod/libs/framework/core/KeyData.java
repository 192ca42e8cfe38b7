package com.google.android.apps.inputmethod.libs.framework.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ParcelUtil;

import unnamed.KeyAction;
import unnamed.KeyType;
import unnamed.KeyDataCreator;

/**
 * Holds key event data.
 */
public class KeyData implements Parcelable {
    public final int keyCode;
    public final KeyAction keyType;
    public final KeyType category;
    public final Object payload;

    public KeyData(int keyCode, KeyAction keyType, KeyType category, Object payload) {
        this.keyCode = keyCode;
        this.keyType = keyType;
        this.category = category;
        this.payload = payload;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyData)) {
            return false;
        }
        KeyData another = (KeyData) obj;
        // keyType and category are compared by identity, so they must be singleton-like values
        // such as enum constants.
        return keyCode == another.keyCode && keyType == another.keyType
                && category == another.category
                && (payload == null ? another.payload == null : payload.equals(another.payload));
    }

    @Override
    public int hashCode() {
        // Null parts hash as empty strings; equal objects give equal strings, so this agrees with
        // equals.
        String keyTypeStr = keyType == null ? "" : keyType.toString();
        String payloadStr = payload == null ? "" : payload.toString();
        String categoryStr = category == null ? "" : category.toString();
        // The parts are joined with no separator, so keyCode 1 with payload "2" and keyCode 12
        // with empty payload can collide; that only costs speed.
        return String.valueOf(keyCode + keyTypeStr + payloadStr + categoryStr).hashCode();
    }

    // ************* Parcelable **************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(keyCode);
        ParcelUtil.a(parcel, keyType);
        ParcelUtil.a(parcel, category);
        // Only CharSequence payloads survive parceling, as Strings; any other payload is written
        // as null, so a round trip can change equality.
        String payloadStr = payload instanceof CharSequence ? payload.toString() : null;
        parcel.writeString(payloadStr);
    }

    public static final Parcelable.Creator<KeyData> CREATOR =
            new KeyDataCreator();
}
