// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): the data the
// engines decode with, enrolled by name. Own code, written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.i18n.input.engine.hmm.proto.nano.Data$DataScheme;
import com.google.i18n.input.engine.hmm.proto.nano.InstallData$InstallDataParams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import unnamed.SchemeEntry;

/**
 * Holds the enrolled data: word lists and transliteration rules named by a data scheme, and the
 * mutable dictionaries. A data bundle (the native engine's data library) is a folder of files on
 * the class path: its "data_scheme" lists "type file [language]" lines, type 1 a word list, 2
 * transliteration rules.
 */
public class DataManager {
  static final int WORD_LIST = 1;
  static final int TRANSLITERATION_RULES = 2;

  final Map<String, Object> data = new HashMap<String, Object>();

  static InputStream openBuiltIn(String bundle, String fileName) {
    return DataManager.class.getResourceAsStream("/" + bundle + "/" + fileName);
  }

  /** Enrolls the data the bundle's scheme file lists; false if any of it can't be read. */
  public boolean enrollBuiltInDataScheme(String schemeFileName, String bundle) {
    InputStream scheme = openBuiltIn(bundle, schemeFileName);
    if (scheme == null) {
      return false;
    }
    try (BufferedReader reader =
        new BufferedReader(new InputStreamReader(scheme, StandardCharsets.UTF_8))) {
      boolean ok = true;
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] f = line.trim().split("\\s+");
        if (f.length >= 2 && !f[0].startsWith("#")) {
          int language = f.length > 2 ? Integer.parseInt(f[2]) : 0;
          ok &= enroll(Integer.parseInt(f[0]), f[1], openBuiltIn(bundle, f[1]), language);
        }
      }
      return ok;
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }

  private boolean enroll(int type, String name, InputStream in, int language) throws IOException {
    if (in == null || (type != WORD_LIST && type != TRANSLITERATION_RULES)) {
      return false;
    }
    try {
      data.put(name, type == WORD_LIST
          ? WordDictionary.readWordList(in, language) : Transliterator.read(in));
    } finally {
      in.close();
    }
    return true;
  }

  /** Enrolls the installed entries of a downloaded scheme, each under its file name. */
  public boolean enrollDataScheme(Data$DataScheme scheme) {
    boolean ok = true;
    for (SchemeEntry entry : scheme.entries) {
      try {
        ok &= entry.status == 1
            && enroll(entry.type, new File(entry.path).getName(),
                new FileInputStream(entry.path), 0);
      } catch (IOException e) {
        ok = false;
      }
    }
    return ok;
  }

  public void withdrawDataScheme(Data$DataScheme scheme) {
    for (SchemeEntry entry : scheme.entries) {
      data.remove(new File(entry.path).getName());
    }
  }

  /** Enrolls the mutable dictionary stored in {@code length} bytes of {@code fd} at {@code offset}. */
  public boolean enrollMutableDictionary(String name, int dataType, FileDescriptor fd, int offset,
      int length, int tokenCategory) {
    try {
      FileInputStream in = new FileInputStream(fd);
      byte[] bytes = new byte[length];
      in.skip(offset);
      for (int read = 0, n; read < length && (n = in.read(bytes, read, length - read)) > 0; ) {
        read += n;
      }
      data.put(name, WordDictionary.readMutable(new ByteArrayInputStream(bytes)));
      return true;
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }

  public boolean enrollEmptyMutableDictionary(String name, int dataType, int tokenCategory) {
    data.put(name, new WordDictionary());
    return true;
  }

  /** Copies the data file {@code params.key} to {@code params.value}. */
  public boolean installDataInStorage(InstallData$InstallDataParams params) {
    try (InputStream in = new FileInputStream(params.key);
        OutputStream out = new FileOutputStream(params.value)) {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
