/*
 * Callback told the id of a sub-category when it changes.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

public interface PageableSubCategorySoftKeyListHolderView$OnSubCategoryChangedListener {

  void subCategoryChanged(long subCatrgoryId);

}
