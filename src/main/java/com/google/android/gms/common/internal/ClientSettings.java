/*
 * Wraps a parcelable settings object built from the given values and exposes only its list.
 */
package com.google.android.gms.common.internal;

import java.util.Collection;
import java.util.List;

public final class ClientSettings
{
  private final ClientSettings$ParcelableClientSettings a;
  
  public ClientSettings(String name, Collection collection, int value, String text)
  {
    this.a = new ClientSettings$ParcelableClientSettings(name, collection, value, text);
  }
  
  public List a()
  {
    // Each call returns a fresh copy of that list.
    return this.a.a_3();
  }
}
