/*
 * Exercises the keyboard framework's managers directly, without the service. Bundles are parsed
 * from the IME list and chosen per editor, a bundle activates its IME and handles special key
 * codes, access points load and launch features, one-handed mode switches sides, and an extension
 * from a module definition opens and closes. Every manager's host is a dynamic proxy from host,
 * which returns canned answers, hands out the current editorInfo, runs interface defaults and
 * otherwise logs the method name into calls. Tests assert on that log or on manager fields,
 * clearing calls before the steps whose calls matter.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.apps.inputmethod.libs.framework.module.ExtensionManager;
import com.google.android.apps.inputmethod.libs.framework.module.IOpenableExtension;
import com.google.android.apps.inputmethod.libs.framework.module.IOpenableExtensionDelegate;
import com.google.android.apps.inputmethod.libs.framework.module.ModuleDef;

import unnamed.AccessPointFeatureProvider;
import unnamed.AccessPointsViewListener;
import unnamed.ExperimentManager;
import unnamed.KeyboardThemeFactory;
import unnamed.MetricsFactory;

/** Bundle choice, IME and keyboard switching, access points and one-handed mode. */
@RunWith(RobolectricTestRunner.class)
public class InputBundleFeaturesTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Names of proxied host methods that had no canned answer and no default body and were not
   * getEditorInfo, in call order; every proxy of one test shares it.
   */
  private final List<String> calls = new ArrayList<>();
  /**
   * Set by startInput and returned by every proxy's getEditorInfo, so hosts always see the editor
   * of the latest start.
   */
  private EditorInfo editorInfo;

  /** A host that answers from {@code answers} and records every other call. */
  @SuppressWarnings("unchecked")
  private <T> T host(Class<T> type, Map<String, Object> answers) {
    InvocationHandler handler = (proxy, method, args) -> {
      if (answers.containsKey(method.getName())) {
        return answers.get(method.getName());
      }
      if (method.getName().equals("getEditorInfo")) {
        return editorInfo;
      }
      if (method.isDefault()) {
        // invokeDefault runs the interface's own default body on the proxy instead of logging the
        // call.
        return InvocationHandler.invokeDefault(proxy, method, args);
      }
      calls.add(method.getName());
      return defaultValue(method.getReturnType());
    };
    return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, handler);
  }

  private static EditorInfo editor(int inputType) {
    EditorInfo info = new EditorInfo();
    info.inputType = inputType;
    info.packageName = "test";
    return info;
  }

  private InputBundleManager loadBundles() {
    // The bundle host gives a theme and metrics; the manager host names hi as the default language
    // and reports every language and bundle as enabled.
    Map<String, Object> bundleAnswers = new HashMap<>();
    bundleAnswers.put("getKeyboardTheme", KeyboardThemeFactory.create(context, false));
    bundleAnswers.put("getMetrics", MetricsFactory.get());
    Map<String, Object> managerAnswers = new HashMap<>();
    managerAnswers.put("getDefaultLanguageForEditorInfo", "hi");
    managerAnswers.put("isLanguageEnabled", true);
    managerAnswers.put("isInputBundleEnabled", true);
    InputBundleManager manager = new InputBundleManager(context,
        host(InputBundleManager.Delegate.class, managerAnswers),
        new InputBundle.InputBundleBuilder(context, host(InputBundleDelegate.class, bundleAnswers)));
    manager.parseBundlesFromXml(R.xml.ime_list, null, null, false);
    // The soft prime keyboard type is set before any input starts.
    manager.setPrimeKeyboardType(ImeDef.PrimeKeyboardType.SOFT);
    return manager;
  }

  private String startInput(InputBundleManager manager, int inputType) {
    editorInfo = editor(inputType);
    manager.onStartInput(editorInfo, false);
    // Returns the id of the bundle the manager chose for that editor.
    return manager.currentBundle.imeDef.id;
  }

  /**
   * Checks up to 100 times, 20 ms apart, draining the main looper each round, and returns quietly
   * when the limit runs out, so callers assert afterwards.
   */
  private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Text, password, number and phone editors each get their own bundle. After the user picks
   * english_hmm, going to hi and back to en must return to english_hmm.
   */
  @Test
  public void bundleFollowsTheEditorAndTheUsersChoicePerLanguage() {
    InputBundleManager manager = loadBundles();
    assertEquals("hindi_transliteration", startInput(manager, InputType.TYPE_CLASS_TEXT));
    assertEquals("password", startInput(manager,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
    assertEquals("number", startInput(manager, InputType.TYPE_CLASS_NUMBER));
    assertEquals("phone", startInput(manager, InputType.TYPE_CLASS_PHONE));
    startInput(manager, InputType.TYPE_CLASS_TEXT);
    manager.switchToBundleById("english_hmm");
    manager.switchToLanguage("hi");
    manager.switchToLanguage("en");
    assertEquals("english_hmm", manager.currentBundle.imeDef.id);
  }

  @Test
  public void bundleCreatesItsImeSwitchesKeyboardsAndHandsOnSpecialKeys() throws Exception {
    InputBundleManager manager = loadBundles();
    startInput(manager, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    manager.activate();
    InputBundle bundle = manager.currentBundle;
    // The bundle finishes activating later, so the IME and keyboard type are read only once
    // keyboardState reaches 2.
    waitFor(() -> bundle.keyboardState == 2);
    assertEquals("PasswordIme", bundle.getIme().getClass().getSimpleName());
    assertEquals(KeyboardGroupDef.KeyboardType.PRIME, bundle.keyboardType);

    // This key code carries a keyboard type name as its data, first symbol and then prime, and
    // each switch is awaited before it is checked.
    bundle.handleKeyEventData(Event.obtainWithKeyData(new KeyData(-10004, null, "symbol")));
    waitFor(() -> bundle.keyboardType == KeyboardGroupDef.KeyboardType.SYMBOL);
    assertEquals(KeyboardGroupDef.KeyboardType.SYMBOL, bundle.keyboardType);
    bundle.handleKeyEventData(Event.obtainWithKeyData(new KeyData(-10004, null, "prime")));
    waitFor(() -> bundle.keyboardType == KeyboardGroupDef.KeyboardType.PRIME);
    assertEquals(KeyboardGroupDef.KeyboardType.PRIME, bundle.keyboardType);

    // The log is cleared so that only calls caused by the special keys below are checked.
    calls.clear();
    for (int code : new int[] {-10019, -10024, -10048, -10049}) {
      bundle.handleKeyEventData(Event.obtainWithKeyData(new KeyData(code, null, null)));
    }
    bundle.handleKeyEventData(Event.obtainWithKeyData(new KeyData(-10057, null, "1")));
    // containsAll ignores order and extra calls; each of the five host methods must be reached by
    // at least one of the keys.
    assertTrue(calls.toString(), calls.containsAll(List.of("launchPreferenceActivity",
        "hideKeyboard", "showSelectSecondaryLanguageDialog", "showTutorial", "setOneHandedMode")));
  }

  /**
   * Each resource in the typed array is loaded with a new loader, and the registry's full list is
   * set after each load, so the manager ends with the access points from all of them.
   */
  private AccessPointsManager accessPoints() {
    Map<String, Object> answers = new HashMap<>();
    answers.put("getCurrentPrimeKeyboardType", ImeDef.PrimeKeyboardType.SOFT);
    AccessPointsManager manager = new AccessPointsManager(context,
        host(AccessPointsManager.Delegate.class, answers), new AccessPointFeatureProvider(context));
    TypedArray xmls = context.getResources().obtainTypedArray(0x7f0a0020);
    for (int i = 0; i < xmls.length(); i++) {
      manager.accessPointRegistry.newLoader().loadFromResource(context, xmls.getResourceId(i, 0));
      manager.setAccessPoints(manager.accessPointRegistry.getAccessPoints());
    }
    // The typed array is returned once every resource id has been read.
    xmls.recycle();
    return manager;
  }

  /**
   * Moving the last id to position 0 must put it first. Launching a feature defined with a key
   * code must then call the host's dispatchEvent.
   */
  @Test
  public void accessPointsLoadFromTheirDefinitionsAndReorder() {
    AccessPointsManager manager = accessPoints();
    // More than one access point is needed for the reorder to prove anything.
    assertTrue(manager.accessPointIds.toString(), manager.accessPointIds.size() > 1);
    String last = manager.accessPointIds.get(manager.accessPointIds.size() - 1);
    new AccessPointsViewListener(manager).updateAccessPointOrder(last, 0);
    assertEquals(last, manager.accessPointIds.get(0));
    calls.clear();
    // One defined with a key code sends it.
    assertTrue(manager.launchFeature("ime_enter_transliteration_input_mode",
        Collections.emptyMap()));
    assertTrue(calls.toString(), calls.contains("dispatchEvent"));
  }

  @Test
  public void oneHandedModeSwitchesSidesAndBack() {
    // The style is applied to the theme before the input view is inflated from it.
    context.getTheme().applyStyle(0x7f1201e8, true);
    OneHandedModeManager manager = new OneHandedModeManager(context,
        host(OneHandedModeManager.Delegate.class, new HashMap<>()), accessPoints());
    InputView inputView = (InputView) View.inflate(context, 0x7f040042, null);
    manager.setInputView(inputView, true);
    assertFalse(manager.isInOneHandedMode());
    // The right-handed value is read from the settings strings and parsed into the mode number.
    manager.setMode(Integer.parseInt(context.getString(R.string.settings_value_right_handed_mode)));
    assertTrue(manager.isInOneHandedMode());
    assertFalse(manager.isInLeftHandedMode());
    // From right-handed, switching hands gives left-handed, and expanding the keyboard leaves
    // one-handed mode.
    manager.switchToOtherHand();
    assertTrue(manager.isInLeftHandedMode());
    manager.expandKeyboard();
    assertFalse(manager.isInOneHandedMode());
    // With separate settings per orientation, the keyboard's size in landscape is kept apart.
    OrientationAwarePreferences preferences = OrientationAwarePreferences.getInstance(context);
    preferences.experimentConfig.setBoolean(R.string.settings_key_is_orientation_aware_enabled, true);
    // +land adds landscape to the current qualifiers, so while the orientation-aware flag is on
    // the key gains a .landscape suffix.
    RuntimeEnvironment.setQualifiers("+land");
    assertEquals(context.getString(R.string.pref_key_one_handed_scale) + ".landscape",
        preferences.getString(context.getResources(), R.string.pref_key_one_handed_scale));
    // Only the flag is switched back off; the landscape qualifier stays for the rest of this test.
    preferences.experimentConfig.setBoolean(R.string.settings_key_is_orientation_aware_enabled, false);
  }

  /** An extension a module definition names; it shows its view while open. */
  public static final class TestExtension implements IOpenableExtension {
    /**
     * Set by each new instance's constructor so the test can reach the object ExtensionManager
     * creates by class name; being static, it outlives a test.
     */
    static TestExtension last;
    private IOpenableExtensionDelegate delegate;
    boolean activated;
    boolean shown;

    public TestExtension() {
      last = this;
    }

    @Override public void onCreate(Context context, ModuleDef moduleDef) {}
    @Override public void dump(android.util.Printer printer) {}
    @Override public void onActivate(java.util.Locale locale, EditorInfo editorInfo,
        Map<String, Object> params, ExtensionManager.ActivationSource source) {
      activated = true;
      shown = true;
      // The delegate must have been set before activation, or this call fails with a
      // NullPointerException.
      delegate.onExtensionViewReady(this);
    }
    @Override public void onDeactivate() {
      activated = false;
      shown = false;
    }
    @Override public boolean isActivated() { return activated; }
    @Override public boolean activateOnStartInputView() { return false; }
    @Override public void onUpdateEditorInfoFromExtension(EditorInfo editorInfo) {}
    @Override public void setOpenableExtensionDelegate(IOpenableExtensionDelegate d) { delegate = d; }
    @Override public void openExtensionView(Map<String, Object> params,
        ExtensionManager.ActivationSource source) { shown = true; }
    @Override public void closeExtensionView() { shown = false; }
    @Override public boolean isShown() { return shown; }
    @Override public boolean shouldRestore(boolean wasShown) { return false; }
    @Override public boolean shouldKeepWhenRestartingInput() { return false; }
    @Override public void discardExtensionViews() {}
    @Override public IKeyboard getCurrentKeyboard() { return null; }
    @Override public void deactivateCurrentKeyboard() {}
    @Override public void reactivateCurrentKeyboard() {}
    @Override public void onAppUpdateSelection(int a, int b, int c, int d, int e, int f) {}
    @Override public void onAppViewClicked(boolean focusChanged) {}
    @Override public boolean consumeEvent(Event event) { return false; }
  }

  @Test
  public void extensionNamedInAModuleDefinitionOpensAndCloses() {
    // The module is added in code with TestExtension as its class, so test_extension becomes an id
    // that access points can launch.
    ExperimentManager modules = ExperimentManager.getInstance(context);
    modules.register(context);
    ModuleDef.Builder module = new ModuleDef.Builder();
    module.reset();
    module.id = "test_extension";
    module.className = TestExtension.class.getName();
    module.iconResId = android.R.drawable.ic_menu_search;
    module.label = "Test";
    modules.addModuleDef(module.buildModule());
    AccessPointsManager accessPoints = accessPoints();
    Map<String, Object> answers = new HashMap<>();
    answers.put("getCurrentInputMethodSubtype",
        new android.view.inputmethod.InputMethodSubtype.InputMethodSubtypeBuilder()
            .setSubtypeLocale("en_IN").build());
    ExtensionManager extensions = new ExtensionManager(context, modules, accessPoints,
        host(ExtensionManager.Delegate.class, answers));
    // Launching through the access points must reach the extension manager, which creates
    // TestExtension, shows it and makes it current; closing must hide it again.
    assertTrue(accessPoints.launchFeature("test_extension", Collections.emptyMap()));
    assertTrue(TestExtension.last.shown);
    assertEquals(TestExtension.last, extensions.currentExtension);
    assertTrue(accessPoints.closeFeature("test_extension"));
    assertFalse(TestExtension.last.shown);
  }

  /**
   * Answers false, 0 and 0L for boolean, int and long, 1f for float, and null for everything else,
   * so a proxied method returning another primitive such as double fails on unboxing.
   */
  private static Object defaultValue(Class<?> type) {
    if (type == boolean.class) {
      return false;
    } else if (type == int.class) {
      return 0;
    } else if (type == long.class) {
      return 0L;
    } else if (type == float.class) {
      return 1f;
    }
    return null;
  }
}
