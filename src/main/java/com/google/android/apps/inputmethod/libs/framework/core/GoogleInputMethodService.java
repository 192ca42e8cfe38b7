/*
 * Runs an Android input method that owns the keyboard window and carries text and key input
 * between the active input bundle, extensions, access points and the editor's InputConnection.
 * Lifecycle callbacks (onCreate, onStartInput, onStartInputView, onFinishInputView,
 * onConfigurationChanged, onDestroy) build, reset and tear down shared view and manager state, and
 * needsRestart holds a full keyboard rebuild back until the next onStartInput. Text edits go
 * through connectionWrapper, whose selection tracker is given the expected cursor, selection and
 * composing state before each batch of InputConnection calls, so later edits can compute offsets
 * without asking the editor. Key and soft events go first to extensions and access points, then to
 * the current input bundle. Keyboard and extension views are shown or hidden by combining per-type
 * flags with a counter of hide requests.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.text.TextUtils;
import android.util.TimingLogger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;
import com.google.android.apps.inputmethod.libs.framework.keyboard.PopupSoftKeyboardHandler;
import com.google.android.apps.inputmethod.libs.framework.keyboard.RecentKeyDataManager;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.AccessPointsPanel;
import com.google.android.apps.inputmethod.libs.framework.module.ExtensionManager;
import com.google.android.apps.inputmethod.libs.framework.module.IBasicExtension;
import com.google.android.apps.inputmethod.libs.framework.module.IModule;
import com.google.android.apps.inputmethod.libs.framework.module.IOpenableExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AccessPointsAnimationController;
import unnamed.KeyEventTranslator;
import unnamed.FeatureChecker;
import unnamed.DebugFlags;
import unnamed.EditorInfoUtils;
import unnamed.DeviceUtils;
import unnamed.CandidatePopupHelper;
import unnamed.ScreenStateReceiver;
import unnamed.SettingsDialogDismissListener;
import unnamed.SettingsItemAction;
import unnamed.LanguageSettingsAction;
import unnamed.InputSettingsAction;
import unnamed.SoftEventDispatchTask;
import unnamed.KeyboardViewHolderCallbacks;
import unnamed.InputConnectionSupplier;
import unnamed.AccessPointSelectionListener;
import unnamed.ExtensionInitCallback;
import unnamed.HardKeyTapCallback;
import unnamed.HardKeyCallbackImpl;
import unnamed.KeyboardDefXmlHandler;
import unnamed.SettingsItemClickListener;
import unnamed.GlobeKeyProcessorImpl;
import unnamed.InputSessionMetrics;
import unnamed.TrackedInputConnection;
import unnamed.InputMethodHelper;
import unnamed.ServiceInitializer;
import unnamed.KeyCodeUtils;
import unnamed.LanguageStateUtils;
import unnamed.KeyboardViewSwitchAnimators;
import unnamed.LanguageSwitchController;
import unnamed.InputMethodSubtypeUtils;
import unnamed.Logger;
import unnamed.MetricsFactory;
import unnamed.AccessPointFeatureProvider;
import unnamed.ExperimentConfig;
import unnamed.SelectionChangeRecord;
import unnamed.SuggestionManager;
import unnamed.ResourceCleaner;
import unnamed.FeatureFlags;
import unnamed.ClassLoaderUtils;
import unnamed.ViewBounds;
import unnamed.AccessPointInfo;
import unnamed.PermissionsInitializer;
import unnamed.AccessibilityHelper;
import unnamed.KeyboardThemeFactory;
import unnamed.ScreenMetrics;
import unnamed.TouchableRegionProvider;
import unnamed.PopupViewManager;
import unnamed.KeyboardViewCache;
import unnamed.ExperimentManager;
import unnamed.SubtypeComparator;
import unnamed.BitmapUtils;
import unnamed.ContentCommitter;

public class GoogleInputMethodService extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener, AccessPointsManager.Delegate, BackupAgent.Listener, ExtensionDelegate, InputBundleManager.Delegate, OneHandedModeManager.Delegate, SelectionChangeTracker.Delegate, ExtensionManager.Delegate {
    /**
     * Indices into the per-type arrays below, taken from enum ordinals so each
     * KeyboardViewDef.Type maps to one slot.
     */
    private static int bodyViewIndex = KeyboardViewDef.Type.BODY.ordinal();
    private static int floatingCandidatesIndex = KeyboardViewDef.Type.FLOATING_CANDIDATES.ordinal();
    /**
     * View types whose holders come from the inflated input_view layout in onCreateInputView; the
     * floating candidates holder is inflated separately and only for hard keyboard layouts.
     */
    private static KeyboardViewDef.Type[] inflatedViewTypes = {KeyboardViewDef.Type.HEADER, KeyboardViewDef.Type.BODY};
    /**
     * Key data sent in place of an editor action when sendImeAction gets an action name it cannot
     * map to an action id.
     */
    private static KeyData enterKeyData = new KeyData(KeyEvent.KEYCODE_ENTER, null, "\n");
    private CandidatePopupHelper candidatePopupHelper;
    private InputSessionMetrics inputSessionMetrics;
    /**
     * Wraps the current InputConnection and tracks selection and composing state.
     * updateInputConnectionProvider replaces it whenever the provider's connection changes, and
     * most text-editing methods below read its selectionTracker instead of querying the editor.
     */
    private TrackedInputConnection connectionWrapper;
    private InputMethodHelper inputMethodHelper;
    private LanguageSwitchController languageSwitchController;
    public ExperimentConfig preferenceStore;
    public AlertDialog settingsDialog;
    private Resources.Theme theme;
    /**
     * Screen rectangle of the composing start or insertion marker. It is recorded only while
     * candidatePopupHelper exists, and showLanguageSwitchPopup skips its indicator while this is
     * null.
     */
    private Rect lastCursorRect;
    private LayoutInflater layoutInflater;
    private View keyboardAreaView;
    private Toast toast;
    private PopupViewManager popupViewManager;
    public ExperimentManager experimentManager;
    public AccessPointsManager accessPointsManager;
    private IGlobeKeyProcessor globeKeyProcessor;
    public InputBundleManager inputBundleManager;
    public InputView inputView;
    public OneHandedModeManager oneHandedModeManager;
    private ImeDef.PrimeKeyboardType primeKeyboardType;
    private IKeyboardTheme keyboardTheme;
    public ExtensionManager extensionManager;
    private int defaultNavigationBarColor;
    /**
     * Compared with a fresh check in each onStartInput; any difference sets needsRestart so the
     * keyboard is rebuilt for the new hardware state.
     */
    public boolean isHardwareKeyboardAttached;
    /**
     * Backed by the USER_SELECTED_KEYBOARD preference. Once true, shouldSwitchToDashboard returns
     * false and didSwitchToInputBundle stops writing the preference.
     */
    public boolean userSelectedKeyboard;
    private Handler handler = new Handler();
    /**
     * Indexed by KeyboardViewDef.Type ordinal, like the two flag arrays below: the holders of the
     * current input view, whether the bundle wants each keyboard view shown, and whether an
     * extension view is set for each type.
     */
    private KeyboardViewHolder[] keyboardViewHolders = new KeyboardViewHolder[KeyboardViewDef.Type.values().length];
    private boolean[] keyboardViewShown = new boolean[KeyboardViewDef.Type.values().length];
    private boolean[] extensionViewShown = new boolean[KeyboardViewDef.Type.values().length];
    private HardKeyTracker hardKeyTracker = new HardKeyTracker();
    /**
     * Hard key events held while isKeyQueuing is set; onStartInputView replays them in order and
     * then clears the list.
     */
    private List<KeyEvent> queuedKeyEvents = new ArrayList<>();
    private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);
    /**
     * Copy of the last applied configuration. onConfigurationChanged diffs against it, and
     * onEvaluateInputViewShown derives the prime keyboard type from it.
     */
    private Configuration lastConfiguration = new Configuration();
    /**
     * Created lazily per type by addKeyboardViewSwitchAnimator and kept across view rebuilds, so
     * onCreateInputView can attach each group to the new holder; releaseKeyboardResources empties
     * them and onDestroy drops them.
     */
    private KeyboardViewSwitchAnimators[] keyboardViewSwitchAnimators = new KeyboardViewSwitchAnimators[KeyboardViewDef.Type.values().length];
    private KeyboardViewHolder.Delegate keyboardViewHolderCallbacks = new KeyboardViewHolderCallbacks(this);
    /**
     * Cached screen height ratio. onStartInputView compares it with a fresh value to detect a
     * change, and getKeyboardHeightRatio multiplies it by the bundle's keyboard scale.
     */
    private float keyboardHeightRatio = 1.0f;
    /**
     * Per-type count of outstanding hide requests. A keyboard holder with a count above zero is
     * made INVISIBLE by updateKeyboardViewVisibility; see requestToSetKeyboardViewVisibility for
     * how the count moves.
     */
    private int[] keyboardViewVisibilityRequests = new int[KeyboardViewDef.Type.values().length];
    private InputConnectionProvider defaultInputConnectionProvider = new InputConnectionSupplier(this);
    /**
     * Set by preference, backup-restore and hardware keyboard changes. The rebuild itself happens
     * in the next onStartInput, and refreshKeyboard clears the flag.
     */
    private AtomicBoolean needsRestart = new AtomicBoolean();
    /**
     * Meta state of the last hard key event; onKeyUp XORs it with the new state to find the
     * modifier bits that changed.
     */
    private int metaState;
    private boolean accessPointViewShown;
    private boolean isSamsungNote;
    /**
     * True after onStartInput reported active input to the wrapper for a hard keyboard layout;
     * onFinishInput reports the end once and clears it, so the two calls stay paired.
     */
    private boolean isInputActive;
    /**
     * True between onStartInputView and onFinishInputView; refreshKeyboard and
     * onCurrentInputMethodSubtypeChanged reactivate the bundle only while it is set.
     */
    private boolean isInputViewStarted;
    /**
     * While true, onKeyDown and onKeyUp store every event in queuedKeyEvents instead of handling
     * it.
     */
    private boolean isKeyQueuing;
    /**
     * Scratch buffers reused by onComputeInsets so no new objects are made on each insets pass.
     */
    private int[] locationInWindow = new int[2];
    private Rect inputViewRect = new Rect();
    /**
     * Set at the start of onDestroy; most entry points return early once it is true because the
     * managers they use are nulled.
     */
    public boolean isDestroyed;

    /**
     * ServiceInitializer runs before any lifecycle callback. On platform levels below Lollipop
     * hardware acceleration is enabled here, before the window exists.
     */
    public GoogleInputMethodService() {
        ServiceInitializer.initialize(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            enableHardwareAcceleration();
        }
    }

    public void logInputViewReady() {
        getMetrics().logMetrics(140);
    }

    public void logInputViewDismissed() {
        getMetrics().logMetrics(140);
    }

    /**
     * Returns null before onCreate and after onDestroy clears inputBundleManager, and also when no
     * bundle is current, so callers must check for null.
     */
    public final InputBundle getCurrentInputBundle() {
        if (this.inputBundleManager == null) {
            return null;
        }
        return this.inputBundleManager.currentBundle;
    }

    /**
     * False as well when the bundle manager does not exist, which makes it usable before onCreate
     * and after onDestroy.
     */
    private final boolean isBundleActive() {
        return this.inputBundleManager != null && this.inputBundleManager.bundleActive;
    }

    @Override
    public ImeDef.PrimeKeyboardType getCurrentPrimeKeyboardType() {
        return this.primeKeyboardType;
    }

    /**
     * Zero when there is no active subtype; otherwise the active subtype's language tag converted
     * by LanguageStateUtils.
     */
    @Override
    public long getSubtypeLanguageState() {
        if (getCurrentInputMethodSubtype() == null) {
            return 0L;
        }
        return LanguageStateUtils.toLanguageState(InputMethodSubtypeUtils.getLanguageTag(getCurrentInputMethodSubtype()));
    }

    @Override
    public boolean isSubtypeLanguageStateConstant() {
        return true;
    }

    /**
     * Theme and keyboard-rebuilding preference keys only set needsRestart, so the keyboard is
     * rebuilt at the next onStartInput rather than in the middle of a session. A change to the
     * orientation-specific one-handed mode key is applied at once by reading the stored mode, with
     * 0 when none is stored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (this.preferenceStore.matchesPreferenceKey(key, R.string.pref_key_theme_name) || this.preferenceStore.matchesPreferenceKey(key, R.string.pref_key_rebuilds_keyboard_2) || this.preferenceStore.matchesPreferenceKey(key, R.string.pref_key_rebuilds_keyboard_1) || this.preferenceStore.matchesPreferenceKey(key, R.string.pref_key_rebuilds_keyboard_4) || this.preferenceStore.matchesPreferenceKey(key, R.string.pref_key_rebuilds_keyboard_3)) {
            this.needsRestart.set(true);
        } else if (OrientationAwarePreferences.getInstance(this).matches(getResources(), key, R.string.settings_key_one_handed_mode_pref_enum_value)) {
            setOneHandedMode(this.preferenceStore.getInt(OrientationAwarePreferences.getInstance(this).getString(getResources(), R.string.settings_key_one_handed_mode_pref_enum_value), 0));
        }
    }

    /**
     * A restore schedules a rebuild for the next onStartInput, the same way the
     * keyboard-rebuilding preference changes do.
     */
    @Override
    public void onBackupDataRestored() {
        this.needsRestart.set(true);
    }

    /**
     * Full rebuild. Bundles, extensions and cached keyboard definitions are released and every
     * view is dropped before the configuration is reapplied and a new input view inflated; the new
     * view is then handed to the one-handed, popup and access point managers. The bundle is
     * reactivated only when an input view session is in progress, otherwise onStartInputView
     * activates it later.
     */
    public final void refreshKeyboard() {
        releaseKeyboardResources();
        resetKeyboardViews();
        applyConfiguration(getResources().getConfiguration());
        setInputView(onCreateInputView());
        this.oneHandedModeManager.setInputView(this.inputView, isOneHandedAllowedFor(getCurrentInputBundle()));
        this.popupViewManager.setInputView(this.inputView);
        this.accessPointsManager.setInputView(this.inputView);
        this.needsRestart.set(false);
        if (this.isInputViewStarted) {
            this.inputBundleManager.activate();
        }
    }

    /**
     * Builds the managers in dependency order: the bundle manager needs the subtype helper, the
     * access points manager is wired to the popup manager, and the one-handed manager wraps the
     * access points manager. applyConfiguration runs once here and again on later configuration
     * and subtype changes.
     */
    @Override
    public void onCreate() {
        PermissionsInitializer.install(this);
        this.isDestroyed = false;
        super.onCreate();
        this.inputSessionMetrics = new InputSessionMetrics(this);
        float screenSizeFactor = DeviceUtils.getScreenSizeFactor(this);
        // Chooses the keyboard style by comparing the device's screen size factor with 2.696; for
        // example a factor of 3.0 applies KeyboardLargeScreen and 2.0 applies KeyboardSmallScreen.
        getTheme().applyStyle(screenSizeFactor >= 2.696f ? R.style.KeyboardLargeScreen : R.style.KeyboardSmallScreen, true);
        this.inputMethodHelper = new InputMethodHelper(this);
        this.inputBundleManager = new InputBundleManager(this, this, new InputBundle.InputBundleBuilder(this, this));
        this.inputBundleManager.setActiveSubtype(this.inputMethodHelper.getCurrentSubtype());
        this.preferenceStore = ExperimentConfig.getInstance((Context) this);
        this.popupViewManager = new PopupViewManager(this);
        this.popupViewManager.metricsListener = this.inputSessionMetrics;
        this.accessPointsManager = new AccessPointsManager(this, this, createAccessPointFeatureProvider());
        this.accessPointsManager.addFeatureHandler(new AccessPointSelectionListener(this));
        // All three access point view parts, the view helper, its popup handler and its drag
        // handler, share the one popup manager so their popups are tracked together.
        AccessPointsViewHelper viewHelper = this.accessPointsManager.viewHelper;
        PopupViewManager popupManager = this.popupViewManager;
        viewHelper.popupViewManager = popupManager;
        viewHelper.popupHandler.popupViewManager = popupManager;
        viewHelper.dragHandler.setPopupViewManager(popupManager);
        AccessPointsManager pointsManager = this.accessPointsManager;
        // Switching to the access point bar XML also drops cached soft key definitions so they are
        // parsed again from the new resource; when the id already matches, the cache is kept.
        if (pointsManager.xmlResId != R.prefkey.access_point_bar_keys) {
            pointsManager.xmlResId = R.prefkey.access_point_bar_keys;
            pointsManager.softKeyDefs = null;
        }
        this.oneHandedModeManager = new OneHandedModeManager(this, this, this.accessPointsManager);
        this.oneHandedModeManager.keyboardViewHelper.editingViewHelper.popupManager = this.popupViewManager;
        applyConfiguration(getResources().getConfiguration());
        // The same receiver gets both screen-off and shutdown broadcasts; onDestroy unregisters it
        // once.
        registerReceiver(this.screenStateReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        registerReceiver(this.screenStateReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
        registerHardKeys(this.hardKeyTracker);
        this.isHardwareKeyboardAttached = DeviceUtils.hasHardKeyboard(this);
        // The default provider and the wrapper reference each other: the provider reports
        // selection updates to the wrapper. onDestroy and updateInputConnectionProvider break this
        // link before the wrapper is dropped or replaced.
        this.connectionWrapper = new TrackedInputConnection(this.defaultInputConnectionProvider, this);
        this.defaultInputConnectionProvider.setUpdateSelectionCallback(this.connectionWrapper);
        this.accessPointsManager.setInputConnection(this.defaultInputConnectionProvider, true);
        this.userSelectedKeyboard = ExperimentConfig.getInstance((Context) this).getBoolean("USER_SELECTED_KEYBOARD", false);
        this.needsRestart.set(false);
        // BackupAgent.listeners is shared static state, so adds and removes are synchronized on
        // it; registration makes onBackupDataRestored reach this service.
        synchronized (BackupAgent.listeners) {
            BackupAgent.listeners.put(this, null);
        }
        this.preferenceStore.registerListener((SharedPreferences.OnSharedPreferenceChangeListener) this);
        this.globeKeyProcessor = new GlobeKeyProcessorImpl(this, this.inputMethodHelper);
        this.experimentManager = ExperimentManager.getInstance(this);
        this.experimentManager.register(this);
        boolean softKeyboardFeatureEnabled = isSoftKeyboardFeatureEnabled();
        // Extension setup is handed to a callback that receives the soft keyboard feature state as
        // read at this moment.
        FeatureFlags.instance.initialize(getApplicationContext(), new ExtensionInitCallback(this, softKeyboardFeatureEnabled));
        getMetrics().logMetrics(1);
        // No keyboard view starts with pending hide requests.
        Arrays.fill(this.keyboardViewVisibilityRequests, 0);
    }

    /**
     * Handles two built-in access points: the settings one opens the settings activity tagged with
     * the access_point entry, and the hide keyboard one hides the window; both are then marked
     * selected. Any other id returns false so the caller can route it elsewhere.
     */
    public final boolean handleAccessPointAction(String accessPointId) {
        if (getString(R.string.access_point_id_settings).equals(accessPointId)) {
            launchSettingsActivity("access_point");
            this.accessPointsManager.selectAccessPoint(accessPointId);
            return true;
        } else if (!getString(R.string.access_point_id_hide_keyboard).equals(accessPointId)) {
            return false;
        } else {
            requestHideSelf(0);
            this.accessPointsManager.selectAccessPoint(accessPointId);
            return true;
        }
    }

    public static boolean isHardKeyboardSupported() {
        return false;
    }

    public void onSettingsReset() {
    }

    public final IAccessPointOneTapFeatureProvider createAccessPointFeatureProvider() {
        return new AccessPointFeatureProvider(this);
    }

    /**
     * Registers three hardware shortcuts: a shift-modified space down, a full tap (down then up)
     * of left alt that switches to the smiley keyboard, and a tap of right alt that switches to
     * the symbol keyboard.
     */
    public void registerHardKeys(HardKeyTracker tracker) {
        HardKeyTracker.Callback smileyCallback = createHardKeyCallback(KeyboardGroupDef.KeyboardType.SMILEY, R.string.hard_key_shortcut_switch_keyboard);
        HardKeyTracker.Callback symbolCallback = createHardKeyCallback(KeyboardGroupDef.KeyboardType.SYMBOL, R.string.hard_key_shortcut_switch_keyboard);
        tracker.addShortcut(new HardKeyTapCallback(this), KeyEvent.META_SHIFT_ON, KeyEvent.KEYCODE_SPACE, KeyEvent.ACTION_DOWN);
        tracker.addShortcut(smileyCallback, 0, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.ACTION_UP);
        tracker.addShortcut(symbolCallback, 0, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.ACTION_UP);
    }

    private final HardKeyTracker.Callback createHardKeyCallback(KeyboardGroupDef.KeyboardType keyboardType, int labelResId) {
        return new HardKeyCallbackImpl(this, R.string.hard_key_shortcut_switch_keyboard, keyboardType);
    }

    /**
     * Switches to the next language and, only when that succeeded, shows a floating indicator near
     * the cursor and a toast naming the new language. The indicator needs the controller created
     * for hard keyboard layouts and a known cursor rect; the toast is shown in either case,
     * cancelling any earlier one first.
     */
    public final boolean showLanguageSwitchPopup() {
        boolean switched = this.inputBundleManager.switchToNextLanguage();
        if (switched) {
            if (this.languageSwitchController != null && this.lastCursorRect != null) {
                LanguageSwitchController controller = this.languageSwitchController;
                int languageResId = getCurrentInputBundle().imeDef.languageResId;
                Rect cursorRect = this.lastCursorRect;
                // Cancels a pending auto-dismiss from an earlier switch so it cannot hide the
                // indicator about to be shown.
                controller.handler.removeCallbacks(controller.dismissRunnable);
                // A language resource id of 0 means there is no label, so the indicator is skipped
                // while the toast below still appears.
                if (languageResId != 0) {
                    controller.showBelow = true;
                    LanguageSwitchIndicatorView indicator = controller.belowIndicator;
                    indicator.setIndicator(languageResId);
                    // measure(0, 0) measures with unspecified specs, which gives the indicator's
                    // natural size for the fit check.
                    indicator.measure(0, 0);
                    int measuredHeight = indicator.getMeasuredHeight();
                    int screenHeight = DeviceUtils.getScreenHeight(controller.context);
                    // Shows the indicator above the cursor when it does not fit below.
                    if (measuredHeight + cursorRect.bottom > screenHeight) {
                        // The below indicator is cleared before the above one takes the label, so
                        // only one indicator holds it.
                        indicator.setIndicator(0);
                        indicator = controller.aboveIndicator;
                        indicator.setIndicator(languageResId);
                        controller.showBelow = false;
                    }
                    controller.activeIndicator = indicator;
                    int animationStyle = controller.activeIndicator.animationStyle;
                    int[] position = new int[2];
                    controller.activeIndicator.measure(0, 0);
                    int indicatorWidth = controller.activeIndicator.getMeasuredWidth();
                    int indicatorHeight = controller.activeIndicator.getMeasuredHeight();
                    int[] anchorLocation = new int[2];
                    ViewBounds.getLocationOnScreen(controller.anchorView, anchorLocation);
                    // Positions are relative to the anchor view: centred horizontally on the
                    // cursor, then either at the cursor's bottom or one indicator height above its
                    // top. Example: cursor centreX 500, anchor x 0 and indicator width 120 give x
                    // 440.
                    position[0] = cursorRect.centerX() - anchorLocation[0] - indicatorWidth / 2;
                    if (controller.showBelow) {
                        position[1] = cursorRect.bottom - anchorLocation[1];
                    } else {
                        position[1] = cursorRect.top - anchorLocation[1] - indicatorHeight;
                    }
                    int screenWidth = DeviceUtils.getScreenWidth(controller.context);
                    int maxHeight = DeviceUtils.getScreenHeight(controller.context);
                    // Clamps the position into the screen; for example x 1000 with width 120 on a
                    // 1080-wide screen becomes 960, and a negative x or y becomes 0.
                    if (position[0] + indicatorWidth > screenWidth) {
                        position[0] = screenWidth - indicatorWidth;
                    }
                    if (position[0] < 0) {
                        position[0] = 0;
                    }
                    if (position[1] + indicatorHeight > maxHeight) {
                        position[1] = maxHeight - indicatorHeight;
                    }
                    if (position[1] < 0) {
                        position[1] = 0;
                    }
                    // One popup window is reused across switches; it is dismissed before its
                    // content view is swapped for the chosen indicator.
                    if (controller.popupWindow != null) {
                        controller.popupWindow.dismiss();
                        controller.popupWindow.setContentView(controller.activeIndicator);
                    } else {
                        controller.popupWindow = new PopupWindow(controller.activeIndicator, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    controller.popupWindow.setAnimationStyle(animationStyle);
                    controller.popupWindow.showAtLocation(controller.anchorView, Gravity.NO_GRAVITY, position[0], position[1]);
                    // Auto-dismiss is scheduled after the active indicator's own display duration.
                    controller.handler.postDelayed(controller.dismissRunnable, controller.activeIndicator.displayDuration);
                }
            }
            if (this.toast != null) {
                this.toast.cancel();
            }
            this.toast = Toast.makeText(this, getCurrentInputBundle().imeDef.toastResId, Toast.LENGTH_SHORT);
            this.toast.show();
        }
        return switched;
    }

    /**
     * Stores the configuration, rebuilds the theme, reloads access point definitions from every
     * resource listed in access_point_xmls, lets extensions add their openable access points, and
     * finally pushes the prime keyboard type derived from the configuration to the bundle manager.
     */
    private final void applyConfiguration(Configuration configuration) {
        this.lastConfiguration.setTo(configuration);
        refreshKeyboardTheme();
        updateKeyboardViewVisibilityForPrime(isSoftKeyboardFeatureEnabled());
        TypedArray typedArray = null;
        try {
            // The typed array is recycled in the finally block, so it is released even when
            // loading a resource throws.
            typedArray = getResources().obtainTypedArray(R.array.access_point_xmls);
            int length = typedArray.length();
            for (int i = 0; i < length; i++) {
                AccessPointsManager pointsManager = this.accessPointsManager;
                int resourceId = typedArray.getResourceId(i, 0);
                // Entries that resolve to id 0 are skipped; the access point list is replaced with
                // the registry contents after each loaded resource.
                if (resourceId != 0) {
                    pointsManager.accessPointRegistry.newLoader().loadFromResource(pointsManager.appContext, resourceId);
                    pointsManager.setAccessPoints(pointsManager.accessPointRegistry.getAccessPoints());
                }
            }
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        if (this.extensionManager != null) {
            this.extensionManager.loadOpenableExtensions(this.accessPointsManager);
        }
        setPrimeKeyboardType(getPrimeKeyboardTypeFor(configuration));
    }

    public final boolean isSoftKeyboardFeatureEnabled() {
        return FeatureFlags.instance.isEnabled(getApplicationContext());
    }

    private final void refreshKeyboardTheme() {
        this.keyboardTheme = createKeyboardTheme();
        this.keyboardTheme.applyToContext(this);
    }

    public IKeyboardTheme createKeyboardTheme() {
        // The theme depends on one-handed mode, which is why onOneHandedModeChanged calls
        // refreshKeyboardTheme whenever the mode crosses to or from the default.
        return KeyboardThemeFactory.create(this, this.oneHandedModeManager.isInOneHandedMode());
    }

    public void updateKeyboardViewVisibilityForPrime(boolean softKeyboardFeatureEnabled) {
    }

    /**
     * Parses a keyboard XML resource into a KeyboardDef through KeyboardDefXmlHandler. The parser
     * is closed even when parsing fails, in which case the exception propagates and nothing is
     * built.
     */
    public final KeyboardDef parseKeyboardXml(int xmlResId) {
        KeyboardDef.Builder keyboardDefinitionBuilder = KeyboardDef.newBuilder();
        SimpleXmlParser parser = SimpleXmlParser.create(this, xmlResId);
        try {
            parser.parseNodes(new KeyboardDefXmlHandler(keyboardDefinitionBuilder));
        } finally {
            parser.close();
        }
        return keyboardDefinitionBuilder.build();
    }

    /**
     * Passes the XML resource id to the bundle manager's parser with null filters and a false
     * flag.
     */
    public final void switchBundleById(int xmlResId) {
        this.inputBundleManager.parseBundlesFromXml(xmlResId, null, null, false);
    }

    /**
     * Text fields for email, URI or password input default to English, so a login password field
     * gets "en" whatever the subtype; every other editor uses the active subtype's language tag.
     */
    @Override
    public String getDefaultLanguageForEditorInfo(EditorInfo editorInfo) {
        if (EditorInfoUtils.isTextInput(editorInfo) && (EditorInfoUtils.isEmailInput(editorInfo) || EditorInfoUtils.isUriInput(editorInfo) || EditorInfoUtils.isPasswordInput(editorInfo))) {
            return "en";
        }
        return InputMethodSubtypeUtils.getLanguageTag(getCurrentInputMethodSubtype());
    }

    /**
     * Sets isDestroyed first so callbacks arriving during teardown return early. Keyboard
     * resources and views are released while the managers still exist, listeners and the broadcast
     * receiver are unregistered, and then the managers are nulled; methods that dereference them
     * must not run afterwards.
     */
    @Override
    public void onDestroy() {
        this.isDestroyed = true;
        releaseKeyboardResources();
        resetKeyboardViews();
        this.preferenceStore.unregisterListener(this);
        synchronized (BackupAgent.listeners) {
            BackupAgent.listeners.remove(this);
        }
        this.needsRestart.set(false);
        unregisterReceiver(this.screenStateReceiver);
        Arrays.fill(this.keyboardViewSwitchAnimators, (Object) null);
        super.onDestroy();
        this.experimentManager.unregister();
        if (this.extensionManager != null) {
            ExtensionManager manager = this.extensionManager;
            manager.preferenceManager.removeListener(manager);
            this.extensionManager = null;
        }
        this.popupViewManager = null;
        this.inputMethodHelper = null;
        this.inputBundleManager = null;
        // Detaches the selection callback from both the wrapper's provider and the default
        // provider; these are the same object when no other provider is active.
        this.connectionWrapper.connectionProvider.setUpdateSelectionCallback(null);
        this.connectionWrapper = null;
        this.defaultInputConnectionProvider.setUpdateSelectionCallback(null);
        this.oneHandedModeManager = null;
        this.inputSessionMetrics = null;
        this.globeKeyProcessor = null;
        AccessPointsManager pointsManager = this.accessPointsManager;
        pointsManager.settings.unregisterListener(pointsManager);
        this.accessPointsManager = null;
        // Releases the process-wide caches for recent key data and resources.
        RecentKeyDataManager.releaseAll();
        ResourceCleaner.getInstance().clear();
    }

    /**
     * Frees what a rebuild must recreate: bundles, loaded openable extension modules, cached
     * keyboard definitions and the registered switch animators. The current, previous and pending
     * extension pointers are cleared so none of them is restored after the rebuild.
     */
    private final void releaseKeyboardResources() {
        this.inputBundleManager.releaseBundles();
        if (this.extensionManager != null) {
            ExtensionManager manager = this.extensionManager;
            // Only modules that are loaded and implement IOpenableExtension are unloaded; basic
            // extensions stay loaded.
            for (Class moduleClass : manager.moduleManager.getModuleClasses(new Class<?>[] {IOpenableExtension.class})) {
                IModule module = manager.moduleManager.getModule(moduleClass);
                if (module != null && module instanceof IOpenableExtension) {
                    manager.moduleManager.unloadModule(moduleClass);
                }
            }
            manager.currentExtension = null;
            manager.previousExtension = null;
            manager.pendingExtension = null;
        }
        KeyboardDefManager.getInstance(this).clearCache();
        for (KeyboardViewSwitchAnimators animators : this.keyboardViewSwitchAnimators) {
            if (animators != null) {
                animators.animators.clear();
            }
        }
    }

    /**
     * Deactivates the bundle and basic extensions, then diffs the new configuration against
     * lastConfiguration. Bits in mask 0x4b are ignored. Orientation and density changes force a
     * full refreshKeyboard; bits in the layout mask reset views, release resources and reapply the
     * configuration; bits only in the keyboard mask just update the prime keyboard type when it
     * differs.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (!this.isDestroyed) {
            this.inputBundleManager.deactivate();
            if (this.extensionManager != null) {
                this.extensionManager.deactivateBasicExtensions(false);
            }
            // The diff must be taken before lastConfiguration is overwritten on the next line, or
            // it would always be empty.
            int diff = configuration.diff(this.lastConfiguration);
            this.lastConfiguration.setTo(configuration);
            int changes = diff & ~0x4b;
            boolean anyChange = changes != 0;
            // keyboardChange uses a wider mask than layoutChange, so a change limited to the extra
            // bits only reevaluates the prime keyboard type.
            boolean keyboardChange = (0xbfffc07f & changes) != 0;
            boolean layoutChange = (0xbfffc04f & changes) != 0;
            if ((changes & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                OrientationAwarePreferences preferences = OrientationAwarePreferences.getInstance(this);
                int orientation = configuration.orientation;
                // Orientation listeners are told first so orientation-specific preferences are
                // current before refreshKeyboard rebuilds from them.
                for (OrientationAwarePreferences.OnOrientationAwarePreferenceChangeListener listener : preferences.listeners) {
                    listener.onOrientationChanged(orientation);
                }
                refreshKeyboard();
            }
            if ((changes & ActivityInfo.CONFIG_DENSITY) != 0) {
                refreshKeyboard();
            }
            // With no relevant change only the views are detached from their holders; keyboards
            // and cached resources stay.
            if (!anyChange) {
                removeKeyboardViews();
                super.onConfigurationChanged(configuration);
                return;
            }
            resetKeyboardViews();
            if (layoutChange) {
                releaseKeyboardResources();
                applyConfiguration(configuration);
            } else if (keyboardChange) {
                ImeDef.PrimeKeyboardType primeKeyboardTypeFor = getPrimeKeyboardTypeFor(configuration);
                if (this.primeKeyboardType != primeKeyboardTypeFor) {
                    setPrimeKeyboardType(primeKeyboardTypeFor);
                }
            }
            super.onConfigurationChanged(configuration);
        }
    }

    /**
     * Switches text editing to another provider, or back to the default one when null is passed.
     * Nothing happens if the connection is unchanged unless forceUpdate is set. The bundle is
     * deactivated before the wrapper is replaced and, if it was active, restarted against the new
     * connection's editor info so it sees the new field.
     */
    @Override
    public void updateInputConnectionProvider(InputConnectionProvider inputConnectionProvider, boolean forceUpdate) {
        InputConnectionProvider provider;
        if (!this.isDestroyed) {
            if (inputConnectionProvider == null) {
                provider = this.defaultInputConnectionProvider;
            } else {
                provider = inputConnectionProvider;
            }
            if (this.connectionWrapper.getConnection() != provider.getCurrentInputConnection() || forceUpdate) {
                boolean wasActive = this.inputBundleManager.bundleActive;
                this.inputBundleManager.deactivate();
                // Unhooks the old wrapper from its provider before the new one is created, so the
                // old wrapper stops receiving selection updates.
                this.connectionWrapper.connectionProvider.setUpdateSelectionCallback(null);
                this.connectionWrapper = new TrackedInputConnection(provider, this);
                provider.setUpdateSelectionCallback(this.connectionWrapper);
                // The second argument tells the access points manager whether the new provider is
                // the service's own default one.
                this.accessPointsManager.setInputConnection(provider, provider == this.defaultInputConnectionProvider);
                if (wasActive) {
                    this.connectionWrapper.setEditorInfo(provider.getCurrentInputEditorInfo());
                    this.inputBundleManager.onStartInput(provider.getCurrentInputEditorInfo(), true);
                    this.inputBundleManager.activate();
                }
            }
        }
    }

    private final void setPrimeKeyboardType(ImeDef.PrimeKeyboardType type) {
        this.primeKeyboardType = type;
        this.inputBundleManager.setPrimeKeyboardType(this.primeKeyboardType);
    }

    /**
     * Drops every view reference after resetPopupState has emptied holders and caches. The
     * managers are given null input views, and the floating candidate popup and the language
     * indicator controller are discarded; onCreateInputView creates new ones when the layout calls
     * for them.
     */
    private final void resetKeyboardViews() {
        resetPopupState();
        Arrays.fill(this.keyboardViewHolders, (Object) null);
        this.keyboardAreaView = null;
        this.popupViewManager.reset();
        this.oneHandedModeManager.setInputView(null, isOneHandedAllowedFor(getCurrentInputBundle()));
        this.accessPointsManager.setInputView((InputView) null);
        this.inputView = null;
        if (this.candidatePopupHelper != null) {
            this.candidatePopupHelper.popupWindow.dismiss();
        }
        this.candidatePopupHelper = null;
        this.languageSwitchController = null;
    }

    /**
     * Detaches views, clears bundle keyboards and the shared keyboard view cache, discards
     * extension views, and tears down the access point bar, panel and popup keyboard so none keeps
     * references to views that are about to be replaced. Soft key definitions are set to null so
     * they are rebuilt.
     */
    private final void resetPopupState() {
        removeKeyboardViews();
        this.inputBundleManager.clearKeyboards();
        KeyboardViewCache.getInstance(this).clear();
        if (this.extensionManager != null) {
            this.extensionManager.discardAllViews();
        }
        AccessPointsManager pointsManager = this.accessPointsManager;
        pointsManager.hideAccessPoints(false);
        AccessPointsViewHelper viewHelper = pointsManager.viewHelper;
        PopupSoftKeyboardHandler softKeyboardHandler = viewHelper.popupHandler;
        softKeyboardHandler.dismissPopup();
        if (softKeyboardHandler.keyboard != null) {
            softKeyboardHandler.keyboard.close();
        }
        softKeyboardHandler.keyboard = null;
        softKeyboardHandler.keyboardView = null;
        AccessPointsAnimationController animationController = viewHelper.accessPointAnimator;
        animationController.softKeyView = null;
        animationController.accessPointsBar = null;
        viewHelper.accessPointsBar = null;
        if (viewHelper.accessPointsPanel != null) {
            AccessPointsPanel panel = viewHelper.accessPointsPanel;
            panel.accessPointInfos.clear();
            // Each key view is unbound from its definition before the map is cleared.
            for (SoftKeyView keyView : panel.accessPointViews.values()) {
                keyView.setSoftKeyDef((SoftKeyDef) null);
            }
            panel.accessPointViews.clear();
        }
        viewHelper.accessPointsPanel = null;
        pointsManager.softKeyDefs = null;
    }

    private final void removeKeyboardViews() {
        for (KeyboardViewHolder holder : this.keyboardViewHolders) {
            if (holder != null) {
                holder.removeAllViews();
            }
        }
    }

    /**
     * SOFT when the base class would show the input view; otherwise a visible hardware QWERTY or
     * 12-key keyboard picks HARD_QWERTY or HARD_12KEYS, and any other case, such as a hidden
     * hardware keyboard, falls back to SOFT. The base class version is called because this class's
     * override returns true and can reset popups.
     */
    private final ImeDef.PrimeKeyboardType getPrimeKeyboardTypeFor(Configuration configuration) {
        if (super.onEvaluateInputViewShown()) {
            return ImeDef.PrimeKeyboardType.SOFT;
        }
        if (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            switch (configuration.keyboard) {
                case Configuration.KEYBOARD_QWERTY:
                    return ImeDef.PrimeKeyboardType.HARD_QWERTY;
                case Configuration.KEYBOARD_12KEY:
                    return ImeDef.PrimeKeyboardType.HARD_12KEYS;
                default:
                    break;
            }
        }
        return ImeDef.PrimeKeyboardType.SOFT;
    }

    /**
     * After destroy, returns the last view without inflating. Otherwise it clears the holders,
     * inflates input_view and registers the header and body holders with the shared animators and
     * holder callbacks. In hard keyboard layouts it also inflates a floating candidates holder
     * into its slot and creates the candidate popup helper and language switch controller.
     */
    @Override
    public View onCreateInputView() {
        if (this.isDestroyed) {
            return this.inputView;
        }
        getMetrics().logMetrics(2);
        removeKeyboardViews();
        for (int i = 0; i < this.keyboardViewHolders.length; i++) {
            this.keyboardViewHolders[i] = null;
        }
        this.inputView = (InputView) View.inflate(this, R.layout.input_view, null);
        for (KeyboardViewDef.Type type : inflatedViewTypes) {
            KeyboardViewHolder keyboardViewHolder = this.inputView.getKeyboardViewHolder(type);
            if (keyboardViewHolder != null) {
                // The animator group may still be null here; addKeyboardViewSwitchAnimator creates
                // it later and attaches it to this holder.
                keyboardViewHolder.switchAnimators = this.keyboardViewSwitchAnimators[type.ordinal()];
                keyboardViewHolder.delegate = this.keyboardViewHolderCallbacks;
                this.keyboardViewHolders[type.ordinal()] = keyboardViewHolder;
            }
        }
        if (isHardKeyboardLayout()) {
            KeyboardViewHolder[] holders = this.keyboardViewHolders;
            int index = floatingCandidatesIndex;
            KeyboardViewHolder floatingHolder = (KeyboardViewHolder) View.inflate(this, R.layout.floating_candidates, null);
            this.candidatePopupHelper = new CandidatePopupHelper(this, floatingHolder, this.inputView);
            holders[index] = floatingHolder;
            this.languageSwitchController = new LanguageSwitchController(this, this.inputView);
        }
        this.keyboardAreaView = this.inputView.findViewById(R.id.keyboard_area);
        return this.inputView;
    }

    @Override
    public View getKeyboardArea() {
        return this.keyboardAreaView;
    }

    @Override
    public final View onCreateCandidatesView() {
        return null;
    }

    /**
     * Returns null for types with no holder, for example FLOATING_CANDIDATES in a soft layout.
     */
    @Override
    public ViewGroup getKeyboardViewParent(KeyboardViewDef.Type type) {
        return this.keyboardViewHolders[type.ordinal()];
    }

    /**
     * Runs the deferred rebuild when needsRestart is set or a hardware keyboard was attached or
     * removed since the last check, then starts the bundle on the new editor. For hard keyboard
     * layouts it also reports active input to the wrapper and resets the floating candidates'
     * position before suggestions are refreshed.
     */
    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        if (!this.isDestroyed) {
            super.onStartInput(editorInfo, restarting);
            DeviceUtils.updateState(this);
            InputSessionMetrics sessionMetrics = this.inputSessionMetrics;
            // Whether the field is private is only recorded and logged while session metrics are
            // enabled.
            boolean privateInput = DeviceUtils.isPrivateInput(editorInfo);
            if (sessionMetrics.enabled) {
                sessionMetrics.setInputActive(privateInput);
                MetricsFactory.getInstance().logMetrics(185, privateInput);
            }
            boolean hasHardKeyboard = DeviceUtils.hasHardKeyboard(this);
            if (this.isHardwareKeyboardAttached != hasHardKeyboard) {
                this.isHardwareKeyboardAttached = hasHardKeyboard;
                this.needsRestart.set(true);
            }
            if (this.needsRestart.get()) {
                refreshKeyboard();
            }
            this.inputBundleManager.onStartInput(editorInfo, restarting);
            if (isHardKeyboardLayout()) {
                this.isInputActive = this.connectionWrapper.updateInputState(true, true);
                if (this.candidatePopupHelper != null) {
                    this.candidatePopupHelper.resetPosition();
                }
            }
            SuggestionManager.getInstance(this).refresh();
        }
    }

    /**
     * True only for a hardware QWERTY or 12-key prime type on devices that support floating
     * candidates; this decides whether the candidate popup and language indicator are created.
     */
    private final boolean isHardKeyboardLayout() {
        return (this.primeKeyboardType == ImeDef.PrimeKeyboardType.HARD_QWERTY || this.primeKeyboardType == ImeDef.PrimeKeyboardType.HARD_12KEYS) && DeviceUtils.supportsFloatingCandidates(this);
    }

    /**
     * Every condition must hold: the user has not chosen a keyboard before, the switch reason
     * counts as user driven, the soft keyboard is primary, the device is not a tablet, and the
     * current language has more than one bundle.
     */
    @Override
    public boolean shouldSwitchToDashboard(int reason) {
        return !this.userSelectedKeyboard && EditorInfoUtils.isUserSwitchReason(reason) && getCurrentPrimeKeyboardType() == ImeDef.PrimeKeyboardType.SOFT && !DeviceUtils.isTablet(this) && hasMultipleBundlesForLanguage();
    }

    /**
     * A language with no entry in the map counts as having no bundles.
     */
    public boolean hasMultipleBundlesForLanguage() {
        InputBundleManager bundleManager = this.inputBundleManager;
        String languageTag = InputMethodSubtypeUtils.getLanguageTag(getCurrentInputMethodSubtype());
        List<InputBundle> list = bundleManager.bundlesByLanguage.get(languageTag);
        return list != null && list.size() > 1;
    }

    /**
     * Skipped after destroy and while the permissions activity is in front. The order is: optional
     * cursor-to-end, subtype sync, editor info for the wrapper and accessibility, popup reset on a
     * height change, bundle activation, fullscreen update, attaching the view to the managers,
     * extension restore, and finally replay of queued hard key events once the bundle is active.
     */
    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        if (!this.isDestroyed && !(FeaturePermissionsManager.getInstance(this).getActivity() instanceof PermissionsActivity)) {
            this.isInputViewStarted = true;
            super.onStartInputView(editorInfo, restarting);
            // When the resource flag is set the cursor is moved to the end of the extracted text;
            // for example "hello" puts the caret at 5.
            if (getResources().getBoolean(R.bool.move_cursor_to_end_on_start_input_view)) {
                ExtractedText extractedText = getExtractedTextInApp(0);
                if (extractedText != null && extractedText.text != null) {
                    setSelectionInApp(extractedText.text.length(), extractedText.text.length());
                }
            }
            // Clears cached IME information so the subtype read next reflects the system's current
            // choice.
            InputMethodHelper.clearCache();
            InputMethodSubtype subtype = this.inputMethodHelper.getCurrentSubtype();
            // A reference comparison; any different object triggers
            // onCurrentInputMethodSubtypeChanged, which itself ignores a subtype that compares
            // equal.
            if (subtype != getCurrentInputMethodSubtype()) {
                onCurrentInputMethodSubtypeChanged(subtype);
            }
            this.connectionWrapper.setEditorInfo(editorInfo);
            AccessibilityHelper accessibilityHelper = AccessibilityHelper.getInstance(this);
            InputView currentInputView = this.inputView;
            accessibilityHelper.reset();
            accessibilityHelper.editorInfo = editorInfo;
            accessibilityHelper.inputView = currentInputView;
            int orientation = getResources().getConfiguration().orientation;
            getMetrics().logMetrics(4, editorInfo, orientation, restarting);
            // Flags one specific editor package by name; sendKeyData then never sends text to it
            // as key events.
            this.isSamsungNote = "com.samsung.android.snote".equals(editorInfo.packageName);
            float heightRatio = ScreenMetrics.getKeyboardHeightRatio(this);
            // A new height ratio invalidates cached keyboards and views, so they are dropped
            // before the bundle activates and builds them again.
            if (this.keyboardHeightRatio != heightRatio) {
                this.keyboardHeightRatio = heightRatio;
                resetPopupState();
            }
            this.inputBundleManager.activate();
            updateFullscreenMode();
            this.inputView.setFullscreen(isFullscreenMode());
            this.popupViewManager.setInputView(this.inputView);
            this.oneHandedModeManager.setInputView(this.inputView, isOneHandedAllowedFor(getCurrentInputBundle()));
            this.accessPointsManager.setInputView(this.inputView);
            if (this.extensionManager != null) {
                this.extensionManager.onStartInputView(restarting);
                this.extensionManager.restorePreviousExtension(false);
            }
            if (this.isKeyQueuing) {
                // Cleared before the replay so onKeyDown and onKeyUp handle these events instead
                // of queuing them again.
                this.isKeyQueuing = false;
                // Replays the key events received before the input view was started.
                for (KeyEvent event : this.queuedKeyEvents) {
                    // An event that onKeyDown or onKeyUp does not consume, or one that is neither
                    // a down nor an up, is forwarded unchanged to the editor's connection.
                    if (event.getAction() == KeyEvent.ACTION_DOWN ? !onKeyDown(event.getKeyCode(), event)
                            : event.getAction() == KeyEvent.ACTION_UP ? !onKeyUp(event.getKeyCode(), event) : true) {
                        InputConnection connection = this.connectionWrapper.getConnection();
                        if (connection != null && event != null) {
                            connection.sendKeyEvent(event);
                        }
                    }
                }
                this.queuedKeyEvents.clear();
            }
            // Permissions are refreshed only once the user is unlocked and the feature is enabled.
            if (ClassLoaderUtils.isUserUnlocked(this) && FeatureFlags.instance.isEnabled(this)) {
                FeaturePermissionsManager.getInstance(this).refreshPermissions();
            }
        }
    }

    /**
     * Clears isInputViewStarted even after destroy. Otherwise it deactivates the bundle and basic
     * extensions and dismisses every transient piece of UI: the candidate popup, the toast
     * reference, the language indicator, the settings dialog, access point hints and the more
     * panel, and the one-handed editing popup.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        this.isInputViewStarted = false;
        if (!this.isDestroyed) {
            this.inputBundleManager.deactivate();
            if (this.extensionManager != null) {
                this.extensionManager.deactivateBasicExtensions(false);
            }
            getMetrics().logMetrics(14);
            if (this.candidatePopupHelper != null) {
                this.candidatePopupHelper.popupWindow.dismiss();
            }
            // Only the reference is dropped; the toast itself is not cancelled here.
            this.toast = null;
            if (this.languageSwitchController != null) {
                this.languageSwitchController.dismiss();
            }
            if (this.settingsDialog != null) {
                if (this.settingsDialog.isShowing()) {
                    this.settingsDialog.dismiss();
                }
                this.settingsDialog = null;
            }
            AccessibilityHelper accessibilityHelper = AccessibilityHelper.getInstance(this);
            accessibilityHelper.editorInfo = null;
            accessibilityHelper.inputView = null;
            AccessPointsManager pointsManager = this.accessPointsManager;
            pointsManager.viewHelper.clearHint();
            pointsManager.viewHelper.dismissMoreAccessPoints();
            OneHandedModeKeyboardViewHelper oneHandedModeKeyboardViewHelper = this.oneHandedModeManager.keyboardViewHelper;
            oneHandedModeKeyboardViewHelper.editing = false;
            oneHandedModeKeyboardViewHelper.editingViewHelper.dismissEditingPopup();
            this.popupViewManager.setInputView(null);
            InputMethodHelper.clearCache();
            super.onFinishInputView(finishingInput);
        }
    }

    /**
     * A resource id of 0 hides the status icon instead of being passed to the base class.
     */
    @Override
    public void showStatusIcon(int iconResId) {
        if (iconResId != 0) {
            super.showStatusIcon(iconResId);
        } else {
            hideStatusIcon();
        }
    }

    /**
     * Without an input view the base insets apply. Otherwise the visible top is the keyboard
     * area's top in window coordinates, and the content top is that same value when there is no
     * bundle or keyboard or the header must stay shown, the body holder's top when the body is
     * shown, or else the area's bottom. The touchable region is every enabled, visible popup view
     * plus the keyboard area.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets insets) {
        boolean useVisibleTop;
        if (this.inputView == null) {
            super.onComputeInsets(insets);
            return;
        }
        // Builds the keyboard area rectangle from its window position; for example location (0,
        // 1200) and size 1080 by 700 give the rect 0, 1200, 1080, 1900.
        this.keyboardAreaView.getLocationInWindow(this.locationInWindow);
        this.inputViewRect.set(this.locationInWindow[0], this.locationInWindow[1], this.locationInWindow[0] + this.keyboardAreaView.getWidth(), this.locationInWindow[1] + this.keyboardAreaView.getHeight());
        insets.visibleTopInsets = this.inputViewRect.top;
        InputBundle currentInputBundle = getCurrentInputBundle();
        if (currentInputBundle == null || currentInputBundle.keyboard == null || currentInputBundle.keyboard.shouldAlwaysShowKeyboardView(KeyboardViewDef.Type.HEADER)) {
            useVisibleTop = true;
        } else {
            useVisibleTop = false;
        }
        if (useVisibleTop) {
            insets.contentTopInsets = insets.visibleTopInsets;
        } else if (this.keyboardViewHolders[bodyViewIndex].isShown()) {
            this.keyboardViewHolders[bodyViewIndex].getLocationInWindow(this.locationInWindow);
            insets.contentTopInsets = this.locationInWindow[1];
        } else {
            insets.contentTopInsets = this.inputViewRect.bottom;
        }
        PopupViewManager popupManager = this.popupViewManager;
        Region region = insets.touchableRegion;
        TouchableRegionProvider touchableRegionProvider = popupManager.touchableRegionProvider;
        region.setEmpty();
        Rect rect = new Rect();
        for (View next : touchableRegionProvider.touchableViews) {
            if (next.isEnabled() && next.getGlobalVisibleRect(rect)) {
                region.union(rect);
            }
        }
        insets.touchableRegion.union(this.inputViewRect);
        insets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        // A content top of 0 is replaced, along with the visible top, by the root view's height,
        // so both insets then sit at the bottom of the window.
        if (insets.contentTopInsets == 0) {
            insets.contentTopInsets = this.inputView.getRootView().getHeight();
            insets.visibleTopInsets = insets.contentTopInsets;
        }
    }

    /**
     * Order of handling: queue while queuing; let BACK through unhandled when no keyboard view is
     * visible; sync the keyboard's modifier states; offer the event to the hard key shortcuts and
     * then to the active bundle; start queuing modifier chords when no bundle is active for a
     * language that needs it; try the base class; finally commit printable keys as text.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (this.isKeyQueuing) {
            this.queuedKeyEvents.add(keyEvent);
            return true;
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && areKeyboardViewsHidden()) {
            return false;
        } else {
            InputBundle currentInputBundle = getCurrentInputBundle();
            IKeyboard keyboard = currentInputBundle != null ? currentInputBundle.keyboard : null;
            // Only modifier key events update the keyboard's modifier states.
            if (!(keyboard == null || !KeyEvent.isModifierKey(keyEvent.getKeyCode()))) {
                applyModifierState(keyboard, keyEvent);
            }
            this.metaState = keyEvent.getMetaState();
            boolean isBundleActive = isBundleActive();
            if (isBundleActive && currentInputBundle != null && (this.hardKeyTracker.handleKeyEvent(keyEvent) || currentInputBundle.handleKeyEvent(keyCode, keyEvent))) {
                return true;
            }
            // While the bundle is inactive and the language needs queuing, a modified or modifier
            // key starts a new queue with this event; Enter and numpad Enter never start one, so
            // they continue to the base class.
            if (!isBundleActive && EditorInfoUtils.requiresKeyQueuing(this.inputBundleManager.getActiveLanguageKey())) {
                boolean shouldQueue = (KeyCodeUtils.getModifierMetaState(keyEvent) != 0 || KeyEvent.isModifierKey(keyEvent.getKeyCode())) && keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER && keyEvent.getKeyCode() != KeyEvent.KEYCODE_NUMPAD_ENTER;
                if (shouldQueue) {
                    this.isKeyQueuing = true;
                    this.queuedKeyEvents.clear();
                    this.queuedKeyEvents.add(keyEvent);
                    return true;
                }
            }
            if (super.onKeyDown(keyCode, keyEvent)) {
                return true;
            }
            // A printable key that nothing above handled is committed as its translated text with
            // the cursor after it.
            if (!KeyCodeUtils.isNonPrintable(keyEvent)) {
                commitText(KeyEventTranslator.toText(keyEvent), false, 1);
                return true;
            }
            return false;
        }
    }

    /**
     * True only if, for every view type, neither the keyboard holder nor the extension holder is
     * VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private final boolean areKeyboardViewsHidden() {
        for (KeyboardViewDef.Type type : KeyboardViewDef.Type.values()) {
            KeyboardViewHolder keyboardViewHolder = this.keyboardViewHolders[type.ordinal()];
            if (keyboardViewHolder != null && keyboardViewHolder.getVisibility() == View.VISIBLE) {
                return false;
            }
            if (this.inputView != null) {
                KeyboardViewHolder extensionViewHolder = this.inputView.getExtensionViewHolder(type);
                if (extensionViewHolder != null && extensionViewHolder.getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Forwards the editor's selection change to an activated current extension, and to the wrapper
     * only while it wraps the default connection and a bundle is active; updates while another
     * provider's connection is in use are not fed to the wrapper.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (this.extensionManager != null && this.extensionManager.currentExtension != null && this.extensionManager.currentExtension.isActivated()) {
            this.extensionManager.currentExtension.onAppUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
        if (this.defaultInputConnectionProvider.getCurrentInputConnection() == this.connectionWrapper.getConnection() && isBundleActive() && getCurrentInputBundle() != null) {
            this.connectionWrapper.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        }
    }

    /**
     * A selection change made by the IME closes the open access point bar, unless the more panel
     * is showing, when the editor's info calls for it; every change then goes to the current
     * bundle.
     */
    @Override
    public void onSelectionChanged(SelectionChangeTracker.Reason reason, int offset, int length, int composingLength, boolean fromBatch) {
        AccessPointsManager pointsManager = this.accessPointsManager;
        if (pointsManager.viewHelper.isOpen && !pointsManager.viewHelper.moreAccessPointsShown && reason == SelectionChangeTracker.Reason.IME && pointsManager.inputConnectionProvider != null
                && EditorInfoUtils.shouldCloseAccessPoints(pointsManager.inputConnectionProvider.getCurrentInputEditorInfo())) {
            pointsManager.hideAccessPoints(true);
        }
        InputBundle currentInputBundle = getCurrentInputBundle();
        if (currentInputBundle != null) {
            currentInputBundle.handleSelectionChange(reason, offset, length, composingLength, fromBatch);
        }
    }

    /**
     * Installs a bundle's view for one type. A header view becomes the access point host and may
     * trigger the onboarding hint; a new body view becomes the anchor of the more-access-points
     * panel, dismissing any panel tied to the old one. The holder then shows the view, tagged with
     * the bundle's ime id and keyboard type, and visibility is recomputed.
     */
    @Override
    public void setKeyboardView(KeyboardViewDef.Type type, View view) {
        InputBundle currentInputBundle = getCurrentInputBundle();
        String imeId = currentInputBundle != null ? currentInputBundle.imeDef.id : null;
        int keyboardTypeId = currentInputBundle != null ? currentInputBundle.keyboardDef.typeId : 0;
        KeyboardViewHolder holder = this.keyboardViewHolders[type.ordinal()];
        // Types without a holder in the current layout ignore the view and leave the shown flags
        // unchanged.
        if (holder != null) {
            if (type == KeyboardViewDef.Type.HEADER) {
                AccessPointsManager pointsManager = this.accessPointsManager;
                boolean refreshNeeded = pointsManager.viewHelper.attachToView(view) && pointsManager.canShowAccessPoints();
                pointsManager.viewHelper.attachToView(view);
                if (refreshNeeded) {
                    pointsManager.showAccessPoints(false);
                }
                pointsManager.keyboardView = view;
                if (pointsManager.keyboardView != null) {
                    pointsManager.updateSoftKey();
                }
                boolean showOnboarding;
                // The labelled block lets the default case jump out with showOnboarding false.
                // Onboarding is considered only when access points can show, the bar is closed and
                // the enabled state has not been stored as true.
                onboardingCheck: {
                    if (pointsManager.canShowAccessPoints() && !pointsManager.viewHelper.isOpen
                            && !pointsManager.settings.getBoolean(AccessPointsManager.KEY_ENABLED_STATE, false)) {
                        long interval;
                        // The wait before showing the onboarding again grows with the number of times it was shown.
                        switch (pointsManager.settings.getInt(AccessPointsManager.KEY_FAILURE_COUNT, 0)) {
                            case 0:
                                interval = AccessPointsManager.FIVE_MINUTES_MILLIS;
                                break;
                            case 1:
                                interval = AccessPointsManager.ONE_DAY_MILLIS;
                                break;
                            case 2:
                                interval = AccessPointsManager.ONE_WEEK_MILLIS;
                                break;
                            default:
                                showOnboarding = false;
                                break onboardingCheck;
                        }
                        // Example: with a stored count of 1 the hint shows again only once a day
                        // has passed since KEY_LAST_SHOWN_TIME; a count of 3 or more never shows
                        // it.
                        showOnboarding = System.currentTimeMillis() - pointsManager.settings.getLong(AccessPointsManager.KEY_LAST_SHOWN_TIME, 0L) >= interval;
                    } else {
                        showOnboarding = false;
                    }
                }
                if (showOnboarding) {
                    List<Integer> iconIds = new ArrayList<>();
                    // Collects icons of enabled access points in order, leaving out one-tap ones
                    // while one-tap search is on; ids without info or with icon 0 add nothing.
                    for (String accessPointId : pointsManager.accessPointIds) {
                        if (pointsManager.enabledAccessPointIds.contains(accessPointId) && (!pointsManager.oneTapSearchEnabled || !pointsManager.isOneTapAccessPoint(accessPointId))) {
                            AccessPointInfo accessPointInfo = pointsManager.accessPointsById.get(accessPointId);
                            int iconResId;
                            if (accessPointInfo != null) {
                                iconResId = accessPointInfo.iconResId;
                            } else {
                                iconResId = 0;
                            }
                            if (iconResId != 0) {
                                iconIds.add(Integer.valueOf(BitmapUtils.resolveResourceId(pointsManager.appContext, iconResId)));
                            }
                        }
                    }
                    AccessPointsViewHelper viewHelper = pointsManager.viewHelper;
                    viewHelper.onboardingIconIds = BitmapUtils.toIntArray(iconIds);
                    // If the host key is not shown yet the hint waits for the next global layout
                    // instead of being posted now.
                    if (viewHelper.hostSoftKey.isShown()) {
                        viewHelper.hintPending = false;
                        viewHelper.hostSoftKey.post(viewHelper.showOnboardingRunnable);
                    } else {
                        viewHelper.hintPending = true;
                        viewHelper.hostSoftKey.getViewTreeObserver().addOnGlobalLayoutListener(viewHelper.layoutListener);
                    }
                }
            } else if (type == KeyboardViewDef.Type.BODY) {
                AccessPointsViewHelper viewHelper = this.accessPointsManager.viewHelper;
                if (viewHelper.anchorView != view) {
                    viewHelper.dismissMoreAccessPoints();
                    viewHelper.anchorView = view;
                }
            }
            this.inputSessionMetrics.onKeyboardViewChanged(view);
            holder.setView(view, imeId, keyboardTypeId);
            this.keyboardViewShown[type.ordinal()] = view != null;
            updateKeyboardViewVisibility(type);
        }
    }

    /**
     * Predicts where the composing text and cursor land, records that in the selection tracker as
     * an IME change, and then sends the text in a batch edit. The composing region starts where
     * the old composition began: cursor 10, no selection, composing offset 3 and a 5-character
     * text give composingEnd 12 and composingStart 7.
     */
    @Override
    public void setComposingText(CharSequence text, int newCursorPosition) {
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        if (connection != null) {
            SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
            int composingEnd = tracker.getSelectionEnd() - tracker.getSelectionLength() - tracker.getComposingOffset() + text.length();
            int composingStart = composingEnd - text.length();
            int cursor;
            // Positive positions count from the end of the new text, so 1 puts the cursor at
            // composingEnd; zero or negative ones count from its start and are clamped at 0. With
            // end 12 and length 5, position 0 gives 7.
            if (newCursorPosition > 0) {
                cursor = newCursorPosition - 1 + composingEnd;
            } else {
                cursor = composingEnd - (text.length() - newCursorPosition);
                if (cursor < 0) {
                    cursor = 0;
                }
            }
            // Records the cursor, no selection, the composing length and the cursor's distance
            // from the composing start.
            tracker.update(SelectionChangeTracker.Reason.IME, cursor, 0, text.length(), cursor - composingStart);
            try {
                connection.beginBatchEdit();
                connection.setComposingText(text, newCursorPosition);
            } catch (Exception e) {
                connection.setComposingText(text.toString(), 0);
            } finally {
                connection.endBatchEdit();
            }
        }
    }

    /**
     * Records zero composing length while keeping the tracked selection, before telling the
     * editor.
     */
    @Override
    public void finishComposingText() {
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        if (connection != null) {
            SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
            tracker.update(SelectionChangeTracker.Reason.IME, tracker.getSelectionEnd(), tracker.getSelectionLength(), 0, 0);
            connection.finishComposingText();
        }
    }

    /**
     * Null becomes empty text. Corrections are recorded in the tracker and sent as
     * commitCorrection at the composing start followed by commitText inside one batch edit; other
     * text goes through the wrapper's commitTextInternal.
     */
    @Override
    public void commitText(CharSequence text, boolean isCorrection, int newCursorPosition) {
        if (text == null) {
            text = "";
        }
        if (isCorrection) {
            TrackedInputConnection trackedInputConnection = this.connectionWrapper;
            InputConnection connection = trackedInputConnection.getConnection();
            if (connection != null) {
                int composingStart = trackedInputConnection.selectionTracker.getComposingStart();
                trackedInputConnection.selectionTracker.updateForCommit(text, newCursorPosition);
                connection.beginBatchEdit();
                connection.commitCorrection(new CorrectionInfo(composingStart, null, text));
                connection.commitText(text, newCursorPosition);
                connection.endBatchEdit();
            }
        } else {
            this.connectionWrapper.commitTextInternal(text, newCursorPosition);
        }
    }

    /**
     * Replaces the range from beforeLength characters before the selection to afterLength after it
     * with text, and optionally marks the new text as composing; returns whether a composing
     * region remains. A negative afterLength ends the range before the cursor, and those
     * characters are read, deleted with the rest and committed again after the new text; a
     * negative beforeLength mirrors this after the cursor.
     */
    @Override
    public boolean replaceText(int beforeLength, int afterLength, CharSequence text, boolean setComposing) {
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        int selectionMax = trackedInputConnection.selectionTracker.getSelectionStart();
        int selectionEnd = trackedInputConnection.selectionTracker.getSelectionEnd();
        int selectionMin;
        if (selectionMax > selectionEnd) {
            selectionMin = selectionEnd;
        } else {
            selectionMin = selectionMax;
            selectionMax = selectionEnd;
        }
        int selectedLength = selectionMax - selectionMin;
        int composingBefore = selectionMin - trackedInputConnection.selectionTracker.getComposingStart();
        int composingAfter = trackedInputConnection.selectionTracker.getComposingEnd() - selectionMin;
        boolean hasComposing;
        // A range with a negative total length makes no edit; the result then only reports whether
        // a composing region currently touches the selection.
        if ((long) beforeLength + afterLength + selectedLength < 0L) {
            hasComposing = composingBefore + composingAfter != 0;
        } else {
            InputConnection connection = trackedInputConnection.getConnection();
            if (connection != null) {
                connection.beginBatchEdit();
                // Clamps the range so it cannot reach before position 0 or, using long arithmetic,
                // past Integer.MAX_VALUE; for example beforeLength 50 with selectionMin 20 becomes
                // 20.
                if (beforeLength > selectionMin) {
                    beforeLength = selectionMin;
                }
                if (-afterLength > selectionMax) {
                    afterLength = -selectionMax;
                }
                if ((long) -beforeLength + selectionMin > Integer.MAX_VALUE) {
                    beforeLength = -(Integer.MAX_VALUE - selectionMin);
                }
                if ((long) afterLength + selectionMax > Integer.MAX_VALUE) {
                    afterLength = Integer.MAX_VALUE - selectionMax;
                }
                // First half: predicts the tracker's new cursor, selection length and composing
                // span from the tracker's own values and records them before any edit, so later
                // calls see the expected state.
                SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
                int trackedStart = tracker.getSelectionStart();
                int trackedEnd = tracker.getSelectionEnd();
                int trackedMin;
                if (trackedStart <= trackedEnd) {
                    trackedMin = trackedStart;
                } else {
                    trackedMin = trackedEnd;
                }
                int trackedSelectedLength = (trackedStart > trackedEnd ? trackedStart : trackedEnd) - trackedMin;
                int deleteAfter = afterLength + trackedSelectedLength;
                int deleteBefore;
                if (beforeLength > trackedMin) {
                    deleteBefore = trackedMin;
                } else {
                    deleteBefore = beforeLength;
                }
                if (deleteAfter < -trackedMin) {
                    deleteAfter = -trackedMin;
                }
                int composingLength;
                if (text != null) {
                    composingLength = text.length();
                } else {
                    composingLength = 0;
                }
                int newCursor;
                // Example: tracked cursor 10 with no selection, deleteBefore 3, deleteAfter 0 and
                // a 5-character text give newCursor 5 - 3 + 10 = 12.
                if (deleteBefore >= 0) {
                    newCursor = composingLength - deleteBefore - (deleteAfter < 0 ? deleteAfter : 0) + trackedMin;
                } else {
                    newCursor = trackedMin;
                }
                int newSelectedLength;
                // When the deletion overlaps the selection, the overlap is removed from the
                // selection length, and the new text is added only when it lands strictly inside
                // the selection.
                if (-deleteBefore < trackedSelectedLength && deleteAfter > 0) {
                    int overlapStart;
                    if (deleteBefore >= 0) {
                        overlapStart = 0;
                    } else {
                        overlapStart = -deleteBefore;
                    }
                    int overlapEnd;
                    if (deleteAfter >= trackedSelectedLength) {
                        overlapEnd = trackedSelectedLength;
                    } else {
                        overlapEnd = deleteAfter;
                    }
                    newSelectedLength = trackedSelectedLength + ((overlapStart > 0 && overlapEnd < trackedSelectedLength ? composingLength : 0) - (overlapEnd - overlapStart));
                } else {
                    newSelectedLength = trackedSelectedLength;
                }
                int composingOffset = tracker.getComposingOffset();
                int oldComposingLength = tracker.getComposingLength();
                int newComposingOffset;
                // Composing cases: with setComposing the new text becomes the span; with no old
                // composition nothing composes; a deletion that cuts into the old span drops it; a
                // deletion wholly before or after it shifts the span; otherwise it keeps its
                // offset.
                if (setComposing) {
                    newComposingOffset = newCursor - (trackedMin - deleteBefore);
                } else if (oldComposingLength == 0) {
                    composingLength = 0;
                    newComposingOffset = 0;
                } else {
                    int composingEndOffset = tracker.getComposingEnd() - trackedMin;
                    if (deleteBefore >= composingOffset && deleteAfter >= composingEndOffset || deleteBefore < composingOffset && deleteBefore > -composingEndOffset || deleteAfter > -composingOffset && deleteAfter < composingEndOffset) {
                        composingLength = 0;
                        newComposingOffset = 0;
                    } else if (deleteBefore >= 0 && deleteBefore <= -composingEndOffset) {
                        newComposingOffset = composingOffset + newCursor - trackedMin;
                        composingLength = oldComposingLength;
                    } else if (deleteAfter > 0 && deleteAfter <= -composingOffset) {
                        newComposingOffset = newCursor - (composingLength + (trackedMin - composingOffset) - deleteAfter - deleteBefore);
                        composingLength = oldComposingLength;
                    } else {
                        newComposingOffset = composingOffset;
                        composingLength = oldComposingLength;
                    }
                }
                // The tracker is only updated when something changed, so a no-op edit adds no
                // record.
                if (newCursor != trackedStart || newSelectedLength != trackedSelectedLength || composingLength != oldComposingLength || newComposingOffset != composingOffset) {
                    tracker.update(SelectionChangeTracker.Reason.IME, newCursor + newSelectedLength, newSelectedLength, composingLength, newComposingOffset);
                }
                // Second half: edits the editor. Composition is finished and any selection is
                // collapsed to its start, with the selected length folded into afterLength so the
                // selection is deleted as part of the range.
                connection.finishComposingText();
                if (selectedLength != 0) {
                    connection.setSelection(selectionMin, selectionMin);
                    afterLength += selectedLength;
                }
                // Characters inside the range that must survive are read now, before the deletion,
                // to be committed again afterwards.
                CharSequence textBefore = "";
                if (afterLength < 0) {
                    textBefore = TrackedInputConnection.nonNull(trackedInputConnection.getTextBefore(-afterLength, 1));
                }
                CharSequence textAfter;
                if (beforeLength < 0) {
                    textAfter = TrackedInputConnection.nonNull(trackedInputConnection.getTextAfter(-beforeLength, 1));
                } else {
                    textAfter = "";
                }
                int textLength;
                if (text != null) {
                    textLength = text.length();
                } else {
                    textLength = 0;
                }
                int newSelectionStart;
                // The new selection start is where the inserted text and any recommitted
                // before-text end; for example selectionMin 10, beforeLength 3 and a 5-character
                // text give 10 - 3 + 5 = 12.
                if (beforeLength >= 0) {
                    newSelectionStart = (beforeLength <= selectionMin ? selectionMin - beforeLength : 0) + textLength + textBefore.length();
                } else {
                    newSelectionStart = selectionMin;
                }
                if (afterLength > 0 && -beforeLength < selectedLength) {
                    int deletedFromSelection = Math.max(0, -beforeLength);
                    selectedLength = (beforeLength < 0 && afterLength < selectedLength ? textLength : 0) + (selectedLength - (Math.min(afterLength, selectedLength) - deletedFromSelection));
                }
                // composingBefore and composingAfter become the distances of the composing
                // region's edges from the new selection start, using the same cases as the tracker
                // prediction above.
                if (setComposing) {
                    int committedLength;
                    if (text == null) {
                        committedLength = 0;
                    } else {
                        committedLength = text.length();
                    }
                    if (beforeLength >= 0) {
                        composingAfter = -textBefore.length();
                        composingBefore = committedLength - composingAfter;
                    } else {
                        composingBefore = -textAfter.length();
                        composingAfter = committedLength - composingBefore;
                    }
                } else if (beforeLength < composingBefore && beforeLength > -composingAfter || afterLength > -composingBefore && afterLength < composingAfter || beforeLength >= composingBefore && afterLength >= composingAfter) {
                    composingAfter = 0;
                    composingBefore = 0;
                } else if (beforeLength >= 0 && beforeLength <= -composingAfter) {
                    composingAfter += selectionMin - newSelectionStart;
                    composingBefore += newSelectionStart - selectionMin;
                } else if (afterLength > 0 && afterLength <= -composingBefore) {
                    composingAfter = selectionMin + composingAfter + textLength - afterLength - beforeLength - newSelectionStart;
                    composingBefore = newSelectionStart - (selectionMin - composingBefore + textLength - afterLength - beforeLength);
                }
                // Negative lengths were handled by reading text for recommitting, so only the
                // positive parts are deleted.
                if (beforeLength > 0 || afterLength > 0) {
                    if (beforeLength <= 0) {
                        beforeLength = 0;
                    }
                    if (afterLength <= 0) {
                        afterLength = 0;
                    }
                    connection.deleteSurroundingText(beforeLength, afterLength);
                }
                // The commit order rebuilds the text: kept characters from after the cursor, then
                // the new text, then kept characters from before it.
                if (textAfter.length() > 0) {
                    connection.commitText(textAfter, 1);
                }
                if (textLength > 0) {
                    connection.commitText(text, 1);
                }
                if (textBefore.length() > 0) {
                    connection.commitText(textBefore, 1);
                }
                if (selectedLength != 0) {
                    connection.setSelection(newSelectionStart, newSelectionStart + selectedLength);
                }
                // The composing region is rebuilt relative to the new selection start; for example
                // start 12 with composingBefore 5 and composingAfter 0 gives the region 7 to 12.
                if (composingBefore + composingAfter != 0) {
                    int composingRegionStart = newSelectionStart - composingBefore;
                    int composingRegionEnd = newSelectionStart + composingAfter;
                    connection.setComposingRegion(composingRegionStart, composingRegionEnd);
                }
                connection.endBatchEdit();
            }
            hasComposing = composingAfter + composingBefore != 0;
        }
        return hasComposing;
    }

    /**
     * Replaces the current composition and beforeLength and afterLength characters beyond it with
     * text (optionally reported as a correction), textAfterCursor committed after it with the
     * cursor put back before it, and composingText plus composingTextAfter as the new composing
     * region. Negative lengths and a missing connection return false without edits.
     */
    @Override
    public boolean updateText(int beforeLength, int afterLength, CharSequence text, CharSequence correctedText, CharSequence textAfterCursor, CharSequence composingText, CharSequence composingTextAfter) {
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        boolean updated;
        if (beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = trackedInputConnection.selectionTracker.getSelectionStart();
            int selectionEnd = trackedInputConnection.selectionTracker.getSelectionEnd();
            int composingMax = trackedInputConnection.selectionTracker.getComposingStart();
            int composingMin = trackedInputConnection.selectionTracker.getComposingEnd();
            if (selectionStart > selectionEnd) {
                int temp = selectionStart;
                selectionStart = selectionEnd;
                selectionEnd = temp;
            }
            // After this ordering composingMin holds the smaller end of the composing span and
            // composingMax the larger; abs then gives the composing extent before the selection
            // start and after its end.
            if (composingMax <= composingMin) {
                int temp = composingMin;
                composingMin = composingMax;
                composingMax = temp;
            }
            int composingBefore = Math.abs(selectionStart - composingMin);
            int composingAfter = Math.abs(composingMax - selectionEnd);
            InputConnection connection = trackedInputConnection.getConnection();
            if (connection == null) {
                updated = false;
            } else {
                connection.beginBatchEdit();
                boolean hasSelection = selectionEnd - selectionStart > 0;
                // A non-empty selection with nothing to delete and nothing to place after the
                // cursor is replaced by text plus composingText, or deleted when both are empty,
                // and the composingText tail becomes the composing region. Selection at 4, text
                // "ab" and composing "cd" give the region 6 to 8.
                if (hasSelection && beforeLength == 0 && afterLength == 0 && textAfterCursor.length() == 0) {
                    CharSequence combined = TextUtils.concat(text, composingText);
                    if (!TextUtils.isEmpty(combined)) {
                        connection.commitText(combined, 1);
                    } else {
                        TrackedInputConnection.deleteSelection(selectionStart, selectionEnd, connection);
                    }
                    int regionEnd = combined.length() + selectionStart;
                    int regionStart = regionEnd - composingText.length();
                    if (regionStart != regionEnd) {
                        connection.setComposingRegion(regionStart, regionEnd);
                    } else {
                        connection.finishComposingText();
                    }
                } else {
                    // A correction at a collapsed cursor with nothing after the composition is
                    // reported at the lower composing edge and the text committed directly,
                    // leaving the old composition to be replaced by the commit.
                    if (!hasSelection && beforeLength == 0 && afterLength == 0 && composingAfter == 0 && text.length() > 0 && textAfterCursor.length() == 0
                            && !TextUtils.isEmpty(correctedText)) {
                        connection.commitCorrection(new CorrectionInfo(composingMin, null, correctedText));
                        connection.commitText(text, 1);
                    } else {
                        if (hasSelection) {
                            TrackedInputConnection.deleteSelection(selectionStart, selectionEnd, connection);
                        } else {
                            // Without a selection the old composing text around the cursor is
                            // finished and then deleted before the new text goes in.
                            connection.finishComposingText();
                            if (composingBefore > 0 || composingAfter > 0) {
                                connection.deleteSurroundingText(composingBefore, composingAfter);
                            }
                        }
                        // selectionStart follows the cursor through the deletions and commits so
                        // the cursor can be moved back in front of textAfterCursor and the
                        // composing text applied at the right place.
                        selectionStart -= composingBefore;
                        if (beforeLength > 0 || afterLength > 0) {
                            connection.deleteSurroundingText(beforeLength, afterLength);
                            selectionStart -= beforeLength;
                        }
                        if (text.length() > 0) {
                            if (!TextUtils.isEmpty(correctedText)) {
                                int composingStart = trackedInputConnection.selectionTracker.getComposingStart();
                                connection.commitCorrection(new CorrectionInfo(composingStart, null, correctedText));
                            }
                            connection.commitText(text, 1);
                            selectionStart += text.length();
                        }
                        if (textAfterCursor.length() > 0) {
                            connection.commitText(textAfterCursor, 1);
                            connection.setSelection(selectionStart, selectionStart);
                        }
                    }
                    TrackedInputConnection.applyComposingText(connection, composingText, composingTextAfter, selectionStart);
                }
                // The tracker is set to the predicted result: the cursor after the new text and
                // composing prefix, no selection, and a composing span of composingText plus
                // composingTextAfter whose offset is composingText's length. Min 10, no selection,
                // composing offset 3, text length 4, beforeLength 1 and composing length 2 give 10
                // + 4 - 1 + 2 - 3 = 12.
                SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
                int trackedStart = tracker.getSelectionStart();
                int trackedEnd = tracker.getSelectionEnd();
                int trackedMin;
                if (trackedStart <= trackedEnd) {
                    trackedMin = trackedStart;
                } else {
                    trackedMin = trackedEnd;
                }
                int trackedSelectedLength = (trackedStart > trackedEnd ? trackedStart : trackedEnd) - trackedMin;
                int trackedComposingOffset = trackedMin - tracker.getComposingStart();
                int newCursor = trackedSelectedLength > 0 ? trackedMin + (text.length() - beforeLength + composingText.length())
                        : trackedMin + (text.length() - beforeLength + composingText.length() - trackedComposingOffset);
                int newComposingLength = composingText.length() + composingTextAfter.length();
                tracker.update(SelectionChangeTracker.Reason.IME, newCursor, 0, newComposingLength, composingText.length());
                connection.endBatchEdit();
                updated = true;
            }
        } else {
            updated = false;
        }
        return updated;
    }

    @Override
    public CharSequence getTextBeforeCursor(int length, int flags) {
        return this.connectionWrapper.getTextBefore(length, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int length, int flags) {
        return this.connectionWrapper.getTextAfter(length, flags);
    }

    /**
     * Reads up to beforeLength characters before and afterLength after the cursor plus the
     * selection, in one batch edit. Negative lengths trim from the far side: a negative
     * afterLength shortens the before-text and the selection from their ends, and a negative
     * beforeLength shortens the after-text and the selection from their starts.
     */
    @Override
    public SurroundingText getSurroundingText(int beforeLength, int afterLength, int flags) {
        int selectedStart = 0;
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        CharSequence textBefore = "";
        CharSequence textAfter = "";
        CharSequence selectedText;
        if (connection != null) {
            connection.beginBatchEdit();
            if (beforeLength > 0) {
                textBefore = TrackedInputConnection.nonNull(trackedInputConnection.getTextBefore(beforeLength, flags));
            } else {
                textBefore = "";
            }
            if (afterLength > 0) {
                textAfter = TrackedInputConnection.nonNull(trackedInputConnection.getTextAfter(afterLength, flags));
            }
            selectedText = TrackedInputConnection.nonNull(connection.getSelectedText(flags));
            int beforeTextLength = textBefore.length();
            int afterTextLength = textAfter.length();
            int selectedLength;
            if (selectedText != null) {
                selectedLength = selectedText.length();
            } else {
                selectedLength = 0;
            }
            // Example: a 10-character before-text, no selection and afterLength -3 keep the first
            // 7 characters of the before-text.
            if (afterLength + selectedLength < 0) {
                int end = beforeTextLength + afterLength + selectedLength;
                textBefore = end > 0 ? textBefore.subSequence(0, end) : "";
            }
            if (beforeLength + selectedLength < 0) {
                int start = -beforeLength - selectedLength;
                textAfter = start < afterTextLength ? textAfter.subSequence(start, afterTextLength) : "";
            }
            if (selectedLength > 0 && (beforeLength < 0 || afterLength < 0)) {
                if (beforeLength < 0) {
                    selectedStart = -beforeLength;
                }
                if (afterLength < 0) {
                    selectedLength += afterLength;
                }
                // Example: a 6-character selection with beforeLength -2 and afterLength -1 keeps
                // characters 2 up to 5, exclusive.
                selectedText = selectedStart < selectedLength ? selectedText.subSequence(selectedStart, selectedLength) : "";
            }
            connection.endBatchEdit();
        } else {
            // Without a connection all three parts are empty.
            textAfter = "";
            selectedText = "";
        }
        return new SurroundingText(textBefore, textAfter, selectedText);
    }

    @Override
    public EditorInfo getEditorInfo() {
        return this.connectionWrapper.getEditorInfo();
    }

    /**
     * Zero when there is no connection or editor info; otherwise the editor's caps mode for its
     * input type.
     */
    @Override
    public int getCursorCapsMode() {
        int capsMode = 0;
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        EditorInfo editorInfo = trackedInputConnection.getEditorInfo();
        if (connection != null && editorInfo != null) {
            capsMode = connection.getCursorCapsMode(editorInfo.inputType);
        }
        return capsMode;
    }

    @Override
    public IMetrics getMetrics() {
        return MetricsFactory.getInstance();
    }

    /**
     * Returns the manager's live map itself, so changes the manager makes are visible to callers.
     */
    @Override
    public Map<String, List<InputBundle>> getEnabledInputBundlesByLanguage() {
        return this.inputBundleManager.bundlesByLanguage;
    }

    /**
     * An empty list, never null, when the IME information or its enabled subtypes are unavailable.
     */
    @Override
    public List<InputMethodSubtype> getEnabledInputMethodSubtypes() {
        InputMethodHelper helper = this.inputMethodHelper;
        InputMethodInfo inputMethodInfo = helper.getInputMethodInfo();
        List list;
        if (inputMethodInfo == null) {
            list = Collections.emptyList();
        } else {
            list = helper.getEnabledSubtypes(inputMethodInfo);
            if (list == null) {
                list = Collections.emptyList();
            }
        }
        return list;
    }

    @Override
    public InputBundle getLastActiveInputBundle() {
        return this.inputBundleManager.savedBundle;
    }

    @Override
    public InputBundle getPreviousInputBundle() {
        return this.inputBundleManager.previousBundle;
    }

    @Override
    public InputBundle getPreviousInputBundleForLanguage(String language) {
        return this.inputBundleManager.getBundleForLanguage(language);
    }

    @Override
    public void switchToPreviousInputBundle() {
        this.inputBundleManager.switchToPreviousBundle();
    }

    @Override
    public void switchToDashboard() {
        switchToInputBundle("dashboard");
    }

    @Override
    public void switchToInputBundle(String bundleId) {
        this.inputBundleManager.switchToBundleById(bundleId);
    }

    @Override
    public final void switchToNextInputBundle(InputBundle inputBundle) {
        this.inputBundleManager.switchToNextBundle(inputBundle);
    }

    @Override
    public void switchToLanguage(String language) {
        this.inputBundleManager.switchToLanguage(language);
    }

    /**
     * When the globe key processor asks for it, first tries to move to another input method
     * through the system, passing false on Lollipop and later or when the system IME filter
     * matches a package prefix, and true otherwise. Only when that is not tried or fails does the
     * bundle manager switch languages within this IME.
     */
    @Override
    public void switchToNextLanguage() {
        if (this.globeKeyProcessor.shouldSwitchToOtherImes()) {
            InputMethodHelper helper = this.inputMethodHelper;
            boolean onlyCurrentIme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || helper.isSystemImeFilter("com.google.");
            if (helper.settingsHost.switchToNextInputMethod(helper.getImeToken(), onlyCurrentIme ? false : true)) {
                return;
            }
        }
        this.inputBundleManager.switchToNextLanguage();
    }

    @Override
    public void showSelectSecondaryLanguageDialog() {
    }

    @Override
    public boolean isLanguageEnabled(String language) {
        return true;
    }

    @Override
    public boolean isInputBundleEnabled(ImeDef imeDef) {
        return imeDef.enabled;
    }

    /**
     * The first user-driven switch to a dashboard bundle, other than reselecting the same bundle,
     * is stored as the user having chosen a keyboard, which stops later automatic switches to the
     * dashboard.
     */
    @Override
    public void didSwitchToInputBundle(int reason, InputBundle inputBundle, InputBundle previousBundle) {
        if (!this.userSelectedKeyboard && inputBundle != null && inputBundle.imeDef.id.equals("dashboard") && inputBundle != previousBundle && EditorInfoUtils.isUserSwitchReason(reason)) {
            markUserSelectedKeyboard();
        }
    }

    /**
     * Persists the flag so it survives a restart; onCreate reads it back.
     */
    public void markUserSelectedKeyboard() {
        this.preferenceStore.putBoolean("USER_SELECTED_KEYBOARD", true);
        this.userSelectedKeyboard = true;
    }

    @Override
    public void launchPreferenceActivity() {
        launchSettingsActivity("long_press_comma");
    }

    /**
     * Opens the settings activity only when one is declared, the user is unlocked, the feature is
     * enabled and the device is not locked. The keyboard is hidden first, and the entry extra
     * tells the activity where it was opened from.
     */
    private final void launchSettingsActivity(String entry) {
        String settingsActivityName = getSettingsActivityName();
        if (settingsActivityName != null && ClassLoaderUtils.isUserUnlocked(this) && FeatureFlags.instance.isEnabled(this) && !DeviceUtils.isDeviceLocked(this)) {
            requestHideSelf(0);
            Intent intent = new Intent();
            intent.setClassName(this, settingsActivityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("entry", entry);
            startActivity(intent);
        }
    }

    /**
     * Null when the helper is gone after onDestroy or has no IME information.
     */
    private final String getSettingsActivityName() {
        InputMethodInfo inputMethodInfo;
        if (this.inputMethodHelper == null || (inputMethodInfo = this.inputMethodHelper.getInputMethodInfo()) == null) {
            return null;
        }
        return inputMethodInfo.getSettingsActivity();
    }

    /**
     * An unknown action name logs a warning and sends an Enter key instead; known ones are
     * performed on the current connection.
     */
    @Override
    public void sendImeAction(String actionName) {
        int actionId = EditorInfoUtils.getImeActionId(actionName);
        if (actionId == 0) {
            Logger.warn("Unknown ime action: %s", new Object[]{actionName});
            sendKeyData(enterKeyData, 0);
            return;
        }
        InputConnection connection = this.connectionWrapper.getConnection();
        if (connection != null) {
            connection.performEditorAction(actionId);
        }
    }

    /**
     * Chooses per key between key events and text commits and logs how many characters went out.
     * Text keys with empty text and non-text keys with code 0 or below send nothing. Editors that
     * prefer key events get modifier events, one key event, per-character key events or a raw key
     * event; other editors get text commits unless the key can be sent as one key event.
     */
    @Override
    public void sendKeyData(KeyData keyData, int meta) {
        int sentCount;
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        boolean samsungNote = this.isSamsungNote;
        InputConnection connection = trackedInputConnection.getConnection();
        EditorInfo editorInfo = trackedInputConnection.getEditorInfo();
        if (connection == null) {
            sentCount = 0;
        } else {
            CharSequence text = keyData.data instanceof CharSequence ? (CharSequence) keyData.data : null;
            int keyCode = keyData.keyCode;
            boolean isTextKey = KeyEventUtil.isTextKeyCode(keyCode);
            if (isTextKey && TextUtils.isEmpty(text) || !isTextKey && keyCode <= 0) {
                sentCount = 0;
            } else if (EditorInfoUtils.prefersKeyEvents(editorInfo)) {
                // A modifier is sent with its mask added to the down event's meta state and
                // removed from the up event's.
                if (KeyCodeUtils.isModifierKeyCode(keyCode)) {
                    int mask = KeyCodeUtils.modifierMasks.get(keyCode);
                    trackedInputConnection.sendKeyEvent(connection, keyCode, meta | mask, ~mask & meta);
                    sentCount = 0;
                } else if (!TextUtils.isEmpty(text) && keyCode != KeyEvent.KEYCODE_TAB && keyCode != KeyEvent.KEYCODE_ENTER) {
                    // Bits in mask 0x1000c1 are removed from meta before a character is sent.
                    int charMeta = meta & ~0x1000c1;
                    if (TrackedInputConnection.canSendAsKeyEvent(keyCode, text)) {
                        trackedInputConnection.sendKeyEvent(connection, keyCode, charMeta, charMeta);
                        sentCount = 1;
                    } else {
                        // Falls back to one key event per character with extra meta from the
                        // per-character lookup; characters without a key code are skipped, and
                        // text with no mappable character at all is committed instead.
                        int length = text.length();
                        sentCount = 0;
                        for (int i = 0; i < length; i++) {
                            int charKeyCode = KeyCodeUtils.getKeyCodeForChar(text.charAt(i), trackedInputConnection.metaKeyCodes);
                            if (charKeyCode != 0) {
                                trackedInputConnection.sendKeyEvent(connection, charKeyCode, trackedInputConnection.metaKeyCodes[0] | charMeta, trackedInputConnection.metaKeyCodes[0] | charMeta);
                                sentCount++;
                            }
                        }
                        if (sentCount == 0) {
                            connection.commitText(text, 1);
                        }
                    }
                } else {
                    // Keys without text, and Tab and Enter, are sent as key events with the given
                    // meta; they count as zero characters.
                    trackedInputConnection.sendKeyEvent(connection, keyCode, meta, meta);
                    sentCount = 0;
                }
            } else if (KeyCodeUtils.isModifierKeyCode(keyCode)) {
                // Editors that take text never get modifier key events.
                sentCount = 0;
            } else if (!TextUtils.isEmpty(text) && keyCode != KeyEvent.KEYCODE_TAB && keyCode != KeyEvent.KEYCODE_ENTER) {
                int charMeta = meta & ~0x1000c1;
                // The flagged editor package never receives text as key events. A lone space from
                // the space key goes through the wrapper's tracked commit; any other text is
                // committed directly and counted by its length.
                if (!samsungNote && TrackedInputConnection.canSendAsKeyEvent(keyCode, text)) {
                    trackedInputConnection.sendKeyEvent(connection, keyCode, charMeta, charMeta);
                    sentCount = 1;
                } else if (text.equals(" ") && keyCode == KeyEvent.KEYCODE_SPACE) {
                    trackedInputConnection.commitTextInternal(text, 1);
                    sentCount = 1;
                } else {
                    connection.commitText(text, 1);
                    sentCount = text.length();
                }
            } else {
                trackedInputConnection.sendKeyEvent(connection, keyCode, meta, meta);
                sentCount = 0;
            }
        }
        getMetrics().logMetrics(138, null, sentCount);
    }

    @Override
    public void sendKeyChar(char c) {
        // Throws on every call; characters go out through sendKeyData.
        throw new UnsupportedOperationException();
    }

    @Override
    public void hideKeyboard() {
        requestHideSelf(0);
    }

    /**
     * With a hardware QWERTY or 12-key keyboard primary, the window is shown even when the base
     * class declines.
     */
    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        boolean onShowInputRequested = super.onShowInputRequested(flags, configChange);
        return onShowInputRequested || this.primeKeyboardType == ImeDef.PrimeKeyboardType.HARD_QWERTY || this.primeKeyboardType == ImeDef.PrimeKeyboardType.HARD_12KEYS;
    }

    /**
     * When the bundle's keyboard state equals 2, the fullscreen flag is passed to its keyboard as
     * a state bit. The window is then laid out to match its parent in both directions.
     */
    @Override
    public void onConfigureWindow(Window window, boolean isFullscreen, boolean isCandidatesOnly) {
        super.onConfigureWindow(window, isFullscreen, isCandidatesOnly);
        InputBundle currentInputBundle = getCurrentInputBundle();
        if (currentInputBundle != null && currentInputBundle.keyboardState == 2) {
            currentInputBundle.keyboard.changeState(1125899906842624L, isFullscreen);
        }
        if (this.inputView != null) {
            this.inputView.setFullscreen(isFullscreenMode());
        }
        window.setLayout(-1, -1);
    }

    /**
     * Completions reach the IME only when the bundle's activation state equals 2 and its
     * definition supports completions.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completionInfoArr) {
        super.onDisplayCompletions(completionInfoArr);
        InputBundle currentInputBundle = getCurrentInputBundle();
        if (currentInputBundle != null && currentInputBundle.activationState == 2 && currentInputBundle.imeDef.supportsCompletions) {
            currentInputBundle.getIme().onDisplayCompletions(completionInfoArr);
        }
    }

    /**
     * Fullscreen needs all of: neither the no-fullscreen nor the no-extract-ui flag on the editor,
     * an input view, a soft prime keyboard, a screen that is neither large nor a tablet, and the
     * base class agreeing.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        boolean fullscreen = false;
        if (!EditorInfoUtils.hasNoFullscreenFlag(getCurrentInputEditorInfo()) && !EditorInfoUtils.hasNoExtractUiFlag(getCurrentInputEditorInfo()) && this.inputView != null && this.primeKeyboardType == ImeDef.PrimeKeyboardType.SOFT && !DeviceUtils.isLargeScreen(this) && !DeviceUtils.isTablet(this) && super.onEvaluateFullscreenMode()) {
            fullscreen = true;
        }
        return fullscreen;
    }

    /**
     * Recomputes the prime keyboard type from the last configuration and, when it changed, drops
     * popups and cached keyboards before applying it. Returns true; isInputViewShown adds the
     * check for a visible holder.
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        ImeDef.PrimeKeyboardType primeKeyboardTypeFor = getPrimeKeyboardTypeFor(this.lastConfiguration);
        if (this.primeKeyboardType != primeKeyboardTypeFor) {
            resetPopupState();
            setPrimeKeyboardType(primeKeyboardTypeFor);
        }
        return true;
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        super.onExtractedCursorMovement(dx, dy);
    }

    @Override
    public void onExtractedSelectionChanged(int start, int end) {
        super.onExtractedSelectionChanged(start, end);
    }

    @Override
    public void onFinishCandidatesView(boolean finishingInput) {
        super.onFinishCandidatesView(finishingInput);
    }

    /**
     * Reports the end of input to the wrapper only if onStartInput reported it active, so the two
     * calls stay paired.
     */
    @Override
    public void onFinishInput() {
        if (this.isInputActive) {
            this.connectionWrapper.updateInputState(false, false);
            this.isInputActive = false;
        }
        InputSessionMetrics sessionMetrics = this.inputSessionMetrics;
        if (sessionMetrics.enabled) {
            sessionMetrics.setInputActive(false);
        }
        super.onFinishInput();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        return super.onKeyLongPress(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent keyEvent) {
        return super.onKeyMultiple(keyCode, count, keyEvent);
    }

    /**
     * Mirrors onKeyDown: queue while queuing, sync the keyboard's modifier states, and on modifier
     * keys clear the meta bits that changed since the last event. Unhandled ups go to the base
     * class rather than being committed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (this.isKeyQueuing) {
            this.queuedKeyEvents.add(keyEvent);
            return true;
        }
        InputBundle currentInputBundle = getCurrentInputBundle();
        IKeyboard keyboard = currentInputBundle != null ? currentInputBundle.keyboard : null;
        if (!(keyboard == null || !KeyEvent.isModifierKey(keyEvent.getKeyCode()))) {
            applyModifierState(keyboard, keyEvent);
        }
        if (KeyEvent.isModifierKey(keyCode)) {
            TrackedInputConnection trackedInputConnection = this.connectionWrapper;
            // XOR keeps only differing bits; releasing shift while alt stays held leaves just the
            // shift bits to clear.
            int releasedMetaState = keyEvent.getMetaState() ^ this.metaState;
            InputConnection connection = trackedInputConnection.getConnection();
            if (connection != null) {
                connection.clearMetaKeyStates(releasedMetaState);
            }
        }
        this.metaState = keyEvent.getMetaState();
        if (isBundleActive() && currentInputBundle != null && (this.hardKeyTracker.handleKeyEvent(keyEvent) || currentInputBundle.handleKeyEvent(keyCode, keyEvent))) {
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * Copies the event's shift, alt, ctrl and meta pressed states into the keyboard's state bits,
     * setting or clearing each one on every call.
     */
    private static void applyModifierState(IKeyboard keyboard, KeyEvent keyEvent) {
        keyboard.changeState(1L, keyEvent.isShiftPressed());
        keyboard.changeState(4L, keyEvent.isAltPressed());
        keyboard.changeState(8L, keyEvent.isCtrlPressed());
        keyboard.changeState(16L, keyEvent.isMetaPressed());
    }

    @Override
    public void onStartCandidatesView(EditorInfo editorInfo, boolean restarting) {
        super.onStartCandidatesView(editorInfo, restarting);
    }

    /**
     * Only used with a floating candidate popup. Takes the bounds of the first composing
     * character, or a zero-width rect at the insertion marker when those are missing, maps them to
     * screen coordinates with the info's matrix and moves the popup there; the rounded rect is
     * also kept for the language indicator.
     */
    @Override
    public void onUpdateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
        if (this.candidatePopupHelper != null) {
            RectF characterBounds = cursorAnchorInfo.getCharacterBounds(cursorAnchorInfo.getComposingTextStart());
            if (characterBounds == null && !Float.isNaN(cursorAnchorInfo.getInsertionMarkerHorizontal())) {
                characterBounds = new RectF(cursorAnchorInfo.getInsertionMarkerHorizontal(), cursorAnchorInfo.getInsertionMarkerTop(), cursorAnchorInfo.getInsertionMarkerHorizontal(), cursorAnchorInfo.getInsertionMarkerBottom());
            }
            if (characterBounds != null) {
                cursorAnchorInfo.getMatrix().mapRect(characterBounds);
                Rect rect = new Rect();
                characterBounds.round(rect);
                this.candidatePopupHelper.updateCandidateRect(rect);
                this.lastCursorRect = rect;
            }
        }
        super.onUpdateCursorAnchorInfo(cursorAnchorInfo);
    }

    /**
     * Legacy cursor callback, used only on devices of one specific build brand; the popup is moved
     * unless it is showing and its anchor changed since it was last placed.
     */
    @Override
    @Deprecated
    public void onUpdateCursor(Rect rect) {
        if (this.candidatePopupHelper != null && "Jide".equals(Build.BRAND)) {
            CandidatePopupHelper popupHelper = this.candidatePopupHelper;
            if (!popupHelper.popupWindow.isShowing() || popupHelper.anchorRect.equals(popupHelper.lastAnchorRect)) {
                popupHelper.updateCandidateRect(rect);
            }
            this.lastCursorRect = rect;
        }
        super.onUpdateCursor(rect);
    }

    @Override
    public void onUpdateExtractedText(int token, ExtractedText extractedText) {
        super.onUpdateExtractedText(token, extractedText);
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        if (this.extensionManager != null && this.extensionManager.currentExtension != null && this.extensionManager.currentExtension.isActivated()) {
            this.extensionManager.currentExtension.onAppViewClicked(focusChanged);
        }
        super.onViewClicked(focusChanged);
    }

    /**
     * The picker is shown only when more than one IME is enabled or the system IME filter accepts
     * null.
     */
    @Override
    public void showInputMethodPicker() {
        InputMethodHelper helper = this.inputMethodHelper;
        if (helper.hasMultipleEnabledImes() || helper.isSystemImeFilter(null)) {
            this.inputMethodHelper.settingsHost.showInputMethodPicker();
        }
    }

    /**
     * Records the flag and recomputes visibility; for the floating candidates type it also shows,
     * moves or dismisses the popup. The popup is placed only once an anchor rect is known and,
     * when not already showing, only if the anchor view is attached to a window.
     */
    @Override
    public void setKeyboardViewShown(KeyboardViewDef.Type type, boolean shown) {
        this.keyboardViewShown[type.ordinal()] = shown;
        updateKeyboardViewVisibility(type);
        if (type == KeyboardViewDef.Type.FLOATING_CANDIDATES && this.candidatePopupHelper != null) {
            if (shown) {
                CandidatePopupHelper popupHelper = this.candidatePopupHelper;
                if (popupHelper.anchorRect != null) {
                    popupHelper.refreshPosition();
                    if (popupHelper.popupWindow.isShowing()) {
                        popupHelper.popupWindow.update(popupHelper.location[0], popupHelper.location[1], -1, -1);
                    } else if (popupHelper.anchorView.getWindowToken() != null) {
                        popupHelper.popupWindow.showAtLocation(popupHelper.anchorView, Gravity.NO_GRAVITY, popupHelper.location[0], popupHelper.location[1]);
                    }
                }
            } else {
                this.candidatePopupHelper.popupWindow.dismiss();
            }
        }
    }

    /**
     * Hide requests are counted, so nested callers need matching show requests, and a show request
     * at zero is ignored. Visibility is recomputed only when the count moves between zero and
     * nonzero; hide, hide, show leaves the count at 1 and the view INVISIBLE.
     */
    @Override
    public void requestToSetKeyboardViewVisibility(boolean visible, KeyboardViewDef.Type type) {
        boolean wasVisible;
        int[] requests = this.keyboardViewVisibilityRequests;
        int ordinal = type.ordinal();
        if (requests[ordinal] == 0) {
            wasVisible = true;
        } else {
            wasVisible = false;
        }
        if (!visible) {
            requests[ordinal] = requests[ordinal] + 1;
        } else if (requests[ordinal] > 0) {
            requests[ordinal] = requests[ordinal] - 1;
        }
        boolean isVisible = requests[ordinal] == 0;
        if (wasVisible != isVisible) {
            updateKeyboardViewVisibility(type);
        }
    }

    /**
     * Ignored; getTheme supplies the theme instead.
     */
    @Override
    public void setTheme(int resId) {
    }

    /**
     * Lazily creates a theme copied from the base class's; onCreate applies the screen-size style
     * to this copy.
     */
    @Override
    public Resources.Theme getTheme() {
        if (this.theme == null) {
            this.theme = getResources().newTheme();
            Resources.Theme superTheme = super.getTheme();
            if (superTheme != null) {
                this.theme.setTo(superTheme);
            }
        }
        return this.theme;
    }

    /**
     * Serves one cached layout inflater cloned into this service's context, so inflated views use
     * this service's theme; every other service comes straight from the base context.
     */
    @Override
    public Object getSystemService(String name) {
        if ("layout_inflater".equals(name)) {
            if (this.layoutInflater == null) {
                this.layoutInflater = createLayoutInflater();
            }
            return this.layoutInflater;
        }
        return getBaseContext().getSystemService(name);
    }

    public LayoutInflater createLayoutInflater() {
        return LayoutInflater.from(getBaseContext()).cloneInContext(this);
    }

    @Override
    public boolean isInputViewShown() {
        return super.isInputViewShown() && !areKeyboardViewsHidden();
    }

    /**
     * Builds a list dialog whose names and actions are added in pairs: change keyboard in every
     * case, language settings when the user is unlocked, the feature is enabled and the device is
     * unlocked, and input settings in debug builds or developer mode. It needs an input view,
     * because the dialog is attached to that view's window token as an attached dialog.
     */
    @Override
    public void showSettingsDialog() {
        if (this.inputView != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setIcon(getApplicationInfo().icon);
            List names = new ArrayList<>();
            List callbacks = new ArrayList<>();
            names.add(getString(R.string.settings_dialog_change_keyboard));
            callbacks.add(new SettingsItemAction(this));
            if (ClassLoaderUtils.isUserUnlocked(this) && FeatureFlags.instance.isEnabled(this)) {
                if (!DeviceUtils.isDeviceLocked(this)) {
                    names.add(getSettingsLabel());
                    callbacks.add(new LanguageSettingsAction(this));
                }
            }
            if (FeatureChecker.isDebugBuild(this) || DebugFlags.developerMode) {
                names.add(getString(R.string.settings_dialog_input_settings));
                callbacks.add(new InputSettingsAction(this));
            }
            // Mismatched or empty lists log their sizes and no dialog is shown.
            if (names.size() != callbacks.size() || names.size() == 0) {
                Logger.warn("Illegal setting dialog: name-size: %d, callback-size: %d", Integer.valueOf(names.size()), Integer.valueOf(callbacks.size()));
                return;
            }
            builder.setItems((CharSequence[]) names.toArray(new CharSequence[names.size()]), new SettingsItemClickListener(callbacks));
            builder.setTitle(getString(getApplicationInfo().labelRes));
            this.settingsDialog = builder.create();
            this.settingsDialog.setCancelable(true);
            this.settingsDialog.setCanceledOnTouchOutside(true);
            this.settingsDialog.setOnDismissListener(new SettingsDialogDismissListener(this));
            Window window = this.settingsDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.token = this.inputView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            this.settingsDialog.show();
        }
    }

    /**
     * Uses the settings activity's manifest label, falling back to the default string when there
     * is no activity, no activity info, or the component cannot be found.
     */
    private final CharSequence getSettingsLabel() {
        CharSequence defaultLabel = getString(R.string.settings_dialog_default_label);
        String settingsActivityName = getSettingsActivityName();
        if (settingsActivityName == null) {
            return defaultLabel;
        }
        PackageManager packageManager = getPackageManager();
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(new ComponentName(this, settingsActivityName), 0);
            if (activityInfo == null) {
                return defaultLabel;
            }
            return activityInfo.loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            String activityName = String.valueOf(settingsActivityName);
            Logger.warn(activityName.length() != 0 ? "Error loading settings activity: ".concat(activityName) : new String("Error loading settings activity: "), e);
            return defaultLabel;
        }
    }

    @Override
    public IPopupViewManager getPopupViewManager() {
        return this.popupViewManager;
    }

    /**
     * Creates the per-type group on first use and attaches it to the current holder, which must
     * exist for that type at this point.
     */
    @Override
    public void addKeyboardViewSwitchAnimator(KeyboardViewDef.Type type, IKeyboardViewSwitchAnimator animator) {
        if (this.keyboardViewSwitchAnimators[type.ordinal()] == null) {
            this.keyboardViewSwitchAnimators[type.ordinal()] = new KeyboardViewSwitchAnimators();
            this.keyboardViewHolders[type.ordinal()].switchAnimators = this.keyboardViewSwitchAnimators[type.ordinal()];
        }
        this.keyboardViewSwitchAnimators[type.ordinal()].animators.add(animator);
    }

    /**
     * Expects a group to exist for the type, which means an earlier add for it.
     */
    @Override
    public void removeKeyboardViewSwitchAnimator(KeyboardViewDef.Type type, IKeyboardViewSwitchAnimator animator) {
        this.keyboardViewSwitchAnimators[type.ordinal()].animators.remove(animator);
    }

    /**
     * Reads the bundle manager's active subtype rather than the system's; onStartInputView brings
     * the two back in line.
     */
    @Override
    public InputMethodSubtype getCurrentInputMethodSubtype() {
        return this.inputBundleManager.activeSubtype;
    }

    /**
     * Ignores a subtype equal to the active one. Otherwise releases keyboards, switches the
     * subtype, reapplies the configuration so access points and keyboard type match, reactivates
     * the bundle if the input view is started, and refreshes extension preference states before
     * restoring the previous extension.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype inputMethodSubtype) {
        if (!SubtypeComparator.equal(inputMethodSubtype, this.inputBundleManager.activeSubtype)) {
            releaseKeyboardResources();
            this.inputBundleManager.setActiveSubtype(inputMethodSubtype);
            applyConfiguration(getResources().getConfiguration());
            if (this.isInputViewStarted) {
                this.inputBundleManager.activate();
            }
            if (this.extensionManager != null) {
                ExtensionManager manager = this.extensionManager;
                manager.applyPreferenceStates();
                manager.onStartInputView(false);
                this.extensionManager.restorePreviousExtension(true);
            }
        }
    }

    /**
     * A failed or false launch of voice input shows a non-cancelable dialog on the input view's
     * window saying voice input is unavailable; this needs an input view.
     */
    @Override
    public void launchSystemVoiceIme() {
        try {
            if (BitmapUtils.launchVoiceIme(this)) {
                return;
            }
        } catch (Exception e) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setMessage(R.string.voice_ime_unavailable);
        BitmapUtils.showDialog(builder.create(), this.inputView.getWindowToken(), true);
    }

    @Override
    public IKeyEventInterpreter getKeyEventInterpreter() {
        return new KeyEventTranslator();
    }

    /**
     * Clears the composition, then moves the cursor to 0 and deletes as much as possible on both
     * sides in one batch edit.
     */
    @Override
    public void clearTextBox() {
        InputConnection connection = this.connectionWrapper.getConnection();
        if (connection != null) {
            connection.setComposingText("", 1);
            connection.beginBatchEdit();
            connection.setSelection(0, 0);
            connection.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE);
            connection.endBatchEdit();
        }
    }

    /**
     * Marks beforeLength characters before the selection through afterLength after it as
     * composing. A range starting before 0 or ending before it starts does nothing and returns
     * false, and an empty range finishes composition. Cursor 10, before 3 and after 2 give the
     * region 7 to 12 with tracked offset 3.
     */
    @Override
    public boolean setComposingRegion(int beforeLength, int afterLength) {
        boolean hasRegion = false;
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        if (connection != null) {
            int selectionStart = trackedInputConnection.selectionTracker.getSelectionStart();
            int selectionEnd = trackedInputConnection.selectionTracker.getSelectionEnd();
            int regionStart = Math.min(selectionStart, selectionEnd) - beforeLength;
            int regionEnd = Math.max(selectionStart, selectionEnd) + afterLength;
            if (regionStart >= 0 && regionStart <= regionEnd) {
                SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
                int trackedEnd = tracker.getSelectionEnd();
                int trackedLength = tracker.getSelectionLength();
                tracker.update(SelectionChangeTracker.Reason.IME, trackedEnd, trackedLength, regionEnd - regionStart, trackedEnd - trackedLength - regionStart);
                if (regionStart == regionEnd) {
                    connection.finishComposingText();
                } else {
                    connection.setComposingRegion(regionStart, regionEnd);
                }
                hasRegion = regionStart != regionEnd;
            }
        }
        return hasRegion;
    }

    /**
     * Tracks nesting depth; only the outermost begin records a snapshot of the current state,
     * which the matching endBatchEdit compares with the final state.
     */
    @Override
    public void beginBatchEdit() {
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        if (connection != null) {
            connection.beginBatchEdit();
            SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
            if (tracker.batchDepth == 0) {
                tracker.update(SelectionChangeTracker.Reason.IME, tracker.getSelectionEnd(), tracker.getSelectionLength(), tracker.getComposingLength(), tracker.getComposingOffset());
            }
            tracker.batchDepth++;
        }
    }

    /**
     * Decrements the depth and throws on an unmatched end, so begin and end must be paired through
     * this class.
     */
    @Override
    public void endBatchEdit() {
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        if (connection != null) {
            SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
            tracker.batchDepth--;
            if (tracker.batchDepth < 0) {
                throw new IllegalStateException("endBatchEdit and beginBatchEdit should be pairs, More endBatchEdit here.");
            }
            // At depth zero the newest record is compared with the tracker's current state.
            if (tracker.batchDepth == 0) {
                SelectionChangeRecord record = tracker.records.pollLast();
                // A record that did not change the state is dropped.
                if (!(record.selectionEnd == tracker.getSelectionEnd() && record.selectionLength == tracker.getSelectionLength() && record.composingLength == tracker.getComposingLength() && record.composingOffset == tracker.getComposingOffset())) {
                    tracker.records.offer(record);
                } else {
                    record.recycle();
                }
            }
            connection.endBatchEdit();
        }
    }

    /**
     * Returns the cached view for the layout or inflates and caches one, timing the inflation when
     * profiling is on. A cached view held by another owner is first discarded by that owner, and
     * any reused view has its state reset; the cache then records the new owner.
     */
    @Override
    public SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner owner, int layoutId, ViewGroup parent) {
        KeyboardViewCache cache = KeyboardViewCache.getInstance(this);
        SoftKeyboardView view = cache.viewsByLayout.get(layoutId);
        if (view == null) {
            TimingLogger logger;
            if (DebugFlags.profiling) {
                String resourceName = String.valueOf(ClassLoaderUtils.getResourceName(cache.contextRef.get(), layoutId));
                logger = Logger.startTiming(resourceName.length() != 0 ? "Inflate keyboard layout:".concat(resourceName)
                        : new String("Inflate keyboard layout:"));
            } else {
                logger = null;
            }
            view = (SoftKeyboardView) LayoutInflater.from(cache.contextRef.get()).inflate(layoutId, parent, false);
            if (DebugFlags.profiling) {
                logger.addSplit("Inflate finished.");
                logger.dumpToLog();
            }
            cache.viewsByLayout.put(layoutId, view);
        } else {
            IKeyboardViewOwner previousOwner = cache.ownersByView.get(view);
            if (previousOwner != owner && previousOwner != null) {
                previousOwner.discardKeyboardView(view);
            }
            view.resetState();
        }
        cache.ownersByView.put(view, owner);
        return view;
    }

    /**
     * Enables or disables one-handed mode for the activated bundle. On a change it toggles the
     * access point and either restores the stored orientation-specific mode or returns to the
     * default mode.
     */
    @Override
    public void onInputBundleActivated(InputBundle inputBundle) {
        OneHandedModeManager modeManager = this.oneHandedModeManager;
        boolean allowed = isOneHandedAllowedFor(inputBundle);
        if (modeManager.enabled != allowed) {
            modeManager.enabled = allowed;
            modeManager.setAccessPointEnabled(modeManager.enabled);
            if (modeManager.enabled) {
                modeManager.setMode(modeManager.experimentConfig.getInt(OrientationAwarePreferences.getInstance(modeManager.context).getString(modeManager.context.getResources(), R.string.settings_key_one_handed_mode_pref_enum_value),
                        modeManager.defaultMode));
            } else {
                modeManager.setMode(modeManager.defaultMode);
            }
        }
    }

    @Override
    public void showTutorial(ImeDef imeDef) {
    }

    @Override
    public boolean isInTutorial() {
        return false;
    }

    /**
     * Moves the selection start and end by the given offsets, clamps each at 0 and orders them
     * before recording and setting the result. Selection 5 to 8 with offsets -2 and +3 gives 3 to
     * 11; the composing offset is kept relative to the new start only while text is composing.
     */
    @Override
    public void offsetSelection(int startOffset, int endOffset) {
        TrackedInputConnection trackedInputConnection = this.connectionWrapper;
        InputConnection connection = trackedInputConnection.getConnection();
        if (connection != null) {
            int selectionStart = trackedInputConnection.selectionTracker.getSelectionStart();
            int selectionEnd = trackedInputConnection.selectionTracker.getSelectionEnd();
            int newEnd = Math.max(0, selectionStart + startOffset);
            int otherEnd = Math.max(0, selectionEnd + endOffset);
            int newStart;
            if (newEnd > otherEnd) {
                newStart = otherEnd;
            } else {
                newStart = newEnd;
                newEnd = otherEnd;
            }
            SelectionChangeTracker tracker = trackedInputConnection.selectionTracker;
            int composingLength = tracker.getComposingLength();
            int composingOffset = composingLength > 0 ? newStart - tracker.getComposingStart() : 0;
            tracker.update(SelectionChangeTracker.Reason.IME, newEnd, newEnd - newStart, composingLength, composingOffset);
            connection.setSelection(newStart, newEnd);
        }
    }

    /**
     * Requests extracted text twice, with flag 1 and then 0, inside one batch edit; no text is
     * changed.
     */
    @Override
    public void hideTextViewHandles() {
        InputConnection connection = this.connectionWrapper.getConnection();
        if (connection != null) {
            connection.beginBatchEdit();
            connection.getExtractedText(TrackedInputConnection.EXTRACT_REQUEST, 1);
            connection.getExtractedText(TrackedInputConnection.EXTRACT_REQUEST, 0);
            connection.endBatchEdit();
        }
    }

    @Override
    public void processHeaderNotice(Object notice) {
    }

    /**
     * Acts only when the mode crosses between the default and a one-handed mode; moving between
     * two one-handed modes does nothing here. Keyboards are closed, the theme rebuilt and cached
     * keyboards and views dropped so they are made again with the new theme; the current
     * extension's keyboard is reactivated if shown, or the extension deactivated if hidden.
     */
    @Override
    public void onOneHandedModeChanged(int oldMode, int newMode) {
        boolean newIsOneHanded = newMode != this.oneHandedModeManager.defaultMode;
        boolean oldIsOneHanded = oldMode != this.oneHandedModeManager.defaultMode;
        InputBundle currentInputBundle = getCurrentInputBundle();
        if (newIsOneHanded != oldIsOneHanded) {
            if (currentInputBundle != null) {
                currentInputBundle.closeKeyboard();
            }
            refreshKeyboardTheme();
            this.inputBundleManager.clearKeyboards();
            KeyboardViewCache.getInstance(this).clear();
            if (currentInputBundle != null) {
                currentInputBundle.refreshKeyboardType(false, false);
            }
            if (this.extensionManager != null) {
                ExtensionManager manager = this.extensionManager;
                if (manager.currentExtension != null && manager.currentExtension.getCurrentKeyboard() != null) {
                    if (manager.currentExtension.isShown()) {
                        manager.currentExtension.deactivateCurrentKeyboard();
                        manager.discardAllViews();
                        manager.currentExtension.reactivateCurrentKeyboard();
                    } else {
                        manager.currentExtension.onDeactivate();
                        manager.currentExtension = null;
                        manager.discardAllViews();
                    }
                } else {
                    manager.discardAllViews();
                }
            }
        }
    }

    @Override
    public void setOneHandedMode(int mode) {
        this.oneHandedModeManager.setMode(mode);
    }

    @Override
    public boolean shouldShowOneHandedModeSwitch() {
        return isOneHandedAllowedFor(getCurrentInputBundle()) && !this.oneHandedModeManager.isInOneHandedMode();
    }

    /**
     * A null bundle counts as supporting one-handed mode; the resource flag and a soft prime
     * keyboard are still required.
     */
    private final boolean isOneHandedAllowedFor(InputBundle inputBundle) {
        return isOneHandedModeAllowed() && (inputBundle == null || inputBundle.imeDef.supportsOneHanded);
    }

    public boolean isOneHandedModeAllowed() {
        return getResources().getBoolean(R.bool.one_handed_mode_allowed) && this.primeKeyboardType == ImeDef.PrimeKeyboardType.SOFT;
    }

    @Override
    public IKeyboardTheme getKeyboardTheme() {
        return this.keyboardTheme;
    }

    @Override
    public boolean shouldShowGlobeKey() {
        return this.globeKeyProcessor.shouldShowGlobeKey();
    }

    /**
     * Needs an input view with an extension holder for the type; the holder gets the view with an
     * empty id and type 0.
     */
    @Override
    public void setExtensionView(KeyboardViewDef.Type type, View view) {
        if (this.inputView != null) {
            this.inputView.getExtensionViewHolder(type).setView(view, "", 0);
            this.extensionViewShown[type.ordinal()] = view != null;
            this.inputSessionMetrics.onKeyboardViewChanged(view);
            updateKeyboardViewVisibility(type);
        }
    }

    /**
     * The extension holder is visible exactly when an extension view is set. The keyboard holder
     * follows the first matching rule: a header stays VISIBLE with both an access point view and
     * an extension shown; any extension makes it GONE; pending hide requests make it INVISIBLE so
     * it keeps its space; otherwise it follows keyboardViewShown.
     */
    private final void updateKeyboardViewVisibility(KeyboardViewDef.Type type) {
        int visibility = View.GONE;
        boolean extensionShown = false;
        if (this.inputView != null) {
            KeyboardViewHolder extensionViewHolder = this.inputView.getExtensionViewHolder(type);
            if (extensionViewHolder != null) {
                if (this.extensionViewShown[type.ordinal()]) {
                    visibility = View.VISIBLE;
                }
                extensionViewHolder.setVisibility(visibility);
                extensionShown = this.extensionViewShown[type.ordinal()];
            }
            KeyboardViewHolder keyboardViewHolder = this.inputView.getKeyboardViewHolder(type);
            if (keyboardViewHolder != null) {
                keyboardViewHolder.setVisibility((type == KeyboardViewDef.Type.HEADER && this.accessPointViewShown && extensionShown) ? View.VISIBLE : extensionShown ? View.GONE : this.keyboardViewVisibilityRequests[type.ordinal()] > 0 ? View.INVISIBLE : this.keyboardViewShown[type.ordinal()] ? View.VISIBLE : View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow().getWindow();
                    int navigationBarColor = window.getNavigationBarColor();
                    // The default is captured from the window on the first call that reads a
                    // nonzero color, and used later to restore it.
                    if (this.defaultNavigationBarColor == 0) {
                        this.defaultNavigationBarColor = navigationBarColor;
                    }
                    // The navigation bar keeps its color only while a keyboard or extension view is shown.
                    int newColor = (this.keyboardViewShown[KeyboardViewDef.Type.HEADER.ordinal()] || this.keyboardViewShown[KeyboardViewDef.Type.BODY.ordinal()] || this.extensionViewShown[KeyboardViewDef.Type.HEADER.ordinal()] || this.extensionViewShown[KeyboardViewDef.Type.BODY.ordinal()]) ? this.defaultNavigationBarColor : 0;
                    if (navigationBarColor != newColor) {
                        window.setNavigationBarColor(newColor);
                    }
                }
            }
        }
    }

    /**
     * Clears both extension views and returns text input to the default connection; nothing
     * happens without an input view.
     */
    @Override
    public void closeExtension() {
        if (this.inputView != null) {
            setExtensionView(KeyboardViewDef.Type.HEADER, null);
            setExtensionView(KeyboardViewDef.Type.BODY, null);
            updateInputConnectionProvider(this.defaultInputConnectionProvider, false);
        }
    }

    @Override
    public void setAccessPointViewShown(boolean shown) {
        this.accessPointViewShown = shown;
        updateKeyboardViewVisibility(KeyboardViewDef.Type.HEADER);
    }

    /**
     * Routes one event through three stages, stopping at the first that consumes it: the extension
     * manager, the access points manager, and the current bundle. Metrics are logged and the event
     * recycled in the finally block, so callers must not use it afterwards.
     */
    @Override
    public void dispatchEvent(Event event) {
        try {
            if (this.extensionManager != null) {
                ExtensionManager manager = this.extensionManager;
                KeyData data = event.getKeyData();
                boolean consumed;
                if (data != null) {
                    int keyCode = data.keyCode;
                    // Key code -10058 opens the extension named by the data; -10059 opens the one
                    // named under extension_interface in a map and passes the map; -10060 closes
                    // the active extension's view and, when data is present, dispatches a
                    // SWITCH_KEYBOARD event carrying it.
                    if (keyCode == -10058) {
                        manager.openExtension((String) data.data, null, ExtensionManager.ActivationSource.EXTERNAL);
                        consumed = true;
                    } else if (keyCode == -10059) {
                        Map params = (Map) data.data;
                        manager.openExtension((String) params.get("extension_interface"), params, ExtensionManager.ActivationSource.EXTERNAL);
                        consumed = true;
                    } else if (keyCode == -10060) {
                        manager.restoredExtensionClass = null;
                        if (manager.currentExtension != null && manager.currentExtension.isActivated()) {
                            manager.currentExtension.closeExtensionView();
                            if (data.data != null) {
                                manager.delegate.dispatchEvent(Event.obtainWithKeyData(new KeyData(CustomizedKeycode.SWITCH_KEYBOARD, null, data.data)));
                            }
                        }
                        consumed = true;
                    } else if (keyCode == -10042 || keyCode == -10036) {
                        if (manager.currentExtension != null && manager.currentExtension.isActivated()) {
                            manager.currentExtension.closeExtensionView();
                        }
                        consumed = false;
                    } else if (manager.currentExtension != null) {
                        consumed = manager.currentExtension.consumeEvent(event);
                    } else {
                        consumed = false;
                    }
                } else {
                    consumed = false;
                }
                if (!consumed) {
                    // Other modules get the event only if they are loaded, activated and not the
                    // current extension.
                    Iterator iterator = manager.eventConsumerClasses.iterator();
                    while (iterator.hasNext()) {
                        Class moduleClass = (Class) iterator.next();
                        IModule module = manager.moduleManager.getModule(moduleClass);
                        if (module != null && module != manager.currentExtension && ((IBasicExtension) module).isActivated()
                                && ((IEventConsumer) module).consumeEvent(event)) {
                            consumed = true;
                            break;
                        }
                    }
                }
                if (consumed) {
                    return;
                }
            }
            if (this.accessPointsManager != null) {
                AccessPointsManager pointsManager = this.accessPointsManager;
                KeyData data = event.getKeyData();
                boolean consumed = false;
                // Access point codes are handled only while access points can show.
                if (pointsManager.canShowAccessPoints() && data != null) {
                    int keyCode = data.keyCode;
                    switch (keyCode) {
                        case -10081: {
                            // Starts dragging the access point named by the event's first key
                            // data, but only while the bar is open.
                            String accessPointId = (String) event.keyDatas[0].data;
                            if (pointsManager.viewHelper.isOpen) {
                                AccessPointsViewHelper viewHelper = pointsManager.viewHelper;
                                AccessPointInfo accessPointInfo = pointsManager.accessPointsById.get(accessPointId);
                                viewHelper.dragHandler.startDrag(viewHelper.keyboardView, viewHelper.accessPointsBar, viewHelper.accessPointsPanel, accessPointInfo);
                            }
                            consumed = true;
                            break;
                        }
                        case -10078: {
                            pointsManager.launchFromEvent(event, true);
                            consumed = true;
                            break;
                        }
                        case -10077:
                            pointsManager.launchFromEvent(event, false);
                            consumed = true;
                            break;
                        case -10076:
                            pointsManager.launchFromEvent(event, true);
                            consumed = true;
                            break;
                        // Launches the current access point with no parameters, then hides the
                        // bar.
                        case -10070:
                            if (pointsManager.currentAccessPoint != null) {
                                pointsManager.launchFeature(pointsManager.currentAccessPoint.id, Collections.<String, Object>emptyMap());
                            }
                            pointsManager.hideAccessPoints(true);
                            consumed = true;
                            break;
                        // Marks access points enabled, logs the prior hint count (4 in its place
                        // once the last showing is older than the expiry), clears the hint, may
                        // launch the one-tap feature, and shows the bar.
                        case -10069: {
                            pointsManager.settings.setBoolean(AccessPointsManager.KEY_ENABLED_STATE, true, false);
                            int shownCount = pointsManager.settings.getInt(AccessPointsManager.KEY_FAILURE_COUNT, 0);
                            long lastShown = pointsManager.settings.getLong(AccessPointsManager.KEY_LAST_SHOWN_TIME, 0L);
                            long elapsed = System.currentTimeMillis() - lastShown;
                            if (shownCount != 0 && elapsed > AccessPointsManager.DEFAULT_EXPIRY_MILLIS) {
                                pointsManager.metrics.logMetrics(97, 4);
                            } else {
                                pointsManager.metrics.logMetrics(97, shownCount);
                            }
                            pointsManager.viewHelper.clearHint();
                            if (pointsManager.oneTapSearchEnabled && pointsManager.enabledAccessPointIds.contains(pointsManager.oneTapFeatureProvider.getAccessPointId())
                                    && (pointsManager.currentAccessPoint == null || pointsManager.isOneTapAccessPoint(pointsManager.currentAccessPoint.id))
                                    && pointsManager.launchFeature(pointsManager.oneTapFeatureProvider.getAccessPointId(), pointsManager.oneTapFeatureProvider.getParams())) {
                                pointsManager.oneTapFeatureProvider.onLaunched();
                            }
                            pointsManager.showAccessPoints(true);
                            consumed = true;
                            break;
                        }
                        case -10043:
                        case -10028:
                            break;
                        default:
                            break;
                    }
                    if (!consumed) {
                        // An unconsumed event closes the more panel and the bar when the panel is
                        // showing and the event has a nonzero type other than -10057, or when it
                        // carries one of the close codes or the dashboard switch.
                        if (pointsManager.viewHelper.moreAccessPointsShown && event.eventType != 0 && keyCode != -10057 || keyCode == -10042 || keyCode == -10036 || keyCode == CustomizedKeycode.SWITCH_TO_DASHBOARD) {
                            pointsManager.viewHelper.clearHint();
                            pointsManager.viewHelper.dismissMoreAccessPoints();
                            pointsManager.hideAccessPoints(true);
                        }
                    }
                }
                if (consumed) {
                    return;
                }
            }
            // Whatever both managers leave unconsumed goes to the current bundle.
            InputBundle currentInputBundle = getCurrentInputBundle();
            if (currentInputBundle != null) {
                currentInputBundle.handleKeyEventData(event);
            }
        } finally {
            getMetrics().logMetrics(3, event);
            event.recycle();
        }
    }

    /**
     * Dispatches soft key events on the main thread; calls from other threads are posted to the
     * handler created with this service.
     */
    @Override
    public void sendEventToInputBundle(Event event) {
        if (ClassLoaderUtils.isMainThread()) {
            dispatchEventToBundle(event);
        } else {
            this.handler.post(new SoftEventDispatchTask(this, event));
        }
    }

    public final void dispatchEventToBundle(Event event) {
        InputBundle currentInputBundle = getCurrentInputBundle();
        if (currentInputBundle != null) {
            currentInputBundle.dispatchSoftKeyEvent(event);
        }
    }

    @Override
    public ViewGroup getExtensionViewParent(KeyboardViewDef.Type type) {
        if (this.inputView == null) {
            return null;
        }
        return this.inputView.getExtensionViewHolder(type);
    }

    @Override
    public ViewGroup getViewParent(KeyboardViewDef.Type type) {
        return this.inputView.getKeyboardViewHolder(type);
    }

    /**
     * Screen ratio times the bundle's keyboard scale, so 1.0 with scale 0.9 gives 0.9; without a
     * bundle it logs a warning and returns the unscaled ratio.
     */
    @Override
    public float getKeyboardHeightRatio() {
        if (getCurrentInputBundle() != null) {
            return this.keyboardHeightRatio * getCurrentInputBundle().imeDef.keyboardConfig.keyboardScale;
        }
        Logger.warnWithTag("GoogleInputMethod", "Input bundle should not be null when requesting for keyboardheight ratio!", new Object[0]);
        return this.keyboardHeightRatio;
    }

    @Override
    public void commitContent(InputContentInfoCompat inputContentInfoCompat) {
        if (!this.isDestroyed) {
            // On Nougat MR1 and later the read URI permission grant flag is passed with the
            // content.
            int flags = ClassLoaderUtils.isAtLeastNougatMr1() ? ContentCommitter.INPUT_CONTENT_GRANT_READ_URI_PERMISSION | 0 : 0;
            TrackedInputConnection trackedInputConnection = this.connectionWrapper;
            ContentCommitter.commitContent(trackedInputConnection.getConnection(), trackedInputConnection.getEditorInfo(), inputContentInfoCompat, flags, null);
        }
    }

    /**
     * These App helpers use the base service's current connection directly, bypassing the tracked
     * wrapper, so they do not update the selection tracker.
     */
    @Override
    public void sendKeyEventToApp(KeyEvent keyEvent) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            currentInputConnection.sendKeyEvent(keyEvent);
        }
    }

    @Override
    public void commitTextToApp(CharSequence text) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            currentInputConnection.commitText(text, 1);
        }
    }

    @Override
    public void setComposingTextToApp(CharSequence text) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            currentInputConnection.setComposingText(text, 1);
        }
    }

    @Override
    public void finishComposingTextInApp() {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            currentInputConnection.finishComposingText();
        }
    }

    @Override
    public CharSequence getSelectedTextInApp(int flags) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            return currentInputConnection.getSelectedText(flags);
        }
        return null;
    }

    @Override
    public CharSequence getTextBeforeCursorInApp(int length, int flags) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            return currentInputConnection.getTextBeforeCursor(length, flags);
        }
        return null;
    }

    /**
     * Only select all, copy, paste and cut are forwarded as context menu actions; other ids are
     * ignored.
     */
    @Override
    public void performTextEditingAction(int actionId) {
        InputConnection currentInputConnection;
        if ((actionId == android.R.id.selectAll || actionId == android.R.id.copy || actionId == android.R.id.paste || actionId == android.R.id.cut) && (currentInputConnection = getCurrentInputConnection()) != null) {
            currentInputConnection.performContextMenuAction(actionId);
        }
    }

    /**
     * Returns null without a connection; otherwise sends a new default request with the given
     * flags.
     */
    @Override
    public ExtractedText getExtractedTextInApp(int flags) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            return currentInputConnection.getExtractedText(new ExtractedTextRequest(), flags);
        }
        return null;
    }

    @Override
    public void setSelectionInApp(int start, int end) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        if (currentInputConnection != null) {
            currentInputConnection.setSelection(start, end);
        }
    }
}
