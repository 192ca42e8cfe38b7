// Part of the stand-in for the native HMM decoding engine (see HmmEngineInterface): the entry
// point that owns the engine data and creates engines and dictionary accessors. Own code,
// written from its callers.
package com.google.android.apps.inputmethod.libs.hmm;

/** Creates engines that decode with the data their enrolled setting scheme names. */
public class EngineFactory {
  private static EngineFactory instance;

  private final DataManager dataManager = new DataManager();
  private final SettingManager settingManager = new SettingManager();

  public static synchronized EngineFactory getInstance() {
    if (instance == null) {
      instance = new EngineFactory();
    }
    return instance;
  }

  public DataManager getDataManager() {
    return dataManager;
  }

  public SettingManager getSettingManager() {
    return settingManager;
  }

  /** A new engine for the enrolled setting scheme {@code engineId}, or null if there is none. */
  public HmmEngineInterface createEngine(String engineId, String variant) {
    return settingManager.schemes.containsKey(engineId)
        ? new HmmEngineInterface(dataManager, settingManager, engineId) : null;
  }

  /** The engines here are Java objects with no native handle: 0. */
  public long createNativeEngine(String engineId, String variant) {
    return 0;
  }

  public MutableDictionaryAccessorInterface createMutableDictionaryAccessor(String accessorId,
      String variant, String dictionaryName) {
    return new MutableDictionaryAccessorInterface(dataManager, dictionaryName);
  }
}
