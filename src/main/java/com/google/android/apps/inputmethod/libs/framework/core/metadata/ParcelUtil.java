/*
 * Static helpers write values to an Android Parcel and read them back using int-prefixed layouts.
 * Booleans are written as 0 or 1 and enums as ordinals, while arrays, sparse arrays and lists are
 * a count followed by their elements, with -1 standing for null. A Parcel holds no type tags, so
 * each read must come in the same order as its write and use the matching element creator. The
 * optional IParcelWriter lets a caller replace how each element is written.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.List;

/**
 * Utility class for writing objects into parcels.
 */
public final class ParcelUtil {
  /**
   * Writes a boolean.
   */
  public static void writeBoolean(Parcel out, boolean value) {
    out.writeInt(value ? 1 : 0);
  }

  /**
   * Reads a boolean.
   */
  public static boolean readBoolean(Parcel in) {
    // Any nonzero int reads as true, so only the 0 written for false reads back as false.
    return in.readInt() == 0 ? false : true;
  }

  /**
   * Writes an enum.
   */
  public static void writeEnum(Parcel out, Enum<?> value) {
    // -1 marks null. Any other value is the ordinal that readEnum uses as an index into its values
    // array, so that array must list the constants in declaration order, as values() does.
    out.writeInt((value == null) ? -1 : value.ordinal());
  }

  /**
   * Reads an enum.
   */
  public static Enum<?> readEnum(Parcel in, Enum<?>[] values) {
    int ord = in.readInt();
    return (ord == -1) ? null : values[ord];
  }

  /**
   * Writes a sparse array.
   */
  public static void writeSparseArray(
      Parcel out, SparseArray<?> array, int flags, IParcelWriter writer) {
    if (array == null) {
      out.writeInt(-1);
    } else {
      int size = array.size();
      out.writeInt(size);
      for (int i = 0; i < size; i++) {
        // Each entry is written as its key followed by its value, and the value goes through
        // writer, which this method requires.
        out.writeInt(array.keyAt(i));
        writer.writeToParcel(out, (Parcelable) array.valueAt(i), flags);
      }
    }
  }

  /**
   * Reads a sparse array.
   */
  public static SparseArray readSparseArray(Parcel in, Parcelable.Creator<?> creator) {
    // A -1 size gives null, and the loop then runs zero times because 0 < -1 is false. Otherwise
    // the entries are appended in the order they were written.
    int size = in.readInt();
    SparseArray<Parcelable> array =
        (size == -1) ? null : new SparseArray<Parcelable>(size);
    for (int i = 0; i < size; i++) {
      array.append(in.readInt(), (Parcelable) creator.createFromParcel(in));
    }
    return array;
  }

  /**
   * Writes an array of Parcelables.
   */
  public static void writeParcelableArray(
      Parcel out, Parcelable[] array, int flags, IParcelWriter writer) {
    if (array == null) {
      out.writeInt(-1);
    } else {
      out.writeInt(array.length);
      for (Parcelable p : array) {
        // With a null writer, each element falls back to its own writeToParcel.
        if (writer != null) {
          writer.writeToParcel(out, p, flags);
        } else {
          p.writeToParcel(out, flags);
        }
      }
    }
  }

  /**
   * Reads an array of Parcelables.
   */
  public static Parcelable[] readParcelableArray(Parcel in, Parcelable.Creator<?> creator) {
    int length = in.readInt();
    Parcelable[] result =
        (length == -1) ? null : (Parcelable[]) creator.newArray(length);
    for (int i = 0; i < length; i++) {
      result[i] = (Parcelable) creator.createFromParcel(in);
    }
    return result;
  }

  /**
   * Writes a list of Parcelables.
   */
  public static void writeList(Parcel out, List<? extends Parcelable> list,
      int flags) {
    if (list == null) {
      out.writeInt(-1);
    } else {
      out.writeInt(list.size());
      for (Parcelable p : list) {
        p.writeToParcel(out, flags);
      }
    }
  }

  /**
   * A generic Parcelable writer interface.
   */
  public static interface IParcelWriter {
    /**
     * Writes a Parcelable to a Parcel.
     */
    public void writeToParcel(Parcel out, Parcelable value, int flags);
  }
}
