/*
 * Holds a library's license as an immutable name, size, rank and text that can be written to a
 * Parcel and sorted by name without regard to case. writeToParcel and the Parcel constructor must
 * keep the same field order: name, size, rank, text.
 */
package com.google.android.libraries.social.licenses;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LicenseCreator;

/**
 * The license of a library.
 */
public final class License implements Parcelable, Comparable<License> {
  public static final Parcelable.Creator<License> CREATOR = new LicenseCreator();

  private final String name;
  private final long size;
  private final int rank;
  private final String text;

  /**
   * Delegates to compareIgnoringCase, so two licenses whose names differ only in case compare as
   * equal; both names must be non-null.
   */
  public int compareTo(License asl) {
    return compareIgnoringCase(asl);
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeLong(size);
    dest.writeInt(rank);
    dest.writeString(text);
  }

  /**
   * Compare with another license, ignoring case of names.
   */
  public int compareIgnoringCase(License asl) {
    return name.compareToIgnoreCase(asl.getName());
  }

  public String toString() {
    return getName();
  }

  public License(String name, long size, int rank, String text) {
    this.name = name;
    this.size = size;
    this.rank = rank;
    this.text = text;
  }

  /**
   * Reads the fields back in the order writeToParcel wrote them.
   */
  public License(Parcel in) {
    this.name = in.readString();
    this.size = in.readLong();
    this.rank = in.readInt();
    this.text = in.readString();
  }

  String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }

  public int getRank() {
    return rank;
  }

  public String getText() {
    return text;
  }
}
