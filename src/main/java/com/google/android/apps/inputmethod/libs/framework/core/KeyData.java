/*
 * Holds one key event: its code, whether the keyboard decodes or commits it, and an optional
 * payload, all in final fields. Value equality lets equal instances be shared through an intern
 * pool. The class writes itself to a Parcel, and its CREATOR rebuilds instances from one.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ParcelUtil;

import unnamed.InternPool;
import unnamed.KeyDataCreator;

/**
 * Holds key event data.
 */
public class KeyData implements Parcelable {
    /** What the keyboard does with a key's data. */
    public enum Intention {
        DECODE,
        COMMIT,
    }

    public final int keyCode;
    public final Intention intention;
    public final Object data;

    public KeyData(int keyCode, Intention intention, Object data) {
        this.keyCode = keyCode;
        this.intention = intention;
        this.data = data;
    }

    /** Returns the one instance equal to this that interned definitions share. */
    public KeyData intern() {
        return InternPool.of(KeyData.class).intern(this);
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
        // The intention is compared by identity, as enum constants are.
        return keyCode == another.keyCode && intention == another.intention
                && (data == null ? another.data == null : data.equals(another.data));
    }

    @Override
    public int hashCode() {
        // Hashes the joined text of code, payload and intention, so code 29 with payload "a" and
        // COMMIT hashes the string "29aCOMMIT"; a null payload or intention adds an empty string.
        String payloadStr = data == null ? "" : data.toString();
        String categoryStr = intention == null ? "" : intention.toString();
        return String.valueOf(keyCode + payloadStr + categoryStr).hashCode();
    }

    // ************* Parcelable **************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(keyCode);
        ParcelUtil.writeEnum(parcel, intention);
        // Only a CharSequence payload is parcelled, as its string form; any other payload, or
        // null, is written as a null string.
        String payloadStr = data instanceof CharSequence ? data.toString() : null;
        parcel.writeString(payloadStr);
    }

    public static final Parcelable.Creator<KeyData> CREATOR =
            new KeyDataCreator();
}
