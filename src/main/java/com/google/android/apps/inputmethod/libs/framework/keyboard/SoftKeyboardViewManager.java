/*
 * Keeps one inflated SoftKeyboardView per layout id for each Context and records which IKeyboard
 * currently holds each view. get returns the instance for a context from a shared container.
 * requestKeyboardView inflates a layout only on first use and otherwise hands the cached view to
 * the new keyboard, telling the previous holder to discard it. discardAllKeyboardViews notifies
 * every holder, closes every view and empties both maps.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboard;
import com.google.android.apps.inputmethod.libs.framework.core.KeyBasedInstanceContainer;
import unnamed.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

public class SoftKeyboardViewManager
{
  private static final KeyBasedInstanceContainer INSTANCES = new KeyBasedInstanceContainer(new SoftKeyboardViewManagerFactory());
  private final Context context;
  /**
   * Holder of each view, weakly keyed; the strong references to the views live in viewsByLayout.
   */
  private final WeakHashMap<SoftKeyboardView, IKeyboard> keyboardByView = new WeakHashMap();
  private final HashMap<Integer, SoftKeyboardView> viewsByLayout = Maps.newHashMap();

  SoftKeyboardViewManager(Context context)
  {
    this.context = context;
  }

  public static SoftKeyboardViewManager get(Context context)
  {
    return (SoftKeyboardViewManager)INSTANCES.get(context);
  }

  public void discardAllKeyboardViews()
  {
    Iterator<SoftKeyboardView> iterator = this.viewsByLayout.values().iterator();
    while (iterator.hasNext())
    {
      SoftKeyboardView view = (SoftKeyboardView)iterator.next();
      IKeyboard keyboard = (IKeyboard)this.keyboardByView.get(view);
      if (keyboard != null)
        keyboard.discardKeyboardView();
      // Each cached view is closed, whether or not a keyboard holds it.
      view.close();
    }
    this.viewsByLayout.clear();
    this.keyboardByView.clear();
  }

  public SoftKeyboardView requestKeyboardView(IKeyboard keyboard, int layoutId)
  {
    SoftKeyboardView view = (SoftKeyboardView)this.viewsByLayout.get(Integer.valueOf(layoutId));
    if (view == null)
    {
      view = (SoftKeyboardView)View.inflate(this.context, layoutId, null);
      this.viewsByLayout.put(Integer.valueOf(layoutId), view);
    }
    else
    {
      // A reused view is taken away from the keyboard that held it before.
      IKeyboard previousKeyboard = (IKeyboard)this.keyboardByView.get(view);
      // A keyboard asking again for a view it already holds is not told to discard it.
      if ((previousKeyboard != keyboard) && (previousKeyboard != null))
        previousKeyboard.discardKeyboardView();
    }
    this.keyboardByView.put(view, keyboard);
    return view;
  }
}
