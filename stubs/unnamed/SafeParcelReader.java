package unnamed;

import android.os.Parcel;

/**
 * Stand-in for Play services' SafeParcel reader: walks the fields of one object as the SafeParcel
 * writer in {@link BitmapUtils} writes it (an object header, then each field as its number, its
 * length in bytes and its value). A field the caller does not read is skipped.
 */
public final class SafeParcelReader {
  private final Parcel parcel;
  private final int end;
  private int fieldEnd;

  /** Reads the object's header; the parcel must be at its start. */
  public SafeParcelReader(Parcel parcel) {
    this.parcel = parcel;
    // The magic number is read and not checked, whereas Play services' SafeParcelReader throws
    // when the header does not match.
    parcel.readInt(); // the header's magic number
    int length = parcel.readInt();
    fieldEnd = parcel.dataPosition();
    end = fieldEnd + length;
  }

  /** Moves to the next field's value; returns the field's number, or 0 at the object's end. */
  public int nextField() {
    parcel.setDataPosition(fieldEnd);
    if (fieldEnd >= end) {
      return 0;
    }
    int field = parcel.readInt();
    int length = parcel.readInt();
    fieldEnd = parcel.dataPosition() + length;
    return field;
  }
}
