package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TimingLogger;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.BundleXmlHandler;
import unnamed.DebugFlags;
import unnamed.EditorInfoUtils;
import unnamed.ExperimentConfig;
import unnamed.InputMethodSubtypeUtils;
import unnamed.Logger;
import unnamed.MetricsFactory;

/**
 * Stores and organizes a collection of all {@link InputBundle}s for the current
 * UI configuration, allowing for switching to a given {@link InputBundle} based
 * on {@link EditorInfo}.
 */
public final class InputBundleManager {
  public interface Delegate {
    /**
     * Called when switching to a new {@link InputBundle}.
     *
     * @param inputType An input type attribute of {@link EditorInfo}.
     * @param previousBundle the previous input bundle.
     * @param newBundle The new {@link InputBundle} that is about to show.
     */
    void didSwitchToInputBundle(int inputType, InputBundle previousBundle, InputBundle newBundle);

    /**
     * Gets the default language for the given editor.
     */
    String getDefaultLanguageForEditorInfo(EditorInfo editorInfo);

    /**
     * Checks if the given language is available.
     */
    boolean isLanguageEnabled(String language);

    /**
     * Checks if the input bundle of the given definition is offered.
     */
    boolean isInputBundleEnabled(ImeDef imeDef);

    /**
     * Checks if IME should switch to Dashboard keyboard in the given editor.
     */
    boolean shouldSwitchToDashboard(int inputType);
  }

  /**
   * A factory for {@link InputBundle} instances.
   */
  public final InputBundle.InputBundleBuilder bundleFactory;

  /** A delegate object */
  private Delegate delegate;

  private EditorInfo editorInfo;

  /**
   * Stores all the input bundles available to this manager.
   */
  public final ArrayList<InputBundle> bundles = new ArrayList<>();

  /**
   * Maps language names to lists of input bundles for that language.
   */
  public final Map<String, List<InputBundle>> bundlesByLanguage = new HashMap<>();

  /**
   * A list of all {@link InputBundle} for user selectable languages that may be shown in the
   * current configuration. Used for cycling through available languages when switching languages.
   */
  private List<InputBundle> enabledBundles = new ArrayList<>();

  /**
   * A list of language names corresponding to {@link #enabledBundles}.
   */
  private List<String> enabledLanguages = new ArrayList<>();

  /**
   * Maps IME ids to {@link InputBundle}s.  Used for quickly finding bundles by id.
   */
  private Map<String, InputBundle> bundlesById = new HashMap<>();

  /**
   * The {@link android.content.Context} to be used.
   */
  private Context context;

  /**
   * The prime keyboard type of the bundles that are in use.
   */
  private ImeDef.PrimeKeyboardType primeKeyboardType = ImeDef.PrimeKeyboardType.SOFT;

  /**
   * {@code true} if the last active language should be remembered and used again.
   */
  public boolean autoLanguage = true;

  /**
   * {@code true} whether to remember the keyboard used for each language.
   */
  public boolean subtypeMemory = true;

  /**
   * The currently shown language keyboard, or {@code null} if none.
   */
  public InputBundle currentBundle;

  /**
   * The keyboard that was shown before the last switch.
   */
  public InputBundle previousBundle;

  /**
   * The keyboard that was active when the keyboard was last deactivated.
   */
  public InputBundle savedBundle;

  /**
   * {@code true} if the keyboard is currently active.
   */
  public boolean bundleActive;

  private ExperimentConfig languagePreferences;

  /** The application subtype */
  public InputMethodSubtype activeSubtype;

  private IMetrics metrics = MetricsFactory.create();

  /**
   * Creates a new input bundle manager.
   *
   * @param context The {@link Context} which is used for initialization.
   * @param delegate A delegate object.
   * @param bundleFactory A factory for building {@link InputBundle} objects.
   */
  public InputBundleManager(
      Context context, Delegate delegate, InputBundle.InputBundleBuilder bundleFactory) {
    this.context = context;
    this.delegate = delegate;
    this.bundleFactory = bundleFactory;
    this.languagePreferences = ExperimentConfig.getInstance(context);
  }

  /**
   * Sets the prime keyboard type and rebuilds the bundle lookups for the bundles of that type.
   *
   * @param primeKeyboardType The type of keyboard to use.
   */
  public final void setPrimeKeyboardType(ImeDef.PrimeKeyboardType primeKeyboardType) {
    this.primeKeyboardType = primeKeyboardType;
    this.bundlesById.clear();
    this.bundlesByLanguage.clear();
    this.enabledBundles.clear();
    this.enabledLanguages.clear();

    for (InputBundle bundle : bundles) {
      if (bundle.getPrimeKeyboardType() == primeKeyboardType
          && delegate.isInputBundleEnabled(bundle.imeDef)) {
        bundlesById.put(bundle.imeDef.id, bundle);

        // Adds to bundlesByLanguage
        List<InputBundle> list = bundlesByLanguage.get(getLanguage(bundle));
        if (list == null) {
          list = new ArrayList<>();
          bundlesByLanguage.put(getLanguage(bundle), list);
        }
        list.add(bundle);

        // Adds to enabledBundles/enabledLanguages
        String language = bundle.imeDef.language;
        // Bundles for default languages such as the password, number and phone ones are reachable
        // by id and language but never join the user cycling lists.
        if (!InputMethodSubtypeUtils.isDefaultLanguage(language)) {
          enabledBundles.add(bundle);
          // A language with several bundles appears once here, while each of its bundles is added
          // to enabledBundles.
          if (!enabledLanguages.contains(language)) {
            enabledLanguages.add(language);
          }
        }
      }
    }
    // Reset bundle to that defined by the editor, in case it was previously overridden.
    InputBundle bundle = selectBundleForEditor();
    if (bundle != null) {
      setCurrentBundle(bundle);
    }
  }

  /**
   * Handles onStartInput from SoftKeyboard and selects corresponding InputBundle.
   *
   * @param editorInfo The editor info attributes.
   * @param restarting {@code true} if we are restarting input on the same text field.
   */
  public final void onStartInput(EditorInfo editorInfo, boolean restarting) {
    this.editorInfo = editorInfo;
    // Determine which bundle should be in use after this input starts.
    InputBundle newBundle = selectBundleForEditor();
    // Reference comparison is used, so a null result while a bundle is showing counts as a switch
    // and closes that bundle without opening another.
    boolean switchedToDifferentBundle = (currentBundle != newBundle);

    if (switchedToDifferentBundle) { // Switching to a different keyboard.
      // Deactivate and close the current keyboard.
      if (currentBundle != null) {
        // The bundle is deactivated before closeIme, the same order setCurrentBundle uses.
        // Clearing currentBundle here means the later setCurrentBundle records null as
        // previousBundle.
        deactivateCurrentBundle();
        currentBundle.closeIme();
        currentBundle = null;
      }

      if (newBundle != null) {
        setCurrentBundle(newBundle);
      } else {
        Logger.warn("Ime is not available for EditorInfo, inputType=%d", editorInfo.inputType);
      }
    }

    // Cancel current composition if the new bundle is active and not switched to different bundle.
    if (restarting && bundleActive && !switchedToDifferentBundle && currentBundle != null) {
      currentBundle.cancelComposition();
    }
  }

  /**
   * Selects an {@link ImeDef} based on the given {@link EditorInfo} and returns the corresponding
   * {@link InputBundle}. The language of the selected {@link InputBundle} is either one of the
   * default system languages, or the last language used by the user.
   */
  private final InputBundle selectBundleForEditor() {
    String language = null;
    // Choose bundle to use based on Editor attributes.
    if (EditorInfoUtils.isPassword(editorInfo) || EditorInfoUtils.isVisiblePassword(editorInfo)) {
      // Password fields must use combined password bundle.
      language = EditorInfoUtils.isAsciiOnly(editorInfo)
          ? "und-Latn-x-password-ascii"
          : "und-Latn-x-password";
    } else if (EditorInfoUtils.isNumberPassword(editorInfo)) {
      // Password number fields use the number password bundle.
      language = "und-Latn-x-number-password";
    } else if (EditorInfoUtils.isNumber(editorInfo)) {
      // Use the prime keyboard for numerical input
      language = "und-Latn-x-number";
    } else if (EditorInfoUtils.isPhone(editorInfo)) {
      // Use the prime keyboard for phone number
      language = "und-Latn-x-phone-number";
    } else if (EditorInfoUtils.isDateTime(editorInfo)) {
      // Use the prime keyboard for date and time input
      language = "und-Latn-x-date-time";
    }

    String resolvedLanguage;
    // Only plain text fields consult the remembered language, and only when autoLanguage is set.
    // Special fields resolve their fixed language with no default.
    if (language == null) {
      // No specific instruction is given by the Editor, use PK for default language.
      String defaultLanguage = delegate.getDefaultLanguageForEditorInfo(editorInfo);
      String lastLanguage = defaultLanguage;
      if (autoLanguage) {
        // Use the previous active language if auto language is enabled.
        lastLanguage =
            languagePreferences.getString(getActiveLanguageKey(), defaultLanguage);
      }
      resolvedLanguage = resolveLanguage(lastLanguage, defaultLanguage);
    } else {
      resolvedLanguage = resolveLanguage(language, null);
    }

    // The result can be null when nothing matches, for example when resolveLanguage returned an
    // empty string and no bundles are loaded.
    String ime = resolveBundleId(resolvedLanguage);
    return getBundleById(ime);
  }

  /**
   * Selects an {@link ImeDef} based on the given language and returns the corresponding
   * {@link InputBundle}.
   * Returns {@code null} if no such InputBundle is found.
   */
  public final InputBundle getBundleForLanguage(String language) {
    // Only remembered ids that are still in bundlesById are returned; a language with nothing
    // remembered yields a null id and so a null bundle.
    String ime = getBundleIdFromPrefs(language);
    return bundlesById.get(ime);
  }

  /**
   * Parses {@link InputBundle}s from the given XML resource.
   */
  public final void loadBundlesFromXml(int xmlResourceId) {
    parseBundlesFromXml(xmlResourceId, null, null, false);
  }

  /**
   * Parses {@link InputBundle}s from the given XML resource.
   */
  public final void parseBundlesFromXml(
      int xmlResourceId, String language, String region, boolean loadKeyboards) {
    SimpleXmlParser parser = SimpleXmlParser.create(context, xmlResourceId);
    try {
      // The language and region arguments are not passed on to the handler; only loadKeyboards is.
      // Parse errors are logged and parsing stops, keeping whatever the handler added before the
      // failure.
      parser.parse(new BundleXmlHandler(this, null, null, loadKeyboards));
    } catch (XmlPullParserException | IOException e) {
      Logger.warn(e);
    } finally {
      parser.close();
    }
  }

  /**
   * Gets an input bundle for the given id.
   */
  public final InputBundle getBundleById(String id) {
    return bundlesById.get(id);
  }

  /**
   * Switches to a bundle for the given language.
   */
  public final void switchToLanguage(String language) {
    // Use the given language as default language, resolve and adjust it.
    String resolvedLanguage = resolveLanguage(language, null);
    // An empty string from resolveLanguage means nothing matched, and in that case no switch is
    // tried.
    if (!TextUtils.isEmpty(resolvedLanguage)) {
      String bundleId = resolveBundleId(resolvedLanguage);
      switchToBundleById(bundleId);
    }
  }

  /**
   * Switches to an {@link InputBundle} for the given IME id.
   */
  public final void switchToBundleById(String bundleId) {
    // A request for the bundle already showing does nothing, so no preferences are written and the
    // delegate is not called.
    if (currentBundle == null || !currentBundle.imeDef.id.equals(bundleId)) {
      InputBundle newBundle = bundlesById.get(bundleId);
      if (newBundle != null) {
        setCurrentBundle(newBundle);
      } else {
        Logger.warn(
            "Ime %s is not available for the current configuration.", bundleId);
      }
    }
  }

  /**
   * Sets the new {@link InputBundle} that will be shown, deactivating and closing the old one.
   *
   * <p>This method will return immediately if newBundle is the same as the current bundle.
   *
   * @param newBundle The new {@link InputBundle}.
   */
  private void setCurrentBundle(InputBundle newBundle) {
    // Only do setCurrentBundle if newBundle is different from the current.
    if (newBundle == currentBundle) {
      return;
    }
    TimingLogger timingLogger = null;
    if (DebugFlags.timingEnabled) {
      timingLogger = Logger.createTimingLogger("Switch to input bundle:" + newBundle.imeDef.id);
    }
    // The order matters: deactivate while currentBundle is still the old one, then close it, then
    // swap the references, then activate, so each call acts on the right bundle.
    deactivateCurrentBundle();

    if (currentBundle != null) {
      currentBundle.closeIme();
    }
    previousBundle = currentBundle;
    currentBundle = newBundle;
    activateCurrentBundle();

    // Bundles that are not in the lookups for the current prime keyboard type are shown, but
    // nothing is remembered for them.
    if (bundlesById.containsValue(currentBundle)) { // Only for known IME.
      if (currentBundle != null && subtypeMemory) {
        String language = currentBundle.imeDef.language;
        String imeKey = buildPrefKey(primeKeyboardType, language);
        languagePreferences.putString(imeKey, currentBundle.imeDef.id);
        // Also remember the keyboard for the current orientation.
        if (OrientationAwarePreferences.getInstance(context).experimentConfig.getBoolean(
            R.bool.key_orientation_dependent_input_bundle_id, false)) {
          int orientation = context.getResources().getConfiguration().orientation;
          imeKey = buildOrientationPrefKey(primeKeyboardType, language, orientation);
          languagePreferences.putString(imeKey, currentBundle.imeDef.id);
        }
      }

      // Remember active language if auto language is enabled.
      if (currentBundle != null && autoLanguage && !EditorInfoUtils.isVisiblePassword(editorInfo)) {
        rememberLanguage(currentBundle.imeDef.language);
      }
    }

    // timingLogger is non-null only when the flag was set above; if the flag changes during the
    // switch, this line throws.
    if (DebugFlags.timingEnabled) {
      timingLogger.addSplit("End switch input bundle.");
      timingLogger.dumpToLog();
    }

    if (delegate != null) {
      delegate.didSwitchToInputBundle(
          getInputType(),
          previousBundle,
          newBundle);
    } 
  }

  /**
   * Switches to the next available keyboard in {@link #enabledBundles}, following the given
   * {@link InputBundle}.
   *
   * @param currentBundle The current input bundle. The next input bundle is determined against
   *     this one. May be {@code null} to use {@link #currentBundle}.
   * @return {@code true} if the bundle was changed.
   */
  public final boolean switchToNextBundle(InputBundle currentBundle) {
    if (currentBundle == null) {
      currentBundle = this.currentBundle;
    }
    // With one enabled bundle or fewer, or when the given bundle is not in the list, for example a
    // password bundle, nothing changes and false is returned.
    int cnt = enabledBundles.size();
    if (cnt > 1) {
      int i = enabledBundles.indexOf(currentBundle);
      if (i >= 0) {
        // The index wraps around: with 3 bundles, index 2 goes back to 0.
        i = (i + 1) % cnt;
        setCurrentBundle(enabledBundles.get(i));
        return true;
      }
    }
    return false;
  }

  /**
   * Switches back to the previous keyboard.
   */
  public final void switchToPreviousBundle() {
    if (previousBundle != null) {
      setCurrentBundle(previousBundle);
    }
  }

  /**
   * Switches to the next enabled language in {@link #enabledLanguages}, following the language of
   * the current bundle.
   *
   * @return {@code true} if the language was successfully switched to.
   */
  public final boolean switchToNextLanguage() {
    int cnt = enabledLanguages.size();
    if (cnt > 1) {
      // The language after the current one is tried first. If the current language is not in the
      // list, i stays -1 and no switch happens; with no current bundle the search starts at 0.
      int i = -1;
      if (currentBundle != null) {
        i = enabledLanguages.indexOf(currentBundle.imeDef.language);
        if (i >= 0) {
          i = (i + 1) % cnt;
        }
      } else {
        i = 0;
      }
      if (i >= 0) {
        int j = i;
        // At most cnt languages are checked, ending back at the start index j, so the current
        // language itself is the last one tried.
        do {
          if (delegate.isLanguageEnabled(enabledLanguages.get(i))) {
            switchToLanguage(enabledLanguages.get(i));
            return true;
          }
          i = (i + 1) % cnt;
        } while (i != j);
      }
    }
    return false;
  }

  /**
   * Activates {@link #currentBundle}, intended to be called when the keyboard is shown.
   */
  public final void activate() {
    // Calling deactivate first resets the keyboards and keeps savedBundle when activate is called
    // while already active.
    deactivateCurrentBundle();
    bundleActive = true;
    activateCurrentBundle();
  }

  /**
   * Deactivates {@link #currentBundle}, intended to be called when the keyboard is hidden.
   */
  public final void deactivate() {
    deactivateCurrentBundle();
    bundleActive = false;
  }

  private void activateCurrentBundle() {
    if (currentBundle != null && bundleActive) {
      currentBundle.activate();
    }
  }

  /**
   * Saves the {@link #currentBundle} so we can restore it later.
   */
  private void deactivateCurrentBundle() {
    // Nothing happens unless the manager is active, so savedBundle always holds the last bundle
    // that was really active.
    if (currentBundle != null && bundleActive) {
      savedBundle = currentBundle;
      currentBundle.resetKeyboards();
    }
  }

  /**
   * Remembers the given language so it can be search for when restarting IME.
   */
  public final void rememberLanguage(String language) {
    // Default languages are never remembered, so a special field cannot become the auto-selected
    // language later.
    if (!TextUtils.isEmpty(language) && !InputMethodSubtypeUtils.isDefaultLanguage(language)) {
      languagePreferences.putString(getActiveLanguageKey(), language);
    }
  }

  /**
   * Looks up the remembered IME id for the given language in {@link #languagePreferences}.
   *
   * @param language A language that will be looked up.
   * @return The remembered IME id, or {@code null} if none is found.
   */
  private String getBundleIdFromPrefs(String language) {
    if (OrientationAwarePreferences.getInstance(context).experimentConfig.getBoolean(
            R.bool.key_orientation_dependent_input_bundle_id, false)) {
      int orientation = context.getResources().getConfiguration().orientation;
      // First, lookup in imeKey for the current orientation.
      String imeKey = buildOrientationPrefKey(primeKeyboardType, language, orientation);
      String ime = lookupBundleIdInPrefs(imeKey);
      if (ime != null) {
        return ime;
      }
    }
    
    // Lookup in imeKey without orientation.
    String imeKey = buildPrefKey(primeKeyboardType, language);
    return lookupBundleIdInPrefs(imeKey);
  }

  /**
   * Resolves the given language to a bundle ID.
   */
  private String resolveBundleId(String language) {
    String ime = null;
    // The dashboard takes priority over any remembered or language bundle when the delegate asks
    // for it. The dashboard is not chosen again when it is already current.
    if ((currentBundle == null || !currentBundle.imeDef.id.equals("dashboard"))
        && delegate.shouldSwitchToDashboard(getInputType())
        && bundlesById.containsKey("dashboard")) {
      ime = "dashboard"; // Always show dashboard as default for some editors
    } else {
      ime = getBundleIdFromPrefs(language);
      if (ime == null) {
        // Only use the first InputBundle when there are multiple InputBundles for
        // the same language.
        if (bundlesByLanguage.containsKey(language)) {
          // First, try the PK bundle for the specified language.
          ime = bundlesByLanguage.get(language).get(0).imeDef.id;
        } else if (!enabledBundles.isEmpty()) {
          // Fallback to the first enabled bundle.
          ime = enabledBundles.get(0).imeDef.id;
        } else if (!bundlesById.isEmpty()) {
          // This falls back to an arbitrary id, since HashMap iteration order is not defined.
          ime = bundlesById.keySet().iterator().next();
        }
      }
    }
    return ime;
  }

  /**
   * Returns an IME if the given language is found in bundles, returns {@code null} otherwise.
   */
  private String lookupBundleIdInPrefs(String imeKey) {
    String ime = languagePreferences.getString(imeKey, null);
    // Stored ids that are empty or refer to bundles not loaded for this configuration are ignored.
    if (!TextUtils.isEmpty(ime) && bundlesById.containsKey(ime)) {
      return ime;
    }
    return null;
  }

  /**
   * Tries to lookup and returns the given language in the following order:
   *
   * <ul>
   *   <li>Matches the given language.
   *   <li>Matches the given default language.
   *   <li>Uses the ASCII password language for the password language, if it is known.
   *   <li>Returns the first enabled language starting with the base of the given language.
   *   <li>Returns the last enabled language starting with the base of the default language.
   *   <li>Returns the first enabled language.
   *   <li>Returns an empty string.
   * </ul>
   *
   * @param language A language that will be looked up.
   * @param defaultLanguage The language that will be used instead of {@code language} if it is not
   *     found.
   * @return Found language, or an empty string if no enabled language is found.
   */
  private String resolveLanguage(String language, String defaultLanguage) {
    String baseLanguage = null;
    String baseDefaultLanguage = null;
    String partialMatchLanguage = null;
    String partialMatchDefaultLanguage = null;

    String match;

    // Exact and separator-prefix matches of the language win over the default language; both must
    // pass matchLanguageKey.
    if ((match = matchLanguageKey(language)) != null) {
      return match;
    } else if ((match = matchLanguageKey(defaultLanguage)) != null) {
      return match;
    }

    if (language != null
        && language.equals("und-Latn-x-password")
        && bundlesByLanguage.containsKey("und-Latn-x-password-ascii")) {
      // Only prefer ascii bundle when the given language is "und-Latn-x-password".
      return "und-Latn-x-password-ascii";
    }

    if (!TextUtils.isEmpty(language)) {
      baseLanguage = InputMethodSubtypeUtils.getLanguageBase(language);
    }

    if (!TextUtils.isEmpty(defaultLanguage)) {
      baseDefaultLanguage = InputMethodSubtypeUtils.getLanguageBase(defaultLanguage);
    }

    // Match partial by prefix, e.g. "en-UK" and "en-US" are found when the given language is "en".
    for (String l : enabledLanguages) {
      if (delegate.isLanguageEnabled(l)) {
        // The base language matches with startsWith, so "en" also matches "eng-…". Only enabled
        // languages are checked. The first one seen becomes the overall fallback.
        if ((baseLanguage != null) && l.startsWith(baseLanguage)) {
          return l;
        } else if (partialMatchLanguage == null) {
          partialMatchLanguage = l;
        }

        // This keeps being overwritten, so the last enabled language matching the default base is
        // chosen.
        if ((baseDefaultLanguage != null) && l.startsWith(baseDefaultLanguage)) {
          partialMatchDefaultLanguage = l;
        }
      }
    }

    if (partialMatchDefaultLanguage != null) {
      match = partialMatchDefaultLanguage;
    } else if (partialMatchLanguage != null) {
      match = partialMatchLanguage;
    } else {
      // An empty result makes callers find no bundle by language; resolveBundleId may still fall
      // back to other bundles.
      match = "";
      if (DebugFlags.loggingEnabled) {
        Logger.warn("Returning an empty language name, language: %s, defaultLanguage: %s. "
                + "This is expected on Direct Boot mode.", baseLanguage, baseDefaultLanguage);
      }
    }
    return match;
  }

  /**
   * Gets the language preference key used for input language memory.
   *
   * @return the preference key.
   */
  public String getActiveLanguageKey() {
    EditorInfo editorInfo = this.editorInfo;
    InputMethodSubtype subtype = this.activeSubtype;

    String key;

    if (EditorInfoUtils.isEmailAddress(editorInfo)) {
      key = "ACTIVE_LANGUAGE_EMAIL_ADDRESS";
    } else if (EditorInfoUtils.isUri(editorInfo)) {
      key = "ACTIVE_LANGUAGE_URI";
    } else if (EditorInfoUtils.isAsciiOnly(editorInfo)) {
      key = "ACTIVE_LANGUAGE_FORCE_ASCII";
    } else {
      key = "ACTIVE_LANGUAGE";
    }

    // If we have a subtype use it.
    if (subtype != null) {
      // Each subtype keeps its own remembered language, and hashCode separates the keys. For
      // example, a hash of 12345 gives "ACTIVE_LANGUAGE_12345".
      key += "_" + subtype.hashCode();
    }
    return key;
  }

  /**
   * Matches the given language against the known language keys.
   *
   * @param language Language to check.
   * @return The matching language key, or {@code null} if none matches.
   */
  private String matchLanguageKey(String language) {
    if (!TextUtils.isEmpty(language) && (InputMethodSubtypeUtils.isDefaultLanguage(language)
        || delegate.isLanguageEnabled(language))) {
      if (bundlesByLanguage.containsKey(language)) {
        return language;
      }

      // Match partial by prefix, but only if followed by separator,
      // e.g. "fr" is preferred to "fra".
      for (String l : bundlesByLanguage.keySet()) {
        if (language.startsWith(l)) {
          // This check needs language to be longer than l. Equal strings were already returned by
          // containsKey above, so charAt stays in range, unless an empty-string key exists: then
          // charAt(0) is the first character of language.
          char c = language.charAt(l.length());
          if ((c == '-') || (c == '_')) {
            return l;
          }
        }
      }
    }

    return null;
  }

  /**
   * Discards SoftKeyboardViews for all InputBundles.
   */
  public final void discardKeyboardViews() {
    for (InputBundle bundle : bundles) {
      KeyboardGroupManager kgm = bundle.keyboardGroupManager;
      // Every view type is discarded for each keyboard, whether or not that type was ever created.
      for (Pair<IKeyboard, KeyboardDef> p : kgm.keyboardsByType.values()) {
        for (KeyboardViewDef.Type type : KeyboardViewDef.Type.values()) {
          p.first.discardKeyboardView(type);
        }
      }
    }
  }

  /**
   * Closes every bundle's keyboards, which load again when next shown (for new views or a new
   * theme).
   */
  public final void clearKeyboards() {
    for (InputBundle bundle : bundles) {
      bundle.closeKeyboard();
      for (Pair<IKeyboard, KeyboardDef> p : bundle.keyboardGroupManager.keyboardsByType.values()) {
        p.first.close();
      }
      bundle.keyboardGroupManager.keyboardsByType.clear();
    }
  }

  /**
   * Releases the IMEs and keyboards of all bundles but keeps the bundles, whose lookups
   * {@link #setPrimeKeyboardType} builds again.
   */
  public final void releaseBundles() {
    deactivate();
    for (InputBundle bundle : bundles) {
      bundle.closeIme();
    }
    clearKeyboards();
    currentBundle = null;
    previousBundle = null;
  }

  /**
   * Closes the InputBundleManager data and releases all resources.
   */
  public final void close() {
    deactivate(); // Closes subcomponents.
    for (InputBundle bundle : bundles) {
      bundle.closeIme();

      // Closes the remaining IKeyboards.
      bundle.deactivateKeyboard();
      KeyboardGroupManager kgm = bundle.keyboardGroupManager;
      for (Pair<IKeyboard, KeyboardDef> p : kgm.keyboardsByType.values()) {
        p.first.close();
      }
      kgm.keyboardsByType.clear();

      // Setting these to null and the states to -1 leaves each bundle unusable until it is loaded
      // again; the bundles list is cleared next anyway.
      bundle.keyboard = null;
      bundle.keyboardType = null;
      bundle.keyboardDef = null;
      bundle.keyEventInterpreter = null;
      bundle.activationState = -1;
      bundle.keyboardState = -1;
    }

    bundles.clear();
    bundlesById.clear();
    bundlesByLanguage.clear();
    enabledBundles.clear();
    enabledLanguages.clear();
    currentBundle = null;
    previousBundle = null;
  }

  /**
   * Gets the shared preference key to remember the default IME id for the specified primeKeyboard
   * and language.
   */
  private static String buildPrefKey(ImeDef.PrimeKeyboardType type, String language) {
    return "ACTIVE_IME" + "." + type.toString() + "." + language;
  }

  /**
   * Gets the shared preference key to remember the default IME id for the specified orientation.
   */
  private static String buildOrientationPrefKey(
      ImeDef.PrimeKeyboardType type, String language, int orientation) {
    String orientationKey = "";
    switch (orientation) {
      case Configuration.ORIENTATION_UNDEFINED:
        break;
      case Configuration.ORIENTATION_PORTRAIT:
        orientationKey = ".portrait";
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        orientationKey = ".landscape";
        break;
      default:
        Logger.warn("Unexpected orientation (%d) is given.", orientation);
    }
    // An undefined or unexpected orientation adds no suffix, so the key is the same as the key
    // without orientation, for example "ACTIVE_IME.SOFT.en".
    return buildPrefKey(type, language) + orientationKey;
  }

  /**
   * Gets language of the given {@code bundle}.
   */
  private static String getLanguage(InputBundle bundle) {
    String language = bundle.imeDef.language;
    return (language != null) ? language : "";
  }

  /**
   * Gets the type of input suggested by the {@link EditorInfo}.
   *
   * @return The input type of the {@link EditorInfo}, or the type of simple text input if no
   *     {@link EditorInfo} is defined.
   */
  public final int getInputType() {
    return editorInfo != null ? editorInfo.inputType : InputType.TYPE_CLASS_TEXT;
  }

  /**
   * Sets the active subtype and logs the change.
   */
  public final void setActiveSubtype(InputMethodSubtype newSubtype) {
    // The old subtype is logged together with the new one, so this is logged before the field is
    // overwritten.
    metrics.logMetrics(60, activeSubtype, newSubtype);

    activeSubtype = newSubtype;
  }
}
