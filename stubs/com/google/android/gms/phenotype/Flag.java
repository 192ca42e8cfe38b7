package com.google.android.gms.phenotype;

/**
 * Stand-in for Play services' Phenotype flag: a named value of one of five types, {@link #flagValueType}
 * (1 long, 2 boolean, 3 double, 4 string, 5 bytes), read by the accessor of that type.
 */
public final class Flag {
  public final String name;
  public final int flagValueType;
  private final long longValue;
  private final boolean booleanValue;
  private final double doubleValue;
  private final String stringValue;
  private final byte[] bytesValue;

  private Flag(String name, int type, long l, boolean b, double d, String s, byte[] bytes) {
    this.name = name;
    this.flagValueType = type;
    this.longValue = l;
    this.booleanValue = b;
    this.doubleValue = d;
    this.stringValue = s;
    this.bytesValue = bytes;
  }

  public Flag(String name, long value) {
    this(name, 1, value, false, 0, null, null);
  }

  public Flag(String name, boolean value) {
    this(name, 2, 0, value, 0, null, null);
  }

  public Flag(String name, double value) {
    this(name, 3, 0, false, value, null, null);
  }

  public Flag(String name, String value) {
    this(name, 4, 0, false, 0, value, null);
  }

  public Flag(String name, byte[] value) {
    this(name, 5, 0, false, 0, null, value);
  }

  /**
   * Each getter returns its field even when flagValueType names another type, giving 0, false or
   * null, in this stub, unlike Play services, whose Flag throws IllegalArgumentException then.
   */
  public long getLong() {
    return longValue;
  }

  public boolean getBoolean() {
    return booleanValue;
  }

  public double getDouble() {
    return doubleValue;
  }

  public String getString() {
    return stringValue;
  }

  public byte[] getBytesValue() {
    return bytesValue;
  }

  @Override
  public String toString() {
    switch (flagValueType) {
      case 1: return name + "=" + longValue;
      case 2: return name + "=" + booleanValue;
      case 3: return name + "=" + doubleValue;
      case 4: return name + "=" + stringValue;
      default: return name + "=" + bytesValue.length + " bytes";
    }
  }
}
