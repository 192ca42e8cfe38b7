package com.google.android.apps.inputmethod.hindi.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content authority the keyboard's sync (SyncService) runs under: the system syncs an
 * authority only through a provider that holds it. The sync keeps its data in the dictionaries,
 * so the provider has no content.
 */
public class SyncProvider extends ContentProvider {
  @Override
  public boolean onCreate() {
    // Returning true tells the system the provider started successfully; it has nothing to load.
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
