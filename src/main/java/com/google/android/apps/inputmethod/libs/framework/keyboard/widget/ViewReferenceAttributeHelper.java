/*
 * Reads a view resource ID from an XML attribute once, then on the first getView() call resolves
 * it by searching the anchor view's ancestors and caches the result; setView replaces the cached
 * view directly.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * Helps to lazily resolve view references defined as resource IDs.
 */
public class ViewReferenceAttributeHelper {
  private int viewResourceId;
  private View view;
  private View anchorView;

  public ViewReferenceAttributeHelper(Context context, AttributeSet attrs, View anchorView,
      String xmlNameSpace, String attrName) {
    this.anchorView = anchorView;
    // An absent attribute gives 0, so getView returns null unless setView supplied a view.
    viewResourceId = attrs.getAttributeResourceValue(xmlNameSpace, attrName, 0);
  }

  public View getView() {
    if (view == null && viewResourceId != 0) {
      // Clear the ID so the lookup is done only once.
      view = findAncestorView(viewResourceId);
      viewResourceId = 0;
    }
    return view;
  }

  public void setView(View view) {
    this.view = view;
  }

  private View findAncestorView(int id) {
    View result = null;
    ViewParent parent = anchorView.getParent();
    // Each ancestor searches its whole subtree, so the nearest ancestor holding the ID wins.
    while (parent != null && parent instanceof View) {
      result = ((View) parent).findViewById(id);
      if (result != null) {
        break;
      }
      parent = parent.getParent();
    }
    return result;
  }
}
