package com.google.android.apps.inputmethod.libs.t13n;

import android.content.res.AssetFileDescriptor;

/**
 * Hands the model data files of a language to the engine.
 */
public interface DataManager {

  /**
   * Enrolls one data file under a key such as "t13n.model.word_dictionary" for the language;
   * enrolling a key again replaces its data. The descriptor is closed.
   */
  void enrollData(String languageCode, String dataKey, AssetFileDescriptor data);
}
