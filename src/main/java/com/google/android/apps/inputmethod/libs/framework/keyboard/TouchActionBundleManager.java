/*
 * Owns the TouchActionBundles of one SoftKeyboardView in three places: bundles for current
 * pointers, bundles kept only to show a popup, and a five-slot cache of idle bundles. obtainBundle
 * reuses a cached bundle or makes one and marks it active. updatePopups moves active bundles with
 * a shown popup to the popup list and recycles the rest, leaving no active bundles. recycleBundle
 * hides the popup, resets the bundle and caches it if a slot is free. After destroy the view is
 * gone and obtainBundle returns null.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public final class TouchActionBundleManager
{
  private final ArrayList<TouchActionBundle> activeBundles = new ArrayList();
  /**
   * When all five slots are full, a recycled bundle is not kept.
   */
  private final TouchActionBundle[] cachedBundles = new TouchActionBundle[5];
  private final ArrayList<TouchActionBundle> popupBundles = new ArrayList();
  private SoftKeyboardView view;

  TouchActionBundleManager(SoftKeyboardView keyboardView)
  {
    this.view = keyboardView;
  }

  TouchActionBundle obtainBundle(MotionEvent event, int pointerIndex)
  {
    TouchActionBundle bundle = null;
    // Null after destroy.
    if (this.view == null)
      return bundle;
    // Reuse a cached bundle when one is available.
    for (int i = 0; i < 5; i++)
    {
      // The first filled slot from index 0 is taken and emptied.
      bundle = this.cachedBundles[i];
      if (bundle != null)
      {
        this.cachedBundles[i] = null;
        bundle.start(event, pointerIndex);
        break;
      }
    }
    if (bundle == null)
      bundle = new TouchActionBundle(this.view).start(event, pointerIndex);
    this.activeBundles.add(bundle);
    return bundle;
  }

  TouchActionBundle findBundleByPointerId(int pointerId)
  {
    Iterator<TouchActionBundle> iterator = this.activeBundles.iterator();
    while (iterator.hasNext())
    {
      TouchActionBundle bundle = (TouchActionBundle)iterator.next();
      if (bundle.getPointerId() == pointerId)
        return bundle;
    }
    return null;
  }

  TouchActionBundle findBundleForEvent(MotionEvent event)
  {
    // With one pointer, that pointer's bundle or null is returned.
    if (event.getPointerCount() == 1)
      return findBundleByPointerId(event.getPointerId(0));
    // With several pointers, pick the one that moved farthest from its down position.
    TouchActionBundle result = null;
    float maxDistance = 0.0F;
    for (int i = 0; i < event.getPointerCount(); i++)
    {
      TouchActionBundle bundle = findBundleByPointerId(event.getPointerId(i));
      if (bundle != null)
      {
        float x = event.getX(i);
        float y = event.getY(i);
        float downX = bundle.getDownX();
        float downY = bundle.getDownY();
        // Squared distance, which ranks the same as true distance. Example: down (0,0), now (3,4)
        // gives 25. A strict comparison keeps the earlier pointer on ties, and pointers that have
        // not moved are never chosen.
        float distance = (downX - x) * (downX - x) + (downY - y) * (downY - y);
        if (distance > maxDistance)
        {
          result = bundle;
          maxDistance = distance;
        }
      }
    }
    return result;
  }

  /**
   * Returns the first such bundle in activation order, or null.
   */
  TouchActionBundle findBundleWithActiveView()
  {
    Iterator<TouchActionBundle> iterator = this.activeBundles.iterator();
    while (iterator.hasNext())
    {
      TouchActionBundle bundle = (TouchActionBundle)iterator.next();
      if (bundle.getActiveView() != null)
        return bundle;
    }
    return null;
  }

  /**
   * Returns the live list itself, so callers see and make changes to it.
   */
  ArrayList getActiveBundles()
  {
    return this.activeBundles;
  }

  /**
   * Compares by identity; a null keyView matches any bundle without an active key.
   */
  boolean hasActiveView(View keyView)
  {
    boolean found = false;
    Iterator<TouchActionBundle> iterator = this.activeBundles.iterator();
    while (iterator.hasNext())
    {
      if (((TouchActionBundle)iterator.next()).getActiveView() != keyView)
        continue;
      found = true;
    }
    return found;
  }

  int countActiveViews()
  {
    int count = 0;
    Iterator<TouchActionBundle> iterator = this.activeBundles.iterator();
    while (iterator.hasNext())
    {
      TouchActionBundle bundle = (TouchActionBundle)iterator.next();
      if (bundle.getActiveView() == null)
        continue;
      count++;
    }
    return count;
  }

  void destroy()
  {
    releaseAll();
    for (int i = 0; i < 5; i++)
    {
      if (this.cachedBundles[i] != null)
      {
        this.cachedBundles[i].release();
        this.cachedBundles[i] = null;
      }
    }
    this.view = null;
  }

  /**
   * Only the first popup bundle for the key is recycled, and its pending message 1 is removed.
   */
  void dismissPopupFor(View keyView)
  {
    TouchActionBundle found = null;
    Iterator<TouchActionBundle> iterator = this.popupBundles.iterator();
    while (iterator.hasNext())
    {
      TouchActionBundle bundle = (TouchActionBundle)iterator.next();
      if (bundle.getActiveView() == keyView)
      {
        found = bundle;
        break;
      }
    }
    if (found != null)
    {
      removePopupBundle(found);
      this.view.getTouchActionHandler().removeMessages(1, found);
    }
  }

  void releaseAll()
  {
    // Removes message 1 for every bundle, not one, and only while a view is attached.
    if (this.view != null)
      this.view.getTouchActionHandler().removeMessages(1);
    Iterator<TouchActionBundle> activeIterator = this.activeBundles.iterator();
    while (activeIterator.hasNext())
    {
      TouchActionBundle activeBundle = (TouchActionBundle)activeIterator.next();
      recycleBundle(activeBundle);
    }
    this.activeBundles.clear();
    Iterator<TouchActionBundle> popupIterator = this.popupBundles.iterator();
    while (popupIterator.hasNext())
    {
      TouchActionBundle popupBundle = (TouchActionBundle)popupIterator.next();
      recycleBundle(popupBundle);
    }
    this.popupBundles.clear();
  }

  void removePopupBundle(TouchActionBundle bundle)
  {
    recycleBundle(bundle);
    this.popupBundles.remove(bundle);
  }

  private void recycleBundle(TouchActionBundle bundle)
  {
    // The popup is hidden before reset; reset leaves the popup handler on the bundle for reuse.
    bundle.dismissPopup();
    bundle.reset();
    // Put the bundle into the first free cache slot, if any.
    for (int i = 0; i < 5; i++)
    {
      if (this.cachedBundles[i] == null)
      {
        this.cachedBundles[i] = bundle;
        break;
      }
    }
  }

  private boolean isPopupShown(TouchActionBundle bundle)
  {
    return (bundle != null) && (bundle.getPopupHanlder() != null) ? bundle.getPopupHanlder().isPopupShown() : false;
  }

  /**
   * Tells the view to keep each bundle that still shows a popup before moving it to popupBundles.
   */
  void updatePopups()
  {
    Iterator<TouchActionBundle> iterator = this.activeBundles.iterator();
    while (iterator.hasNext())
    {
      TouchActionBundle bundle = (TouchActionBundle)iterator.next();
      if (isPopupShown(bundle))
      {
        if (this.view != null)
          this.view.keepBundleWithPopup(bundle);
        this.popupBundles.add(bundle);
      }
      else
      {
        recycleBundle(bundle);
      }
    }
    this.activeBundles.clear();
  }
}
