package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.TimingLogger;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.ComponentUtils;
import unnamed.DebugFlags;
import unnamed.DebugLog;
import unnamed.KeyboardDefCache;
import unnamed.KeyboardDefFactory;
import unnamed.KeyboardDefXmlHandler;
import unnamed.StringHasher;

/**
 * Asynchronously load a {@link KeyboardDef} instance from resources.
 */
public final class KeyboardDefManager {

  /** A receiver which gets notified when keyboard definition is ready. */
  public interface IKeyboardDefReceiver {

    /**
     * Called when a given keyboard definition instance is ready for use.
     *
     * @param keyboardDef Keyboard definition instance.
     */
    void onKeyboardDefReady(KeyboardDef keyboardDef);
  }

  /**
   * Asynchronous task to load a {@link KeyboardDef} instance from resources.
   */
  final class KeyboardDefLoadTask extends AsyncTask<Void, Void, KeyboardDef> {

    private final String cacheKey;
    private final int[] xmlResIds;
    private final long idHigh;
    private final long idLow;

    public KeyboardDefLoadTask(long idHigh, long idLow, String cacheKey, int[] xmlResIds) {
      this.idHigh = idHigh;
      this.idLow = idLow;
      this.cacheKey = cacheKey;
      this.xmlResIds = xmlResIds;
    }

    @Override
    protected KeyboardDef doInBackground(Void... unused) {
      return load();
    }

    @Override
    protected void onPostExecute(KeyboardDef keyboardDef) {
      notifyReceivers(keyboardDef);
    }

    protected KeyboardDef load() {
      return buildKeyboardDef(idHigh, idLow, cacheKey, xmlResIds);
    }

    protected void notifyReceivers(KeyboardDef keyboardDef) {
      // Runs on the main thread after loading, so pendingRequests is read and changed only on that
      // thread here and in requestKeyboardDef.
      ArrayList receivers = (ArrayList) pendingRequests.get(cacheKey);
      if (receivers != null) {
        for (Object receiver : receivers) {
          ((IKeyboardDefReceiver) receiver).onKeyboardDefReady(keyboardDef);
        }
        // Removing the entry lets the next request for this key start a fresh load; a null result
        // is passed to receivers unchanged.
        pendingRequests.remove(cacheKey);
      }
    }
  }

  private static final KeyBasedInstanceContainer instances =
      new KeyBasedInstanceContainer(new KeyboardDefFactory());

  public static KeyboardDefManager getInstance(Context context) {
    return (KeyboardDefManager) instances.getInstance(context);
  }

  private WeakReference contextRef;

  private final KeyboardDefCache cache;

  /** A map from cache keys of non-ready keyboard definitions to their pending receivers. */
  final HashMap pendingRequests;

  public KeyboardDefManager(Context context) {
    contextRef = new WeakReference(context);
    pendingRequests = new HashMap();
    cache = new KeyboardDefCache(KeyboardDef.CREATOR);
  }

  /**
   * Gets a keyboard definition asynchronously.
   *
   * @param receiver A {@link IKeyboardDefReceiver} that is notified when the keyboard definition
   *        is ready to use.
   * @param screenDensityDpi Part of the cache key.
   * @param layoutId A string that identifies keyboard layouts.
   * @param idHigh A long field identifying the keyboard definition.
   * @param idLow A long field identifying the keyboard definition.
   * @param xmlResIds Resources to generate keyboard definition, in higher precedence order.
   */
  public void requestKeyboardDef(IKeyboardDefReceiver receiver, int screenDensityDpi,
      String layoutId, long idHigh, long idLow, int... xmlResIds) {
    // The context is held weakly, so this assumes the context is still alive when a request
    // arrives.
    Context context = (Context) contextRef.get();
    Configuration configuration = context.getResources().getConfiguration();
    String strLocale = configuration.locale.toString();

    // Example key source: "a+b_" + "1f_2a_" + layout, locale and density; the id part is skipped
    // entirely when both idHigh and idLow are 0.
    StringBuilder id = joinResourceNames(context, '+', xmlResIds).append('_');
    if (idHigh != 0 || idLow != 0) {
      id.append(Long.toHexString(idHigh)).append('_').append(Long.toHexString(idLow))
          .append('_');
    }
    id.append(layoutId).append('_').append(strLocale).append('_').append(screenDensityDpi);
    // Hashing keeps the key short for any number of resource names; any input that changes the
    // definition must be part of id.
    String cacheKey = "keyboard_def_cache_" + StringHasher.hash(id.toString());

    KeyboardDef keyboardDef = (KeyboardDef) cache.get(cacheKey);
    // A hit in the memory cache notifies the receiver synchronously, before this method returns.
    if (keyboardDef != null) {
      // Found the cached keyboard definition.
      if (receiver != null) {
        receiver.onKeyboardDefReady(keyboardDef);
      }
    } else {
      // A load for this key is already running, so the receiver is queued instead of starting a
      // second task.
      ArrayList receivers = (ArrayList) pendingRequests.get(cacheKey);
      if (receivers != null) {
        if (receiver != null) {
          receivers.add(receiver);
        }
      } else {
        // Request a new KeyboardDef instance.
        receivers = new ArrayList();
        if (receiver != null) {
          receivers.add(receiver);
        }
        // Registered before the task starts, so notifyReceivers always finds the list, even when
        // it is empty because no receiver was given.
        pendingRequests.put(cacheKey, receivers);

        new KeyboardDefLoadTask(idHigh, idLow, cacheKey, xmlResIds).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  }

  /**
   * Loads a KeyboardDef instance. This method should be called in background task.
   *
   * <p>When there is a cached instance keyed by <code>cacheKey</code>, returns the cached one.
   * Otherwise, loads a new KeyboardDef instance keyed by <code>cacheKey</code> from the specified
   * resources.
   *
   * @param idHigh A long field identifying the keyboard definition.
   * @param idLow A long field identifying the keyboard definition.
   * @param cacheKey The key of the cached keyboard definition instance.
   * @param xmlResIds Resources to generate keyboard definition, in higher precedence order.
   * @return A keyboard definition instance constructed from the specified resources.
   */
  KeyboardDef buildKeyboardDef(long idHigh, long idLow, String cacheKey, int... xmlResIds) {
    Context context = (Context) contextRef.get();
    TimingLogger timingLogger = null;
    if (DebugFlags.timingEnabled) {
      String name = "Load KeyboardDef:" + joinResourceNames(context, ',', xmlResIds);
      timingLogger = DebugLog.createTimingLogger(name);
    }
    // The disk cache is checked here again because the memory lookup in requestKeyboardDef may
    // miss a definition stored earlier.
    KeyboardDef cachedKeyboardDef = (KeyboardDef) cache.load(context, cacheKey);
    if (cachedKeyboardDef != null) {
      if (DebugFlags.timingEnabled && timingLogger != null) {
        timingLogger.addSplit("Loaded from cache.");
        timingLogger.dumpToLog();
      }
      return cachedKeyboardDef;
    }
    KeyboardDef.Builder builder = KeyboardDef.newBuilder(true).setIds(idHigh, idLow);
    // All resources feed one builder in order, so each later resource adds to what earlier ones
    // produced.
    for (int xmlResId : xmlResIds) {
      SimpleXmlParser xmlParser = SimpleXmlParser.forResource((Context) contextRef.get(), xmlResId);
      try {
        xmlParser.parse(new KeyboardDefXmlHandler(builder));
        if (DebugFlags.timingEnabled && timingLogger != null) {
          timingLogger.addSplit(
              "Loaded from xml:" + ComponentUtils.getResourceName(context, xmlResId));
        }
      } catch (XmlPullParserException | IOException e) {
        DebugLog.log(e, "Failed to load %s", ComponentUtils.getResourceName(context, xmlResId));
        if (DebugFlags.crashOnError) {
          // With crashOnError set, a parse failure throws instead of returning null, and receivers
          // are never notified.
          throw new RuntimeException(e);
        }
        // Returns null to indicate nothing was loaded.
        return null;
      } finally {
        // Closed on success and on failure, including the early return inside catch.
        xmlParser.close();
      }
    }
    KeyboardDef keyboardDef = builder.build();
    // Only complete builds are cached; a failed parse returns before this line, so nothing partial
    // is stored.
    cache.put(context, cacheKey, keyboardDef);
    if (DebugFlags.timingEnabled && timingLogger != null) {
      timingLogger.addSplit("Finish: " + cacheKey);
      timingLogger.dumpToLog();
    }
    return keyboardDef;
  }

  private static StringBuilder joinResourceNames(
      Context context, char separator, int... resourceIds) {
    StringBuilder joined = new StringBuilder();
    for (int xmlResId : resourceIds) {
      // A separator goes only between names, so one resource gives its bare label and none gives
      // an empty string.
      if (joined.length() > 0) {
        joined.append(separator);
      }
      joined.append(ComponentUtils.getResourceLabel(context, xmlResId));
    }
    return joined;
  }

  /**
   * Clears all cached keyboard definitions.
   */
  public void clearCache() {
    cache.clear((Context) contextRef.get());
  }
}
