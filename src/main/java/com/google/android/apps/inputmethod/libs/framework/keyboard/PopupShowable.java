package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef$KeyDataBundle;

import java.util.List;

/**
 * A popup that takes over a touch on a soft key. handle maps a pointer position to the key data at
 * that point.
 */
public abstract interface PopupShowable {

  public abstract ActionDef$KeyDataBundle init(View softKeyView, View parentView, float offsetX, float offsetY, Action action, List list, int[] parentLocation, boolean forSliding);

  public abstract ActionDef$KeyDataBundle handle(float x, float y);

  public abstract void reset();

  public abstract boolean acceptMotionEvent();
}
