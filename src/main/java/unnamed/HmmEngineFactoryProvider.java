package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.framework.core.ContactsDataManager;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.BasicUserContactsDictionaryImporter;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;

/**
 * The Hindi HMM engines and their data: Hinglish (Hindi and English words typed in Roman
 * letters), Hindi transliteration (Roman letters to Devanagari) and Hindi (Devanagari input, from
 * the Inscript keyboard or handwriting). Only the Hinglish engine learns into the mutable
 * dictionaries.
 */
public class HmmEngineFactoryProvider extends AbstractHmmEngineFactory {
  public static final String HINGLISH = "hinglish";
  public static final String HINDI_TRANSLITERATION = "hindi_transliteration";
  public static final String HINDI = "hindi";
  /**
   * The language of the Hinglish words (data_scheme): the user dictionary's words, which the sync
   * uploads, unlike the unknown-language (0) words the English typing path learns.
   */
  public static final int HINGLISH_LANGUAGE = 3;

  private static HmmEngineFactoryProvider instance;

  private ContactsDataManager contactsDataManager;

  private HmmEngineFactoryProvider(Context context) {
    super(context);
  }

  /** The factory of the application {@code context} belongs to, initialized. */
  public static synchronized HmmEngineFactoryProvider getInstance(Context context) {
    Context appContext = context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
    if (instance == null || instance.mContext != appContext) {
      instance = new HmmEngineFactoryProvider(appContext);
      instance.initialize();
      // Contact names reach the Hinglish engine's contacts dictionary while its setting is on.
      instance.contactsDataManager = new ContactsDataManager(appContext,
          new ContactsContentDataManager(appContext,
              new BasicUserContactsDictionaryImporter(appContext, instance)));
    }
    return instance;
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
