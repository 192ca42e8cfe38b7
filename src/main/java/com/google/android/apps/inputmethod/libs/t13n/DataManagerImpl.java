/*
 * Reads a data file whole into a byte array and passes it, with its language code and key, to the
 * native data manager held as a handle.
 */
package com.google.android.apps.inputmethod.libs.t13n;

import android.content.res.AssetFileDescriptor;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Java wrapper for the native data manager.
 */
public class DataManagerImpl implements DataManager {

  // The native data manager object.
  private final long mNativeDataManager;

  private static native void nativeEnrollData(long dataManager, String languageCode,
      String dataKey, byte[] data);

  public DataManagerImpl(long dataManager) {
    mNativeDataManager = dataManager;
  }

  /**
   * The descriptor is read whole, so a raw resource must be stored uncompressed.
   */
  @Override
  public void enrollData(String languageCode, String dataKey, AssetFileDescriptor data) {
    // The array is sized from the descriptor's declared length; readFully throws if the stream
    // ends sooner, and that error is rethrown unchecked with the key in its message.
    byte[] bytes = new byte[(int) data.getLength()];
    try (DataInputStream in = new DataInputStream(data.createInputStream())) {
      in.readFully(bytes);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read " + dataKey, e);
    }
    // Reached only after a complete read, so native code always gets the full file.
    nativeEnrollData(mNativeDataManager, languageCode, dataKey, bytes);
  }
}
