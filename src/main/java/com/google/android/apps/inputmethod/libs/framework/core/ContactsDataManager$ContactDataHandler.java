package com.google.android.apps.inputmethod.libs.framework.core;

/**
 * Receives records in order: beginProcess once, handleOneRecord per record, then endProcess.
 */
public interface ContactsDataManager$ContactDataHandler {
  public void beginProcess();
  public void handleOneRecord(String record);
  public void endProcess();
}
