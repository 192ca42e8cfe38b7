/*
 * A factory is cached per application context and supplies the base factory with the engine ids
 * and the data bundle, setting scheme and mutable dictionary file names; the base factory creates
 * engines by id. It must be obtained through getInstance, because that is where initialize is
 * called. getEngine and getT9Engine ask for the two ids that getEngineIds lists.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.HmmEngineInterface;

/** The English HMM engines and their data: one for QWERTY typing, one for the 12-key keypad. */
public class EnglishHmmEngineFactoryProvider extends AbstractHmmEngineFactory {
  public static final String ENGLISH = "english";
  public static final String ENGLISH_T9 = "english_t9";

  private static EnglishHmmEngineFactoryProvider instance;

  private EnglishHmmEngineFactoryProvider(Context context) {
    super(context);
  }

  /** The factory of the application {@code context} belongs to, initialized. */
  public static synchronized EnglishHmmEngineFactoryProvider getInstance(Context context) {
    Context appContext = context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
    // The cached factory is replaced, and the new one initialized, when none exists yet or a
    // different application context is passed, compared by identity. Both steps run under the
    // class lock.
    if (instance == null || instance.mContext != appContext) {
      instance = new EnglishHmmEngineFactoryProvider(appContext);
      instance.initialize();
    }
    return instance;
  }

  public HmmEngineInterface getEngine() {
    return createEngine(ENGLISH);
  }

  public HmmEngineInterface getT9Engine() {
    return createEngine(ENGLISH_T9);
  }

  @Override
  public String getDataBundleLibraryFileName() {
    return "english_hmm_data";
  }

  @Override
  public String[] getEngineIds() {
    return new String[] {ENGLISH, ENGLISH_T9};
  }

  @Override
  public String[] getEngineSettingSchemeFileNames() {
    return new String[] {"english_setting", "english_t9_setting"};
  }

  @Override
  public String[] getMutableDictionaryFileNames() {
    return new String[] {"english_new_words", "english_contacts", "english_user_dictionary",
        "english_shortcuts"};
  }

  /** The app's one list of data packages, whichever engine factory is made first. */
  @Override
  protected int getDataPackageDefsFileId() {
    return R.xml.data_package_defs;
  }

  @Override
  public String getConsumerId() {
    return "english_hmm";
  }
}
