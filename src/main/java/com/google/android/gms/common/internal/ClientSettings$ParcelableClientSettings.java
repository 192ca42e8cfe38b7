/*
 * Holds a parcelable set of client settings: an int code, a name, a list, an int value and a text.
 * The short constructor fixes the code at 3. Parceling is handed to ClientSettingsCreator. Getter
 * names do not match field names: a() returns value, a_2() returns name, a_3() returns the list,
 * b() returns code and b_2() returns text.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ClientSettingsCreator;

public final class ClientSettings$ParcelableClientSettings
  implements SafeParcelable
{
  /**
   * Parcelable convention requires a public static CREATOR field for this class.
   */
  public static final ClientSettingsCreator CREATOR = new ClientSettingsCreator();
  private final List a = new ArrayList();
  private final int a_2;
  private final String a_3;
  private final int b;
  private final String b_2;
  
  public ClientSettings$ParcelableClientSettings(int code, String name, List list, int value, String text)
  {
    this.a_2 = code;
    this.a_3 = name;
    // The caller's list is copied into this object's own list, so later changes by the caller do
    // not reach it.
    this.a.addAll(list);
    this.b = value;
    this.b_2 = text;
  }
  
  public ClientSettings$ParcelableClientSettings(String name, Collection collection, int value, String text)
  {
    this(3, name, new ArrayList(collection), value, text);
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  public int a()
  {
    return this.b;
  }
  
  public String a_2()
  {
    return this.a_3;
  }
  
  public List a_3()
  {
    // Returns a new list each call, so callers cannot change the stored one.
    return new ArrayList(this.a);
  }
  
  public int b()
  {
    return this.a_2;
  }
  
  public String b_2()
  {
    return this.b_2;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    ClientSettingsCreator.write(this, parcel);
  }
}
