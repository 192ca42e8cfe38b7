/*
 * Base for classes that read a content provider's table. A subclass names the URI and columns, and
 * process queries them, converts each row to Integers and Strings, and streams the rows to the
 * handler given at construction. The handler sees begin, then the rows, then end, or cancel if
 * reading fails. process runs synchronously on the calling thread.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Reads the rows of a content provider's table and hands them, one by one, to a handler. */
public abstract class AbstractContentDataManager {

  /** Takes the rows: beginProcess, handleOneRecord for each row, then endProcess or cancelProcess. */
  public interface ContentDataHandler {
    void beginProcess();

    void handleOneRecord(Object[] row);

    void endProcess();

    void cancelProcess();
  }

  protected final Context context;
  private final ContentDataHandler handler;

  protected AbstractContentDataManager(Context context, ContentDataHandler handler) {
    this.context = context;
    this.handler = handler;
  }

  protected abstract Uri getContentUri();

  /** The columns read; a row holds each as an Integer or a String. */
  protected abstract String[] getProjection();

  /**
   * Reads the table now and returns the number of rows handed on; a read that fails midway
   * cancels the handler's process and counts none.
   */
  public int process() {
    Cursor cursor =
        context.getContentResolver().query(getContentUri(), getProjection(), null, null, null);
    // A null cursor returns 0 without calling the handler at all.
    if (cursor == null) {
      return 0;
    }
    handler.beginProcess();
    try {
      int count = 0;
      for (; cursor.moveToNext(); count++) {
        Object[] row = new Object[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
          // Integer fields become Integer; every other type is read with getString, so a NULL
          // field gives null.
          row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER
              ? (Object) cursor.getInt(i) : cursor.getString(i);
        }
        handler.handleOneRecord(row);
      }
      handler.endProcess();
      return count;
    } catch (RuntimeException e) {
      handler.cancelProcess();
      return 0;
    } finally {
      // The cursor is closed on every path, including a cancelled read.
      cursor.close();
    }
  }
}
