// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): the setting
// schemes of engines and dictionary accessors. Own code, written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.DictionaryDataItem;
import unnamed.DictionaryDataSetting;
import unnamed.EngineSettingScheme;
import unnamed.ProtoMerger;
import unnamed.ProtoParseException;

/**
 * Keeps each engine's setting scheme. A built-in scheme is a data-bundle file of "name type"
 * lines, one per data item (word list, transliteration rules or mutable dictionary) the engine
 * decodes with.
 */
public class SettingManager {
  final Map<String, EngineSettingScheme> schemes = new HashMap<String, EngineSettingScheme>();

  /** The serialized scheme the bundle's file holds, or null if there is none. */
  public byte[] loadBuiltInSettingScheme(String fileName, String bundle) {
    InputStream in = DataManager.openBuiltIn(bundle, fileName);
    if (in == null) {
      return null;
    }
    ArrayList<DictionaryDataItem> items = new ArrayList<DictionaryDataItem>();
    try (BufferedReader reader =
        new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] f = line.trim().split("\\s+");
        if (f.length == 2 && !f[0].startsWith("#")) {
          DictionaryDataItem item = new DictionaryDataItem();
          item.name = f[0];
          item.type = Integer.parseInt(f[1]);
          items.add(item);
        }
      }
    } catch (IOException | RuntimeException e) {
      return null;
    }
    EngineSettingScheme scheme = new EngineSettingScheme();
    scheme.dictionaryData = new DictionaryDataSetting();
    scheme.dictionaryData.items = items.toArray(new DictionaryDataItem[0]);
    return EngineSettingScheme.toByteArray(scheme);
  }

  public boolean enrollSettingScheme(String id, String variant, byte[] scheme) {
    if (scheme == null) {
      return false;
    }
    try {
      schemes.put(id, ProtoMerger.mergeFrom(new EngineSettingScheme(), scheme));
      return true;
    } catch (ProtoParseException e) {
      return false;
    }
  }
}
