package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.apps.inputmethod.libs.dataservice.download.DataPackageDef;
import com.google.android.apps.inputmethod.libs.dataservice.download.DownloadablePackageUpdateInfo;
import com.google.android.apps.inputmethod.libs.dataservice.download.IDownloadableDataManager;
import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.i18n.input.engine.hmm.proto.nano.Data$DataScheme;
import com.google.i18n.input.engine.hmm.proto.nano.InstallData$InstallDataParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BitmapUtils;
import unnamed.SchemeEntry;
import unnamed.DebugFlags;
import unnamed.DictionaryDataItem;
import unnamed.DictionaryDataSetting;
import unnamed.DownloadableDataManager;
import unnamed.EngineSettingScheme;
import unnamed.ExperimentConfig;
import unnamed.Logger;
import unnamed.ProtoMerger;
import unnamed.ProtoParseException;

/**
 * The abstract class for implementing the engine factory which creates and manages engine and
 * engine related data for HMM-based IMEs.
 */
public abstract class AbstractHmmEngineFactory
    implements SharedPreferences.OnSharedPreferenceChangeListener,
               IDownloadableDataManager.DownloadableDataConsumer {
  /**
   * Defines mutable dictionary type.
   */
  public enum MutableDictionaryType {
    NEW_WORDS_DICTIONARY,
    CONTACTS_DICTIONARY,
    USER_DICTIONARY,
    SHORTCUTS_DICTIONARY,
  }

  /**
   * Listener to watch if data set from server is downloading successfully.
   */
  public interface StaticDataPackageDownloadListener {
    /**
     * Called when the data package is downloaded successfully.
     */
    void onDownloadSuccess();

    /** Called when the data package is downloaded failed. */
    void onDownloadFailed();

    /**
     * Called when the data package is going to be removed.
     *
     * <p>
     * Once it is called, it indicates that the downloaded data files will be removed shortly,
     * so all references of the downloaded data files should be cut.
     *
     * @param backToBuildIn {@code true} if a data scheme is still enrolled after the removal.
     */
    void onDataToBeRemoved(boolean backToBuildIn);
  }

  /**
   * Listener to watch if data change (e.g. user contacts) event is triggered.
   */
  public interface OnMutableDataChangedListener {
    /**
     * Called when the mutable runtime data has been changed.
     * This callback is always called in main thread.
     */
    void onMutableDataChanged();
  }

  public static final int[] DEFAULT_MUTABLE_DICTIONARY_DATA_TYPES = {24, 24, 23, 24};

  public static final int[] DEFAULT_MUTABLE_DICTIONARY_DICTIONARY_TYPES = {3, 3, 2, 3};

  public static final String[] MUTABLE_DICTIONARY_ACCESSOR_IDS = {
      "new_words_dictionary_accessor", "contacts_dictionary_accessor",
      "user_dictionary_accessor", "shortcuts_dictionary_accessor"};

  /**
   * The id for shortcuts token category.
   */
  public static final int SHORTCUTS_TOKEN_CATEGORY = 4;

  public static final int[] SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID = {
      R.string.pref_key_enable_user_dictionary,
      R.string.pref_key_enable_contacts_dictionary,
      R.string.pref_key_enable_user_dictionary,
      R.string.pref_key_enable_shortcuts_dictionary
  };

  /**
   * The default capacity of the new words dictionary.
   */
  public static final int NEW_WORDS_DICTIONARY_CAPACITY = 10000;

  /**
   * The default capacity of the user dictionary.
   */
  public static final int USER_DICTIONARY_CAPACITY = 500000;

  public static final String DATA_SCHEME_FILE_NAME = "data_scheme";
  public static final String INSTALLED_LSTM_FILE_SUFFIX = ".installed";
  public static final int BYTE_BUF_SIZE = 256;

  public final ExperimentConfig mPreferences;
  public final SettingManager mSettingManager =
      EngineFactory.getInstance().getSettingManager();
  public final boolean[] mShouldEnrollMutableDictionary =
      new boolean[MutableDictionaryType.values().length];
  public boolean mDataSchemeEnrolled;
  public final EngineFactory mEngineFactory;
  public final DownloadableDataManager mDownloadableDataManager;
  public final ArrayList<OnMutableDataChangedListener> mDataChangeListeners =
      new ArrayList<OnMutableDataChangedListener>();
  public final Handler mHandlerOnMainThread = new Handler(Looper.getMainLooper());
  public final ArrayList<StaticDataPackageDownloadListener> mDataDownloadListeners =
      new ArrayList<StaticDataPackageDownloadListener>();
  public final Context mContext;

  public AbstractHmmEngineFactory(Context context) {
    mContext = context;
    mEngineFactory = EngineFactory.getInstance();
    mPreferences = ExperimentConfig.get(context);

    mDownloadableDataManager = (DownloadableDataManager)
                                 BitmapUtils.getDownloadableDataManager();
    if (!mDownloadableDataManager.isInitialized()) {
      int rsceId = getDataPackageDefsFileId();
      mDownloadableDataManager.init(context, rsceId);
    }
  }

  /**
   * Obtains resource id of data package definition file.
   *
   * @return Resource id of the data package definition file.
   */
  protected int getDataPackageDefsFileId() {
    return 0;
  }

  /**
   * Initializes the engine factory.
   */
  public void initialize() {
    mPreferences.registerListener(this);
    initializePreferences();
    enrollDataScheme();
    enrollMutableDictionaries();
    updateAllEngineSettingSchemes();
    enrollMutableDictionaryAccessorSettingSchemes();
    postInitialize();
  }

  protected void initializePreferences() {
    for (int i = 0; i < MutableDictionaryType.values().length; ++i) {
      mShouldEnrollMutableDictionary[i] = mPreferences.getBoolean(
          SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID[i], false);
    }
  }

  /**
   * Enrolls data scheme. It enrolls the data scheme in built-in data, then parses and enrolls
   * the data scheme of each downloaded data package.
   */
  protected void enrollDataScheme() {
    // Reset first so a failed re-run cannot leave a stale true; the flag ends true if the built-in
    // scheme enrolled or every consumer package is both downloaded and enrolled.
    mDataSchemeEnrolled = false;
    DataManager dataManager = getDataManager();
    if (dataManager.enrollBuiltInDataScheme(getDataSchemeFileName(),
        getDataBundleLibraryFileName())) {
      mDataSchemeEnrolled = true;
    }

    // Add downloadable data consumer and update data package defs if necessary.
    mDownloadableDataManager.registerDataConsumer(this, null);
    DataPackageDef[] packageDefArray =
        mDownloadableDataManager.getDataPackageDefsForConsumer(this);
    if (packageDefArray != null) {
      boolean allSucceeded = true;
      for (DataPackageDef def : packageDefArray) {
        // Short-circuit order matters: a package that is not downloaded is never opened, and it
        // still counts as a failure for the all-succeeded check.
        if (!mDownloadableDataManager.isDownloaded(def) ||
            // Enrolls data scheme in each of downloaded package.
            !enrollDataSchemeInPackage(def)) {
          allSucceeded = false;
        }
      }
      // OR-ed with the built-in result, so one missing or failed package does not undo a
      // successful built-in enrollment, and an empty package list sets the flag true.
      mDataSchemeEnrolled |= allSucceeded;
    }
  }

  private boolean enrollDataSchemeInPackage(DataPackageDef def) {
    DataManager dataManager = getDataManager();
    File packageFolder = mDownloadableDataManager.getDataPackageFolder(def);
    Data$DataScheme downloadedDataScheme = getDataSchemeFromFolder(packageFolder, def);
    boolean result = false;

    if (downloadedDataScheme != null) {
      // Updates the path of each entry to be complete.
      updateDataPath(downloadedDataScheme, packageFolder, def);
      result = dataManager.enrollDataScheme(downloadedDataScheme);
    }

    return result;
  }

  private Data$DataScheme getDataSchemeFromFolder(File folder, DataPackageDef def)  {
    // The data scheme file is looked up only under its name with a ".jpg" suffix; a file under the
    // bare name is not read here.
    File dataSchemeFile = new File(folder, getDataSchemeFileName() + ".jpg");
    if (dataSchemeFile.exists()) {
      try {
        byte[] buf = readByteArray(dataSchemeFile);
        return ProtoMerger.mergeFrom(new Data$DataScheme(), buf);
      } catch (IOException e) {
        Log.e(getClass().getName(),
            String.format("Read data scheme for %s error! ",
            getPackageDisplayName(def)), e);
      }
    } else {
      Log.e(getClass().getName(), String.format("No data scheme for %s found!",
          getPackageDisplayName(def)));
    }
    return null;
  }

  private void updateDataPath(Data$DataScheme dataScheme, File packageFolder, DataPackageDef def) {
    for (SchemeEntry entry : dataScheme.entries) {
      File dataFile = null;
      // Entries of this type are installed into storage first, and the installed copy's path
      // replaces the raw file's path; other entries are used in place.
      if (entry.type == 33) {
        dataFile = installLstmFile(def, entry.path);
      } else {
        // Gets data file for general entry.
        dataFile = new File(packageFolder, entry.path);
        // Falls back to the file name with the .jpg postfix.
        if (!dataFile.exists()) {
          // With "vocab" missing, "vocab.jpg" is tried, matching the suffix the scheme file itself
          // is stored under.
          dataFile = new File(packageFolder, entry.path + ".jpg");
        }
      }

      // Updates data path for the dictionary entry.
      if (dataFile != null && dataFile.exists()) {
        // Only entries whose file exists get a status and an absolute path; the rest keep their
        // relative path and status.
        entry.status = 1;
        entry.path = dataFile.getAbsolutePath();
      }
    }
  }

  private File installLstmFile(DataPackageDef def, String filename) {
    DataManager dataManager = getDataManager();
    File packageFolder = mDownloadableDataManager.getDataPackageFolder(def);
    // The installed copy sits beside the source as "<name>.installed", so "model" becomes
    // "model.installed"; its existence alone marks the install as done.
    File installedFile = new File(packageFolder, filename +
        INSTALLED_LSTM_FILE_SUFFIX);

    // Installs the LSTM file into storage if it is not installed yet.
    if (!installedFile.exists()) {
      File sourceFile = new File(packageFolder, filename);
      if (!sourceFile.exists()) {
        return null;
      }

      InstallData$InstallDataParams params = new InstallData$InstallDataParams();
      params.key = sourceFile.getAbsolutePath();
      params.value = installedFile.getAbsolutePath();
      if (dataManager.installDataInStorage(params)) {
        // The source is deleted only after a successful install, so a later call finds the
        // installed file and skips installing.
        sourceFile.delete();
      } else {
        // A failed install may leave a partial output; removing it keeps the existence check from
        // treating it as installed next time.
        if (installedFile.exists()) {
          installedFile.delete();
        }
        return null;
      }
    }
    return installedFile;
  }

  private static byte[] readByteArray(File file) throws IOException {
    FileInputStream fstream = new FileInputStream(file);
    try {
      // The buffer is sized from the file length cast to int, and a single read fills it; the read
      // count is not checked.
      byte[] buf = new byte[(int) file.length()];
      fstream.read(buf);
      return buf;
    } finally {
      fstream.close();
    }
  }

  /**
   * Creates HMM engine with the input engine id.
   *
   * @param engineId The ID of the engine that is to be created.
   * @return a new created HMM engine.
   */
  public HmmEngineInterface createEngine(String engineId) {
    // No engine is created until some data scheme has enrolled, whether built-in or downloaded.
    if (!mDataSchemeEnrolled) {
      return null;
    }
    String[] ids = getEngineIds();
    // Only ids listed by getEngineIds are accepted; any other id returns null.
    for (int i = 0; i < ids.length; ++i) {
      if (ids[i].equals(engineId)) {
        return mEngineFactory.createEngine(engineId, "");
      }
    }
    return null;
  }

  /**
   * Returns whether there are data packages being downloaded.
   *
   * @return {@code true} if there are data packages being downloaded.
   */
  public boolean isDownloadingData() {
    boolean result = false;
    DataPackageDef[] packageDefArray =
        mDownloadableDataManager.getDataPackageDefsForConsumer(this);
    if (packageDefArray != null) {
      for (DataPackageDef def : packageDefArray) {
        if (mDownloadableDataManager.isDownloading(def)) {
          return true;
        }
      }
    }
    return result;
  }

  /**
   * Registers a listener to watch if the data set of the traditional HMM
   * engines from server is downloaded successfully.
   *
   * @param l Listener to watch if data download is successful.
   */
  public void registerStaticDataDownloadListener(StaticDataPackageDownloadListener l) {
    if (!mDataDownloadListeners.contains(l)) {
      mDataDownloadListeners.add(l);
    }
  }

  /**
   * Removes a listener to watch if the data set of the traditional HMM
   * engines from server is downloaded successfully.
   *
   * @param l Listener to watch if data download is successful.
   */
  public void unregisterStaticDataDownloadListener(StaticDataPackageDownloadListener l) {
    mDataDownloadListeners.remove(l);
  }

  @Override
  public void onDownloadSuccess(DataPackageDef def, DownloadablePackageUpdateInfo info) {
    // Every download re-runs the full enrollment, so listeners hear of success only if the
    // combined enrollment state is true.
    enrollDataScheme();
    if (mDataSchemeEnrolled) {
      for (StaticDataPackageDownloadListener l : mDataDownloadListeners) {
        l.onDownloadSuccess();
      }
    }
  }

  private String getPackageDisplayName(DataPackageDef def) {
    // 0xffffffff (-1) marks a package with no display name; null is then used in the log text.
    return (def.displayNameResId != 0xffffffff
        ? mContext.getResources().getString(def.displayNameResId) : null);
  }

  @Override
  public void onDownloadableDataToBeRemoved(DataPackageDef def) {
    DataManager dataManager = getDataManager();
    Data$DataScheme scheme = getDataSchemeFromFolder(
        mDownloadableDataManager.getDataPackageFolder(def), def);
    // With no scheme to withdraw, debug builds fail fast; release builds return without notifying
    // listeners.
    if (null == scheme) {
      if (DebugFlags.DEBUG) {
        throw new RuntimeException(
            String.format("The downloaded data (package ID: %s, name: %s) to be removed has "
                + "no data scheme!", def.packageAppId, getPackageDisplayName(def)));
      }
      return;
    }

    // Remove the scheme of to-be-removed data package.
    dataManager.withdrawDataScheme(scheme);

    // Restore the default status by re-enrolling the built-in data scheme.
    if (!dataManager.enrollBuiltInDataScheme(getDataSchemeFileName(),
        getDataBundleLibraryFileName())) {
      // The flag is only cleared here, never set, so it stays true from earlier enrollment even if
      // later steps fail.
      mDataSchemeEnrolled = false;
    }
    // Re-enroll the data scheme of the rest downloaded data packages.
    for (DataPackageDef savedDef : mDownloadableDataManager.getDataPackageDefsForConsumer(this)) {
      // Skips the data package to be removed.
      if (savedDef.packageAppId.equals(def.packageAppId)) {
        // Packages are matched by app id, so the removed package is not re-enrolled from files
        // about to disappear.
        continue;
      }
      if (mDownloadableDataManager.isDownloaded(savedDef)) {
        // Enrolls data scheme in each of downloaded packages.
        enrollDataSchemeInPackage(savedDef);
      }
    }

    // Notify listeners that all downloaded files of the to-be-removed data package will be
    // removed shortly, even if the enrollment failed.
    for (StaticDataPackageDownloadListener l : mDataDownloadListeners) {
      // Passes whether a scheme is still enrolled, so listeners can tell whether to fall back to
      // built-in data.
      l.onDataToBeRemoved(mDataSchemeEnrolled);
    }
  }

  @Override
  public void onDownloadFailed(DataPackageDef def, DownloadablePackageUpdateInfo info) {
    for (StaticDataPackageDownloadListener l : mDataDownloadListeners) {
      l.onDownloadFailed();
    }
  }

  /**
   * Enrolls mutable dictionaries.
   * Called by {@link #initialize}
   */
  protected void enrollMutableDictionaries() {
    // Checks run only in debug builds, before any array is indexed below.
    validateMutableDictionaryData();
    String[] dictionaryFileNames = getMutableDictionaryFileNames();
    if (dictionaryFileNames == null) {
      return;
    }
    int[] dictionaryDataTypes = getMutableDictionaryDataTypes();
    for (int i = 0; i < dictionaryFileNames.length; ++i) {
      // A null file name at an index means that dictionary type is not used; the index doubles as
      // the enum ordinal.
      if (dictionaryFileNames[i] != null) {
        MutableDictionaryType type = MutableDictionaryType.values()[i];
        enrollMutableDictionary(mContext, dictionaryFileNames[i], dictionaryDataTypes[i],
            getMutableDictionaryTokenCategory(type));
      }
    }
  }

  /**
   * Returns the token category of a mutable dictionary.
   * Used to identify the token category when enrolling a mutable dictionary.
   * @param type Mutable dictionary type.
   * @return The token category.
   */
  protected int getMutableDictionaryTokenCategory(MutableDictionaryType type) {
    // Only the shortcuts dictionary gets its own token category; every other type uses 0.
    return (type == MutableDictionaryType.SHORTCUTS_DICTIONARY) ?
        SHORTCUTS_TOKEN_CATEGORY : 0;
  }

  /**
   * Checks the validity of mutable dictionary data.
   * <p>
   * For now it only checks if the arrays containing mutable dictionary data have the right size.
   */
  private void validateMutableDictionaryData() {
    if (DebugFlags.DEBUG) {
      String[] fileNames = getMutableDictionaryFileNames();
      String[] accessorIds = getMutableDictionaryAccessorIds();
      String[] settingSchemeFileNames = getMutableDictionaryAccessorSettingSchemeFileNames();
      int[] dataTypes = getMutableDictionaryDataTypes();
      int[] dictionaryTypes = getMutableDictionaryDictionaryTypes();
      if (fileNames == null) {
        // A null file-name array means no mutable dictionaries at all, so the other arrays are not
        // checked.
        return; // All null is acceptable.
      }
      final int count = MutableDictionaryType.values().length;
      if (fileNames.length != count ||
          accessorIds == null || accessorIds.length != count ||
          settingSchemeFileNames == null || settingSchemeFileNames.length != count ||
          dataTypes == null || dataTypes.length != count ||
          dictionaryTypes == null || dictionaryTypes.length != count) {
        throw new RuntimeException("Invalid mutable dictionary data");
      }
      for (int i = 0; i < count; ++i) {
        if (fileNames[i] != null) {
          // If one mutable dictionary data is set, all of its properties should be set.
          if (accessorIds[i] == null || settingSchemeFileNames[i] == null ||
              dataTypes[i] == 0 || dataTypes[i] > 25 ||
              dictionaryTypes[i] == 0 || dictionaryTypes[i] > 3) {
            throw new RuntimeException("Invalid mutable dictionary data");
          }
        }
      }
    }
  }

  /**
   * Updates setting schemes of all engines. This function loads the default setting scheme of
   * each engine from the customized data bundle, updates tehm and enrolls the returned ones into
   * setting manager.
   * Called by {@link #initialize}.
   * @throws RuntimeException if loading or enrolling engine setting scheme fails.
   */
  protected void updateAllEngineSettingSchemes() {
    validateEngineData();
    String[] engineIds = getEngineIds();
    // Any engine whose scheme cannot be loaded or enrolled aborts the whole pass with an
    // exception.
    for (int i = 0; i < engineIds.length; ++i) {
      EngineSettingScheme scheme = loadAndUpdateEngineSettingScheme(i);
      if (scheme == null) {
        throw new RuntimeException("Failed to load engine setting scheme: " +
            engineIds[i]);
      }
      if (!mSettingManager.enrollSettingScheme(engineIds[i], "",
          EngineSettingScheme.toByteArray(scheme))) {
        throw new RuntimeException("Failed to enroll engine setting scheme: " +
            engineIds[i]);
      }
    }
  }

  /**
   * Checks the validity of engine data.
   * <p>
   * If the engine id array and engine setting scheme file array have different length, the data
   * is considered to be invalid.
   */
  private void validateEngineData() {
    if (DebugFlags.DEBUG) {
      String[] ids = getEngineIds();
      String[] fileNames = getEngineSettingSchemeFileNames();
      if (ids == null || fileNames == null || ids.length != fileNames.length) {
        throw new RuntimeException("Invalid engine data");
      }
      for (int i = 0; i < ids.length; ++i) {
        if (ids[i] == null || fileNames[i] == null) {
          throw new RuntimeException("Invalid engine data");
        }
      }
    }
  }

  /**
   * Returns null for a missing file name, missing bundled data or unparsable bytes; the caller
   * turns that into an exception.
   */
  private EngineSettingScheme loadAndUpdateEngineSettingScheme(int index) {
    String[] settingSchemeFileNames = getEngineSettingSchemeFileNames();
    final String engineSettingSchemeFileName = settingSchemeFileNames[index];
    if (engineSettingSchemeFileName == null) {
      return null;
    }
    byte[] schemeData = mSettingManager.loadBuiltInSettingScheme(engineSettingSchemeFileName,
        getDataBundleLibraryFileName());
    if (schemeData == null) {
      return null;
    }
    EngineSettingScheme scheme = null;
    try {
      scheme = ProtoMerger.mergeFrom(new EngineSettingScheme(), schemeData);
    } catch (ProtoParseException e) {
      return null;
    }
    if (scheme == null) {
      return null;
    }
    // Dictionaries are appended only after a successful parse, so a failed load leaves no partial
    // scheme.
    updateEngineSettingScheme(index, scheme);
    return scheme;
  }

  /**
   * Rewrites engine setting scheme.
   * Inserts mutable dictionaries into the setting scheme if necessary.
   * Subclasses can override this method to do more updates to the setting scheme, while it is
   * recommended to call {@code super.updateEngineSettingScheme()} first in the subclass method
   * implementation to ensure correct data certification.
   * <p>
   * This function is called only in {@link #loadAndUpdateEngineSettingScheme}.
   * @param index Index of the engine to be updated settings scheme for.
   * @param scheme Engine settings scheme to be updated.
   */
  protected void updateEngineSettingScheme(int index, EngineSettingScheme scheme) {
    // The local dictionary setting is optional; the main one is always passed on, and a null one
    // is ignored downstream.
    if (scheme.localDictionaryData != null) {
      updateDictionaryDataSetting(index, scheme.localDictionaryData);
    }
    updateDictionaryDataSetting(index, scheme.dictionaryData);
  }

  private void updateDictionaryDataSetting(int index, DictionaryDataSetting dataSetting) {
    for (MutableDictionaryType type : MutableDictionaryType.values()) {
      if (shouldEnrollMutableDictionary(index, type)) {
        appendMutableDictionaryToDictionaryDataSetting(dataSetting, type);
      }
    }
  }

  /**
   * Determines whether a mutable dictionary should be enrolled to support an engine.
   * @param engineIndex Index of the engine to be checked.
   * @param dictionaryType Type of the mutable dictionary to be checked
   * @return true if the dictionary should be enrolled to support the engine; false otherwise.
   */
  protected boolean shouldEnrollMutableDictionary(int engineIndex,
      MutableDictionaryType dictionaryType) {
    // The default ignores the engine index, so a dictionary is enrolled for every engine or for
    // none.
    return mShouldEnrollMutableDictionary[dictionaryType.ordinal()];
  }

  private void appendMutableDictionaryToDictionaryDataSetting(DictionaryDataSetting dataSetting,
      MutableDictionaryType dictionaryType) {
    String fileName = getMutableDictionaryFileName(dictionaryType);
    int dictionaryTypeValue = getMutableDictionaryDictionaryType(dictionaryType);
    // A dictionary is appended only with both a file name and a nonzero dictionary type.
    if (fileName != null && dictionaryTypeValue != 0) {
      appendItemToDictionaryDataSetting(dataSetting, fileName, dictionaryTypeValue);
    }
  }

  protected static final void appendItemToDictionaryDataSetting(DictionaryDataSetting dataSetting,
      String fileName, int dictionaryType) {
    if (dataSetting != null) {
      DictionaryDataItem item = new DictionaryDataItem();
      item.name = fileName;
      item.type = dictionaryType;
      if (dataSetting.items == null) {
        dataSetting.items = new DictionaryDataItem[] {item};
      } else {
        // Grows the array by one, keeping existing items in order: two items become three with the
        // new one last.
        DictionaryDataItem[] data = Arrays.copyOf(dataSetting.items, dataSetting.items.length + 1);
        data[data.length - 1] = item;
        dataSetting.items = data;
      }
    }
  }

  /**
   * Enrolls accessors setting schemes for all mutable dictionaries.
   * Called by {@code initialize()}.
   */
  protected final void enrollMutableDictionaryAccessorSettingSchemes() {
    String[] accessorIds = getMutableDictionaryAccessorIds();
    String[] settingSchemeFileNames = getMutableDictionaryAccessorSettingSchemeFileNames();
    if (accessorIds == null || settingSchemeFileNames == null) {
      return;
    }
    for (int i = 0; i < accessorIds.length; ++i) {
      // Indexes stay aligned with the enum; a null at either array skips that accessor.
      if (accessorIds[i] != null && settingSchemeFileNames[i] != null) {
        byte[] settingScheme = mSettingManager.loadBuiltInSettingScheme(
            settingSchemeFileNames[i], getDataBundleLibraryFileName());
        // The loaded bytes are passed on unchecked, even when loading returned null.
        mSettingManager.enrollSettingScheme(accessorIds[i], "", settingScheme);
      }
    }
  }

  /**
   * Called at the end of {@link #initialize}.
   * This method is empty by default, and subclasses can override it to do all remaining
   * initializations after base class methods.
   */
  protected void postInitialize() {
  }

  /**
   * If the app engines use mutable dictionaries, this method should return an array containing
   * names of all these dictionaries. The returned array must have the same size as the array
   * returned by {@link #getMutableDictionaryAccessorIds}, {@link #getMutableDictionaryDataTypes},
   * and {@link #getMutableDictionaryAccessorSettingSchemeFileNames}. and the entries in each
   * array must be related to the same mutable dictionary.
   *
   * If the app does not use mutable dictionaries, this method should return null
   *
   * The index of each mutable dictionary file name must be index of type of the dictionary,
   * which is defined by MutableDictionayType.
   */
  public String[] getMutableDictionaryFileNames() {
    return null;
  }

  public final String getMutableDictionaryFileName(MutableDictionaryType dictionaryType) {
    String[] fileNames = getMutableDictionaryFileNames();
    return fileNames != null ? fileNames[dictionaryType.ordinal()] : null;
  }

  /**
   * If the app engines use mutable dictionaries, this method should return an array containing
   * types of all these dictionaries. The returned array must have the same size as the array
   * returned by {@link #getMutableDictionaryAccessorIds} and
   * {@link #getMutableDictionaryAccessorSettingSchemeFileNames}, and the entries in each array
   * must be related to the same mutable dictionary.
   *
   * If the app does not use mutable dictionaries, this method should return null.
   *
   * The index of each mutable dictionary data type must be index of type of the dictionary,
   * which is defined by MutableDictionayType.
   *
   * @return An array containing types of all mutable dictionaries.
   */
  protected int[] getMutableDictionaryDataTypes() {
    return DEFAULT_MUTABLE_DICTIONARY_DATA_TYPES;
  }

  protected final int getMutableDictionaryDataType(MutableDictionaryType dictionaryType) {
    int[] dataTypes = getMutableDictionaryDataTypes();
    return dataTypes != null ? dataTypes[dictionaryType.ordinal()] : 0;
  }

  /**
   * If the app engines use mutable dictionaries, this method should return an array containing
   * dictionary types of all these dictionaries. The returned array must have the same size as
   * the array returned by {@link #getMutableDictionaryAccessorIds},
   * {@link #getMutableDictionaryFileNames}, {@link #getMutableDictionaryDataTypes} and
   * {@link #getMutableDictionaryAccessorSettingSchemeFileNames}, and the entries in each array
   * must be related to the same mutable dictionary.
   *
   * If the app does not use mutable dictionaries, this method should return null
   * 
   * The index of each dictionary type value must be index of type of the dictionary, which is
   * defined by MutableDictionayType.
   *
   * @return An array containing dictionary types of all mutable dictionaries.
   */
  protected int[] getMutableDictionaryDictionaryTypes() {
    return DEFAULT_MUTABLE_DICTIONARY_DICTIONARY_TYPES;
  }

  protected final int getMutableDictionaryDictionaryType(MutableDictionaryType dictionaryType) {
    int[] dictionaryTypes = getMutableDictionaryDictionaryTypes();
    return dictionaryTypes != null ? dictionaryTypes[dictionaryType.ordinal()] : 0;
  }

  /**
   * The returned array must have the same size as the array returned by
   * {@link #getMutableDictionaryFileNames}, {@link #getMutableDictionaryDataTypes} and
   * {@link #getMutableDictionaryAccessorSettingSchemeFileNames}, and the entries in each array
   * must be related to the same mutable dictionary.
   *
   * The index of each mutable dictionary accessor id must be index of type of the dictionary,
   * which is defined by MutableDictionayType.
   *
   * @return An array containing ids of accessors of all mutable dictionaries.
   */
  public String[] getMutableDictionaryAccessorIds() {
    return MUTABLE_DICTIONARY_ACCESSOR_IDS;
  }

  private String getMutableDictionaryAccessorId(MutableDictionaryType dictionaryType) {
    String[] ids = getMutableDictionaryAccessorIds();
    return ids != null ? ids[dictionaryType.ordinal()] : null;
  }

  /**
   * The returned array must have the same size as the array returned by
   * {@link #getMutableDictionaryFileNames}, {@link #getMutableDictionaryDataTypes} and
   * {@link #getMutableDictionaryAccessorIds}, and the entries in each array
   * must be related to the same mutable dictionary.
   *
   * The index of each mutable dictionary accessor setting scheme file name array must be index
   * of type of the dictionary, which is defined by MutableDictionayType.
   *
   * @return An array containing names of the setting scheme files of all mutable dictionary
   * accessors.
   */
  public String[] getMutableDictionaryAccessorSettingSchemeFileNames() {
    return null;
  }

  public String getDataSchemeFileName() {
    return DATA_SCHEME_FILE_NAME;
  }

  public abstract String getDataBundleLibraryFileName();

  /**
   * Returns the IDs of engines supported by the app.
   *
   * @return The engine ID IDs of engines supported by the app. The order of engines is significant.
   */
  public abstract String[] getEngineIds();

  /**
   * The returned array must have the same size as the array returned by {@link #getEngineIds}, and
   * the entries in each array must be related to the same engine.
   *
   * @return An array containing names of the setting scheme files bundled in the library.
   */
  public abstract String[] getEngineSettingSchemeFileNames();

  public final void enrollMutableDictionary(Context context, String dictionaryFileName,
      int dataType, int tokenCategory) {
    DataManager dataManager = getDataManager();
    File dictionaryFile = context.getFileStreamPath(dictionaryFileName);
    boolean enrolled = false;
    // A missing or unreadable file, or a refused enrollment, falls through to an empty dictionary
    // under the same name.
    if (dictionaryFile.exists()) {
      try {
        FileInputStream input = context.openFileInput(dictionaryFileName);
        try {
          enrolled = dataManager.enrollMutableDictionary(dictionaryFileName, dataType,
              input.getFD(), 0, (int)dictionaryFile.length(), tokenCategory);
          if (!enrolled) {
            Logger.warn("Failed to enroll local dictionary %s", dictionaryFileName);
          }
        } finally {
          input.close();
        }
      } catch (IOException e) {
      }
    }
    // Errors are logged only when the empty fallback also fails.
    if (!enrolled) {
      enrolled = dataManager.enrollEmptyMutableDictionary(dictionaryFileName, dataType,
          tokenCategory);
      if (!enrolled) {
        Logger.error("Failed to enroll local dictionary %s", dictionaryFileName);
      }
    }
  }

  /**
   * Returns data manager instance in HMM library.
   *
   * @return The instance of data manager in HMM library
   */
  public final DataManager getDataManager() {
    return mEngineFactory.getDataManager();
  }

  public final SettingManager getSettingManager() {
    return mSettingManager;
  }

  public final long createNativeEngine(String engineId) {
    String[] ids = getEngineIds();
    for (String id : ids) {
      if (id.equals(engineId)) {
        return mEngineFactory.createNativeEngine(engineId, "");
      }
    }
    // 0 is returned for an id the app does not list.
    return 0;
  }

  public final MutableDictionaryAccessorInterface createMutableDictionaryAccessor(
      MutableDictionaryType dictionaryType) {
    String accessorId = getMutableDictionaryAccessorId(dictionaryType);
    String dictionaryName = getMutableDictionaryFileName(dictionaryType);
    // An accessor is created only when the type has both an id and a file name.
    return accessorId != null && dictionaryName != null
        ? createMutableDictionaryAccessor(accessorId, dictionaryName)
        : null;
  }

  public final MutableDictionaryAccessorInterface createMutableDictionaryAccessor(
      String accessorId, String dictionaryName) {
    return mEngineFactory.createMutableDictionaryAccessor(accessorId, "", dictionaryName);
  }

  /**
   * Registers an observer to get notified when mutable runtime data is changed.
   * @param listener Observer for mutable runtime data change.
   */
  public synchronized final void registerMutableDataChangedListener(
      OnMutableDataChangedListener listener) {
    mDataChangeListeners.add(listener);
  }

  /**
   * Unregisters the observer to stop watching mutable data changed event.
   * @param listener Observer for mutable runtime data change.
   */
  public synchronized final void unregisterMutableDataChangedListener(
      OnMutableDataChangedListener listener) {
    mDataChangeListeners.remove(listener);
  }

  public final void notifyMutableDictionaryDataChanged(
      final MutableDictionaryType dictionaryType) {
    final int dictionaryTypeId = dictionaryType.ordinal();
    final String fileName = getMutableDictionaryFileName(dictionaryType);
    if (fileName == null) {
      return;
    }
    final int dataType = getMutableDictionaryDataTypes()[dictionaryTypeId];
    // Re-enrollment and notification are posted to the main thread, which the listener contract
    // requires.
    mHandlerOnMainThread.post(new Runnable() {
      public void run() {
        enrollMutableDictionary(mContext, fileName, dataType,
            getMutableDictionaryTokenCategory(dictionaryType));
        notifyDataChanged();
      }
    });
  }

  /**
   * Notifies data changed event for mutable runtime data of all mutable dictionary engineTypes.
   */
  protected final synchronized void notifyDataChanged() {
    for (OnMutableDataChangedListener listener : mDataChangeListeners) {
      listener.onMutableDataChanged();
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    for (int i = 0; i < MutableDictionaryType.values().length; ++i) {
      int resId = SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID[i];
      // Each preference change is matched against every dictionary type's key resource.
      if (mPreferences.isPreferenceKey(key, resId)) {
        checkAndRefreshMutableDictionaryDataSetting(i);
      }
    }
  }

  /**
   * Checks whether the preference at the given index has been changed.
   * If changed, refresh the dict setting in the engine setting schemes and
   * notify data changed event.
   *
   * @param index Preference key index.
   */
  private void checkAndRefreshMutableDictionaryDataSetting(int index) {
    int preferenceId = SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID[index];
    // Types sharing this key resource are skipped, so changing it does not re-enroll them here.
    if (preferenceId == R.string.pref_key_enable_user_dictionary) {
      // This preference is not handled here.
      return;
    }
    boolean shouldEnroll = mPreferences.getBoolean(preferenceId, false);
    // Acts only on an actual change from the cached value, so repeated writes of the same value
    // are ignored.
    if (mShouldEnrollMutableDictionary[index] != shouldEnroll) {
      mShouldEnrollMutableDictionary[index] = shouldEnroll;
      if (!shouldEnroll) {
        // Turning a dictionary off deletes its file before the schemes are rebuilt without it.
        deleteMutableDictionary(mContext, index);
      }
      updateAllEngineSettingSchemes();
      // Re-enrollment after deletion finds no file and enrolls an empty dictionary under the same
      // name.
      notifyMutableDictionaryDataChanged(MutableDictionaryType.values()[index]);
    }
  }

  private void deleteMutableDictionary(Context context, int dictionaryIndex) {
    MutableDictionaryType dictionaryType = MutableDictionaryType.values()[dictionaryIndex];
    String dictionaryFileName = getMutableDictionaryFileName(dictionaryType);
    if (dictionaryFileName != null) {
      File fileToDelete = context.getFileStreamPath(dictionaryFileName);
      if (fileToDelete != null) {
        fileToDelete.delete();
      }
    }
  }

  /**
   * {@inheritDoc}
   * Note: Subclasses need to override this class to specify their own downloadable data
   * consumer ID.
   */
  @Override
  public String getConsumerId() {
    Logger.log("You need to override this method to specify your own downloadable data consumer " +
        "ID.");
    // Subclasses are expected to return their own id; this default only logs a reminder.
    return "AbstractHmmEngineFactory";
  }
}
