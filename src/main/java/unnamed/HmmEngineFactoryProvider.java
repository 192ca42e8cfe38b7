/*
 * Builds and keeps one Hindi HMM engine factory per application context, and feeds its shortcuts
 * dictionary from the system user dictionary. getInstance creates the factory and initializes it.
 * It then attaches a contacts importer and a shortcuts importer, registers a main-thread observer
 * on the user dictionary, and runs a first import. After that, user-dictionary changes and changes
 * to the shortcuts setting both go through importShortcuts, which imports only while the shortcuts
 * dictionary is enrolled. The engine ids and setting scheme files are positional, and index 0 is
 * Hinglish in each array, which shouldEnrollMutableDictionary relies on.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.UserDictionary;
import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.framework.core.AbstractContentDataManager;
import com.google.android.apps.inputmethod.libs.framework.core.ContactsDataManager;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.BasicUserContactsDictionaryImporter;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;
import com.google.android.apps.inputmethod.libs.hmm.ShortcutsDictionaryImporter;

/**
 * The Hindi HMM engines and their data: Hinglish (Hindi and English words typed in Roman
 * letters), Hindi transliteration (Roman letters to Devanagari) and Hindi (Devanagari input, from
 * the Inscript keyboard or handwriting). Only the Hinglish engine learns into the mutable
 * dictionaries.
 */
public class HmmEngineFactoryProvider extends AbstractHmmEngineFactory {
  /**
   * Engine ids; getEngineIds lists them in this order, so Hinglish is engine index 0 and its
   * setting scheme is hinglish_setting at the same index.
   */
  public static final String HINGLISH = "hinglish";
  public static final String HINDI_TRANSLITERATION = "hindi_transliteration";
  public static final String HINDI = "hindi";
  /**
   * The language of the Hinglish words (data_scheme): the user dictionary's words, which the sync
   * uploads, unlike the unknown-language (0) words the English typing path learns.
   */
  public static final int HINGLISH_LANGUAGE = 3;

  /**
   * The shared factory, guarded by getInstance's class lock and replaced whenever getInstance is
   * called with a different application context.
   */
  private static HmmEngineFactoryProvider instance;

  /**
   * Created once per factory in getInstance and held here, so they live as long as the factory.
   */
  private ContactsDataManager contactsDataManager;
  private AbstractContentDataManager shortcutsImport;

  /** A shortcut is typed as one token for its word; a word with no shortcut is left out. */
  private static final ShortcutsDictionaryImporter.EntryGenerator SHORTCUT_ENTRIES =
      new ShortcutsDictionaryImporter.EntryGenerator() {
        @Override
        public Entry getMutableDictionaryEntry(String language, String word, String pron,
            int freq) {
          // Example: a word "dil" with pron "dl" gives an entry whose only token is "dl", with
          // freq passed on unchanged; an empty word or pron gives null, so that row adds nothing.
          return TextUtils.isEmpty(word) || TextUtils.isEmpty(pron) ? null
              : new Entry(new String[] {pron}, new int[] {0}, word, freq, true, false,
                  SHORTCUTS_TOKEN_CATEGORY);
        }
      };

  private HmmEngineFactoryProvider(Context context) {
    super(context);
  }

  /** The factory of the application {@code context} belongs to, initialized. */
  public static synchronized HmmEngineFactoryProvider getInstance(Context context) {
    // Uses the given context itself when getApplicationContext() returns null.
    Context appContext = context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
    // A factory is reused only for the same application context object (identity, not equals);
    // otherwise a new one is built and initialized before its importers are attached.
    if (instance == null || instance.mContext != appContext) {
      instance = new HmmEngineFactoryProvider(appContext);
      instance.initialize();
      // Contact names reach the Hinglish engine's contacts dictionary while its setting is on.
      instance.contactsDataManager = new ContactsDataManager(appContext,
          new ContactsContentDataManager(appContext,
              new BasicUserContactsDictionaryImporter(appContext, instance)));
      // The user dictionary's shortcuts reach the shortcuts dictionary while its setting is on:
      // now, when the setting turns on, and when the user dictionary changes.
      final HmmEngineFactoryProvider factory = instance;
      // The shortcuts importer must exist before the observer and the first import below, since
      // both reach it through importShortcuts.
      factory.shortcutsImport = new ShortcutsContentDataManager(appContext,
          new ShortcutsDictionaryImporter(appContext, factory, SHORTCUT_ENTRIES));
      // Observes the whole words table including descendant URIs; onChange runs on the main
      // looper, so imports it triggers start on the main thread.
      appContext.getContentResolver().registerContentObserver(UserDictionary.Words.CONTENT_URI,
          true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
              factory.importShortcuts();
            }
          });
      // Initial import, so shortcuts already in the user dictionary arrive without waiting for a
      // change.
      factory.importShortcuts();
    }
    return instance;
  }

  private void importShortcuts() {
    // Reads the enrollment flag of the shortcuts dictionary by its enum ordinal; while it is off,
    // neither the observer nor a preference change imports anything.
    if (mShouldEnrollMutableDictionary[MutableDictionaryType.SHORTCUTS_DICTIONARY.ordinal()]) {
      shortcutsImport.process();
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    // The base class handles the key first, so anything it updates for this key is in place before
    // importShortcuts reads the enrollment flag.
    super.onSharedPreferenceChanged(preferences, key);
    if (mPreferences.isPreferenceKey(key, R.string.pref_key_enable_shortcuts_dictionary)) {
      importShortcuts();
    }
  }

  /** The Hinglish engine. */
  public HmmEngineInterface getEngine() {
    return createEngine(HINGLISH);
  }

  @Override
  public String getDataBundleLibraryFileName() {
    return "hindi_hmm_data";
  }

  @Override
  public String[] getEngineIds() {
    return new String[] {HINGLISH, HINDI_TRANSLITERATION, HINDI};
  }

  @Override
  public String[] getEngineSettingSchemeFileNames() {
    return new String[] {"hinglish_setting", "hindi_transliteration_setting", "hindi_setting"};
  }

  @Override
  public String[] getMutableDictionaryFileNames() {
    return new String[] {"hindi_new_words", "hindi_contacts", "hindi_user_dictionary",
        "hindi_shortcuts"};
  }

  @Override
  protected boolean shouldEnrollMutableDictionary(int engineIndex, MutableDictionaryType type) {
    // Only engine index 0, Hinglish per getEngineIds, enrolls any mutable dictionary, and only
    // where the base rule also allows it; the transliteration and Devanagari engines never do.
    return engineIndex == 0 && super.shouldEnrollMutableDictionary(engineIndex, type);
  }

  /** The app's one list of data packages, whichever engine factory is made first. */
  @Override
  protected int getDataPackageDefsFileId() {
    return R.xml.data_package_defs;
  }

  @Override
  public String getConsumerId() {
    return "hindi_hmm";
  }
}
