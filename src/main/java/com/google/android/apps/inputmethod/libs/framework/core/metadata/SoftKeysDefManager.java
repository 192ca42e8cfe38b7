/*
 * Loads soft-key definitions from XML resources and caches each one by resource id, with manager
 * instances handed out through a shared container keyed from the context.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.KeyBasedInstanceContainer;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import unnamed.Maps;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager class to load and cache the definition of soft keys.
 */
public class SoftKeysDefManager {

  private static final KeyBasedInstanceContainer instanceContainer =
      new KeyBasedInstanceContainer(new SoftKeysDefManagerFactory());

  final Context context;

  final Map defCache = Maps.newHashMap();

  public static SoftKeysDefManager get(Context context) {
    return (SoftKeysDefManager)instanceContainer.getInstance(context);
  }

  SoftKeysDefManager(Context context) {
    this.context = context;
  }

  /**
   * Synchronized so that concurrent calls share the cache and parse a given id at most once. Parse
   * errors propagate after the parser is closed.
   */
  public synchronized SoftKeysDef loadSoftKeysDef(int resId)
      throws IOException, XmlPullParserException {
    SoftKeysDef softKeysDef = (SoftKeysDef)defCache.get(Integer.valueOf(resId));
    if (softKeysDef == null) {
      SimpleXmlParser parser = SimpleXmlParser.newInstance(context, resId);
      try {
        parser.parseSubNodes(new SoftKeysDefParser(this, resId));
      } finally {
        parser.close();
      }
      // Parsing returns nothing. The definition is read back from defCache, so the result is
      // non-null only if SoftKeysDefParser stored it there under resId.
      softKeysDef = (SoftKeysDef)defCache.get(Integer.valueOf(resId));
    }
    return softKeysDef;
  }
}
