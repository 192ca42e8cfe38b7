/*
 * Process-wide cache of inflated soft keyboard views, kept in a single static instance tied weakly
 * to the Context that inflated them. viewsByLayout indexes the views by layout resource, and
 * ownersByView records which keyboard owner each view currently serves.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewOwner;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The soft keyboard views inflated for the keyboard service, one per layout, each with the
 * keyboard that shows it now; a view is handed to the next keyboard that asks for its layout.
 */
public final class KeyboardViewCache {
  private static KeyboardViewCache instance;

  /**
   * Held weakly so the cache does not keep the context alive; once the context is collected, the
   * next getInstance starts a new cache.
   */
  public final WeakReference<Context> contextRef;
  public final SparseArray<SoftKeyboardView> viewsByLayout = new SparseArray<>();
  public final Map<SoftKeyboardView, IKeyboardViewOwner> ownersByView = new HashMap<>();

  private KeyboardViewCache(Context context) {
    contextRef = new WeakReference<>(context);
  }

  /** The cache of views inflated with {@code context}; a new context starts a new cache. */
  public static synchronized KeyboardViewCache getInstance(Context context) {
    // The check is by identity, so any other Context object, even an equal one, replaces the
    // cache, and the old views go with it.
    if (instance == null || instance.contextRef.get() != context) {
      instance = new KeyboardViewCache(context);
    }
    return instance;
  }

  /** Forgets every cached view. */
  public void clear() {
    viewsByLayout.clear();
    ownersByView.clear();
  }

  /** Drops the cache with its views. */
  public static synchronized void release() {
    if (instance != null) {
      instance.clear();
      instance = null;
    }
  }
}
