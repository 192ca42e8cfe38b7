/*
 * Keeps the pointer bundles of one keyboard view in two lists, active and releasing, and returns
 * finished bundles to a shared pool. releaseAll lets each pointer still down run its own release,
 * while cancelAll discards both lists without firing anything. recycle is the single path by which
 * a bundle is stripped of its popups, its state and its popup handler before it is reused.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TouchActionBundle;
import com.google.android.apps.inputmethod.libs.framework.keyboard.handler.TouchActionBundleDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link TouchActionBundle}s of the pointers on a keyboard view: those still down, those
 * released whose popup still shows, and a pool of spare ones.
 */
public final class TouchActionBundleManager {
  public final Context context;
  public final TouchActionBundleDelegate delegate;
  public final ObjectPool<TouchActionBundle> pool = new ObjectPool<TouchActionBundle>(5);
  public final List<TouchActionBundle> activeBundles = new ArrayList<TouchActionBundle>();
  public final List<TouchActionBundle> releasingBundles = new ArrayList<TouchActionBundle>();

  public TouchActionBundleManager(Context context, TouchActionBundleDelegate delegate) {
    this.context = context;
    this.delegate = delegate;
  }

  /** Releases every pointer still down, firing what its release fires. */
  public void releaseAll() {
    // Iterates over a copy, so a release that changes activeBundles cannot break the loop.
    for (TouchActionBundle bundle : new ArrayList<TouchActionBundle>(activeBundles)) {
      bundle.release();
    }
  }

  /** Drops every bundle without firing anything. */
  public void cancelAll() {
    for (TouchActionBundle bundle : activeBundles) {
      recycle(bundle);
    }
    // recycle leaves the lists alone, so each list is emptied here after its bundles have been
    // pooled.
    activeBundles.clear();
    for (TouchActionBundle bundle : releasingBundles) {
      recycle(bundle);
    }
    releasingBundles.clear();
  }

  /** Hides the bundle's popups, clears it and puts it in the pool. */
  public void recycle(TouchActionBundle bundle) {
    bundle.hideAllPopups();
    bundle.reset();
    // The popup handler goes back to the delegate and the field is then nulled, so a bundle in the
    // pool holds no handler.
    delegate.recyclePopupHandler(bundle.popupHandler);
    bundle.popupHandler = null;
    // Cleared so that a reused bundle starts as an unreleased pointer.
    bundle.released = false;
    pool.release(bundle);
  }
}
