package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.ISoftKeyViewsHolder;

/**
 * Represents a page which can be used to display a list of soft key views.
 */
public interface SoftKeyViewsPage extends ISoftKeyViewsHolder {

  /**
   * Gets maximum number of softkeys this page can have.
   */
  int getMaxItemCountPerPage();

  /**
   * Evaluates and returns estimated page count.
   */
  int estimatePageCount(SoftKeyDef[] softkeyDefs);

  /**
   * Registers a callback to be executed when the page is ready to report its page count.
   */
  void setPageCountCallback(Runnable runnable);

  /**
   * Registers a callback to be executed when the page is ready for new soft key defs.
   */
  void setSoftKeyDefsCallback(Runnable runnable);

  /**
   * Evaluates and returns the number of softkeyDefs start from position startPos in the input
   * array that fit into this page.
   */
  int estimateSoftKeyConsumedInPage(SoftKeyDef[] softkeyDefs, int startPos);

  /**
   * Sets {@link SoftKeyDef}s to this softlist keyboard page.
   *
   * @param softkeyDefs softkeydefs to be applied on this softlist keyboard page
   * @param startPos start position to read from input softkeydefs
   * @return the number of elements have been consumed or -1 if the page is not ready
   */
  int setSoftKeyDefs(SoftKeyDef[] softkeyDefs, int startPos);

  /**
   * Sets softkey def at specific index.
   *
   * @param number The number of the specified softkeyView.
   * @param softKeyDef The targeted softKeyDef
   * @return Whether the softKeyDef has been successfully set to the specified softKeyView.
   */
  boolean setSoftKeyDef(int number, SoftKeyDef softKeyDef);
}
