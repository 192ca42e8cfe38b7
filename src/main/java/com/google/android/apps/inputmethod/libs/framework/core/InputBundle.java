/*
 * Connects one IME definition to its keyboards and to the host delegate, and carries input between
 * them. Hardware keys enter through handleKeyEvent and soft-keyboard events through
 * handleKeyEventData. Each is offered first to the active keyboard, then to handleKeyData for
 * framework key codes, and last to the IME from getIme. Text calls made by the IME (composing,
 * committing, replacing) go either to the editor through the delegate or to the keyboard's own
 * composing display. Three integer states decide what each call does: activationState for the IME,
 * keyboardState for the keyboard and compositionState for where composing text lives. activate()
 * must run before most calls have any effect; it sets the IME state and then loads or reuses a
 * keyboard. The flags textChangedPending and shiftStatePredicted decide when the editor's caps
 * mode is queried again.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.AccessibilityHelper;
import unnamed.ActivationKeyboardReceiver;
import unnamed.ArrayMap;
import unnamed.BitmapUtils;
import unnamed.ClassLoaderUtils;
import unnamed.DeviceUtils;
import unnamed.EditorInfoUtils;
import unnamed.ExperimentConfig;
import unnamed.ImeDelegateProxy;
import unnamed.KeyboardDefLoadedListener;
import unnamed.LanguageStateUtils;
import unnamed.Logger;
import unnamed.ShiftStateTracker;
import unnamed.SwitchKeyboardReceiver;

/**
 * Binds an IME definition to its keyboards and passes events between them.
 */
public class InputBundle implements IImeDelegate, IKeyboardDelegate,
    KeyboardGroupManager.Delegate {

  /**
   * Evaluated once when the class loads; handleKeyEvent uses it to gate the extra caps-mode query
   * made after a composition ends.
   */
  private static boolean isApi18OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

  /** Keyboard types that are preloaded besides the current one. */
  private static KeyboardGroupDef.KeyboardType[] nonPrimeKeyboardTypes = {KeyboardGroupDef.KeyboardType.SYMBOL,
      KeyboardGroupDef.KeyboardType.DIGIT, KeyboardGroupDef.KeyboardType.EMOTICON,
      KeyboardGroupDef.KeyboardType.SMILEY};

  /**
   * Tracks shift presses within one batch of soft-key events. activateKeyboard clears it and binds
   * it to the current keyboard, and handleKeyEventData reads and writes its fields directly.
   */
  private ShiftStateTracker repeatTracker = new ShiftStateTracker();
  public final KeyboardGroupManager keyboardGroupManager;

  public final ImeDef imeDef;
  public final ExperimentConfig preferences;
  
  public Context context;
  public InputBundleDelegate delegate;

  public KeyboardDef keyboardDef;
  private ImeDelegateProxy imeHost;
  private AccessibilityHelper textLogger;
  public KeyboardGroupDef.KeyboardType keyboardType;
  public KeyboardGroupDef.KeyboardType requestedKeyboardType;
  public IKeyboard keyboard;
  /**
   * EditorInfo caps flags, or TYPE_NULL when no capital is expected. It is written by
   * updateCursorCapsMode, updateShiftPrediction and changeKeyboardState, and deactivateIme clears
   * it.
   */
  private int cursorCapsMode;
  /**
   * True while the IME's own shift prediction is in force; flushPendingCapsUpdate then skips
   * asking the editor.
   */
  private boolean shiftStatePredicted;
  /**
   * Set after every edit sent to the editor; flushPendingCapsUpdate consumes it so caps mode is
   * requeried at most once per flush.
   */
  private boolean textChangedPending;
  /**
   * Computed in activate() from the preference (default false) and from whether the editor allows
   * auto-capitalization.
   */
  private boolean autoCapitalEnabled;
  /**
   * Event time of the last soft key passed to the IME in handleKeyEventData; shouldSkipTimedEvent
   * measures its gap against it.
   */
  private long lastEventTime;
  /**
   * Compared by identity in selectTextCandidate so the same candidate is not forwarded twice;
   * textCandidatesUpdated clears it.
   */
  private Candidate lastSelectedCandidate;
  /**
   * A single receiver reused for the initial load in refreshKeyboardType, whereas
   * requestKeyboardType builds a new SwitchKeyboardReceiver for each switch.
   */
  private KeyboardGroupManager.IKeyboardReceiver keyboardReceiver = new ActivationKeyboardReceiver(this);

  /**
   * Created lazily on the first hardware key that is not excluded, then kept for the life of the
   * bundle.
   */
  public IKeyEventInterpreter keyEventInterpreter;
  /**
   * Created on demand by getIme; closeIme drops it so the next getIme builds a fresh one.
   */
  private IIme ime;
  /**
   * Used instead of ime whenever EditorInfoUtils says the current editor needs it; both instances
   * can exist at once.
   */
  private IIme dummyIme;

  // 0: inactive, 2: activated.
  public int activationState;
  // 0: inactive, 1: loading, 2: activated.
  public int keyboardState;
  // 0: none, 1: composing in the editor, 2: composing in the keyboard.
  private int compositionState;
  /**
   * Nesting depth of handleKeyEventData. Only the outermost call, at depth 1, begins and ends the
   * keyboard's batch of state changes and settles the shift tracker.
   */
  private int batchDepth;

  /**
   * Keyed by the keyboardType in force when setKeyboardViewShown ran and by the view type;
   * android.util.Pair compares both elements for equality.
   */
  private ArrayMap<Pair<KeyboardGroupDef.KeyboardType, KeyboardViewDef.Type>, Boolean> keyboardViewShownMap;

  /**
   * Starts with the IME and the keyboard inactive and no composition; nothing is loaded until
   * activate().
   */
  public InputBundle(Context context, InputBundleDelegate delegate, ImeDef imeDef) {
    activationState = 0;
    keyboardState = 0;
    this.imeDef = imeDef;
    keyboardViewShownMap = new ArrayMap<Pair<KeyboardGroupDef.KeyboardType, KeyboardViewDef.Type>, Boolean>();
    compositionState = 0;

    this.context = context;
    this.delegate = delegate;
    // The IME talks back to this bundle through this proxy, which getIme hands to each IME it
    // initializes.
    imeHost = new ImeDelegateProxy(this);

    preferences = ExperimentConfig.getInstance(context);
    textLogger = AccessibilityHelper.getInstance(context);

    // Receives this bundle as its delegate; loadKeyboard later reads its keyboardsByType cache and
    // its keyboardGroupDef.
    keyboardGroupManager = new KeyboardGroupManager(this.context, this, this.imeDef.keyboardGroupDef, this.imeDef);
  }

  @Override
  public ImeDef.PrimeKeyboardType getPrimeKeyboardType() {
    return imeDef.primeKeyboardType;
  }

  public final String getRecentSymbolDigitKeyboardKey() {
    // The preference key is unique per IME; for example, an id of x gives
    // RECENT_SYMBOL_DIGIT_KEYBOARD_x. handleKeyData reads it for the -10030 key.
    return "RECENT_SYMBOL_DIGIT_KEYBOARD_" + imeDef.id;
  }

  @Override
  public InputMethodSubtype getCurrentInputMethodSubtype() {
    return delegate.getCurrentInputMethodSubtype();
  }

  @Override
  public long getSubtypeLanguageState() {
    return delegate.getSubtypeLanguageState();
  }

  /*
   * Builds InputBundles from ime xml nodes.
   */
  public static final class InputBundleBuilder {

    private Context context;
    private InputBundleDelegate delegate;

    /**
     * One builder is reused for every load, so load() resets it before each parse to drop fields
     * left from the previous node.
     */
    private ImeDef.Builder imeDefBuilder = new ImeDef.Builder();

    public InputBundleBuilder(Context context, InputBundleDelegate delegate) {
      this.context = context;
      this.delegate = delegate;
    }

    public final InputBundle load(SimpleXmlParser imeNodeParser,
        String imeKeyboardConfigFilePath, String systemAssetPath) {
      try {
        // Parses the ime node into the builder.
        imeDefBuilder.reset().parse(imeNodeParser);
      } catch (XmlPullParserException | IOException e) {
        Logger.error("Failed to load an ime from xml node:"
            + imeNodeParser.getParser().getName(), e);
        return null;
      }
      ImeDef imeDef = new ImeDef(imeDefBuilder, imeKeyboardConfigFilePath, systemAssetPath);
      // A definition without an id, an IME class name or a keyboard group cannot run, so load()
      // returns null for it just as it does for a parse failure.
      return (TextUtils.isEmpty(imeDef.id) || imeDef.className == null || imeDef.keyboardGroupDef == null) ? null
          : new InputBundle(context, delegate, imeDef);
    }

  }

  public final void finishComposingInIme() {
    // Does nothing unless the IME is active, because getIme would otherwise act on an IME that has
    // not been started.
    if (activationState == 2) {
      getIme().finishComposing();
    }
  }

  public final void cancelComposition() {
    if (activationState == 2) {
      // Clears the reading candidates and notifies the keyboard before aborting. Text composing
      // inside the keyboard (state 2) is cleared with an empty setComposingText, which also brings
      // compositionState back to 0.
      setReadingTextCandidates(null);
      textCandidatesUpdated(false);
      if (compositionState == 2) {
        setComposingText("", 1);
      }
      abortComposition();
    }
  }

  private final void abortComposition() {
    // Records whether the composition being dropped lived in the editor (state 1) before the IME
    // is told to abort it.
    getMetrics().logMetrics(132, compositionState == 1);
    getIme().abortComposing();
  }

  private final void updateKeyboardView(KeyboardViewDef.Type viewType) {
    if (keyboard != null) {
      // Pushes the keyboard's current view of that type to the host; it does nothing while no
      // keyboard is held.
      delegate.setKeyboardView(viewType, keyboard.getActiveKeyboardView(viewType));
    }
  }

  public final IIme getIme() {
    // The editor is checked on each call, so the same bundle may switch between the dummy and the
    // real IME as the focused editor changes.
    if (EditorInfoUtils.shouldUseDummyIme(context, delegate.getEditorInfo())) {
      if (dummyIme == null) {
        dummyIme = new DummyIme();
        dummyIme.initialize(context, imeDef, imeHost);
      }
      return dummyIme;
    }
    if (ime == null) {
      // The IME class is created by reflection with no arguments and initialized once. A null
      // result is logged and raised as a RuntimeException, so callers never receive null.
      ime = (IIme) ClassLoaderUtils.newInstance(context.getClassLoader(), imeDef.className, new Object[0]);
      if (ime == null) {
        Logger
            .error("Failed to load IME class: " + this.imeDef.className);
        throw new RuntimeException("Failed to load IME class: "
            + this.imeDef.className);
      }
      ime.initialize(context, imeDef, imeHost);
    }
    return ime;
  }

  public final void requestKeyboardType(KeyboardGroupDef.KeyboardType keyboardType) {
    // A keyboardState of -1 drops every request; needToShowViews also reports false in that state.
    if (keyboardState == -1) {
      return;
    }
    requestedKeyboardType = keyboardType;
    // Request for keyboard while it is loading has no effect because the keyboard will be
    // initialized with the requested KeyboardType later.
    if (keyboardState == 1) {
      return;
    }

    // Request keyboard asynchronously
    loadKeyboard(keyboardType, new SwitchKeyboardReceiver(this));
  }

  public final void loadKeyboard(KeyboardGroupDef.KeyboardType keyboardType,
      KeyboardGroupManager.IKeyboardReceiver receiver) {
    KeyboardGroupManager manager = this.keyboardGroupManager;
    // keyboardsByType caches each loaded keyboard with its definition. A hit is delivered to the
    // receiver synchronously, before loadKeyboard returns.
    Pair pair = manager.keyboardsByType.get(keyboardType);
    if (pair != null) {
      // The keyboard is already loaded.
      receiver.onKeyboardReady((IKeyboard) pair.first, (KeyboardDef) pair.second, keyboardType,
          manager.imeDef);
    } else {
      // Key codes are indexed by the type's ordinal. A null entry means the group has no such
      // keyboard; then no request is made and the receiver is never called.
      int[] keyCodes = manager.keyboardGroupDef.keyboardCodes[keyboardType.ordinal()];
      if (keyCodes != null) {
        KeyboardDefManager.getInstance(manager.context).requestKeyboardDef(
            new KeyboardDefLoadedListener(manager, keyboardType, receiver),
            DeviceUtils.getDeviceConfig(manager.context),
            manager.delegate.getKeyboardTheme() == null
                ? "" : manager.delegate.getKeyboardTheme().getResourceCacheKey(),
            manager.delegate.getKeyboardStateFilter(),
            manager.delegate.getKeyboardStateFilterMask(),
            keyCodes);
      }
    }
  }

  /**
   * Requires a non-null keyboard, which finishKeyboardActivation checks before it calls this
   * method.
   */
  public final void activateKeyboard(boolean animate) {
    for (KeyboardViewDef.Type viewType : KeyboardViewDef.Type.values()) {
      // Only view types the host has a parent for are pushed, so views without a place on screen
      // are skipped.
      if (delegate.getKeyboardViewParent(viewType) != null) {
        updateKeyboardView(viewType);
      }
    }
    // The IME's shift prediction takes precedence; the editor's caps mode is queried only when the
    // IME cannot predict.
    if (!updateShiftPrediction()) {
      updateCursorCapsMode();
    }
    this.keyboard.onActivate(delegate.getEditorInfo());
    // Shows or hides the one-handed mode switch.
    changeKeyboardState(281474976710656L,
        delegate.shouldShowOneHandedModeSwitch());
    // Sets the composing bit to match compositionState (true for 1 or 2), the same bit
    // setCompositionState keeps up to date.
    this.keyboard.changeState(512L,
        compositionState == 1 || compositionState == 2);

    // Resets the shift state tracker and binds it to the current keyboard.
    ShiftStateTracker tracker = this.repeatTracker;
    IKeyboard currentKeyboard = this.keyboard;
    // Every tracker field is cleared before the new keyboard is bound, so no shift count, batch
    // flag or timestamp carries over from the previous keyboard.
    tracker.keyboard = null;
    tracker.shiftSupported = false;
    tracker.capsLockSupported = false;
    tracker.shiftPressCount = 0;
    tracker.inBatch = false;
    tracker.lastKeyCode = 0;
    tracker.shiftApplied = false;
    tracker.stateAtBatchStart = 0L;
    tracker.lastShiftTime = 0L;
    tracker.keyboard = currentKeyboard;
    if (currentKeyboard != null) {
      // Shift support is tested with state 1 and caps lock with state 3, the same bits
      // changeKeyboardState treats as shift and caps lock.
      tracker.shiftSupported = currentKeyboard.isStateSupported(1L);
      tracker.capsLockSupported = currentKeyboard.isStateSupported(3L);
    }
    repeatTracker.updateCapsMode(cursorCapsMode != 0);

    // Passes true so the surrounding text is read and the empty-field state reflects the editor at
    // activation.
    updateEmptyTextState(true);

    if (activationState == 2) {
      getIme().onKeyboardActivated(keyboardType, animate
          && imeDef.keyboardGroupDef.enabled[keyboardType.ordinal()]);
    }

    getMetrics().logMetrics(5, keyboard, keyboardType, imeDef.id,
        imeDef.languageTag);
  }

  public final void activate() {
    // Only the 0 to 2 transition starts the IME. Auto-capitalization is decided here once per
    // activation, and the IME is activated before the status icon is shown.
    if (activationState == 0) {
      activationState = 2;
      EditorInfo editorInfo = delegate.getEditorInfo();
      autoCapitalEnabled = ExperimentConfig.getInstance(context)
          .getBoolean(R.string.pref_key_auto_capitalization, false) && EditorInfoUtils.allowsAutoCapital(editorInfo);
      getIme().onActivate(editorInfo);
      getMetrics().logMetrics(119, editorInfo);
      delegate.showStatusIcon(imeDef.statusIcon);
    } else if (activationState == 2) {
      // Reactivation discards the current composition.
      abortComposition();
    }
    // Both paths force the PRIME keyboard with animation, so a reactivation also returns to the
    // prime keyboard.
    refreshKeyboardType(true, true);
  }

  final void refreshKeyboardType(boolean forceReload, boolean animate) {
    if (activationState != 2) {
      return;
    }
    // The requested type is PRIME when forceReload is set or no keyboard type is known; otherwise
    // it is the current one. For example, after closeKeyboard keyboardType is null, so PRIME is
    // chosen and loaded.
    KeyboardGroupDef.KeyboardType initialKeyboardType = (forceReload || keyboardType == null)
        ? KeyboardGroupDef.KeyboardType.PRIME : keyboardType;

    requestedKeyboardType = initialKeyboardType;
    // From state 0 the keyboard moves to loading (1). A different type triggers an asynchronous
    // load; the same type means the keyboard is still held (for example after deactivateKeyboard
    // alone), so activation finishes at once.
    if (keyboardState == 0) {
      keyboardState = 1;
      if (keyboardType != initialKeyboardType) {
        loadKeyboard(initialKeyboardType, keyboardReceiver);
      } else {
        finishKeyboardActivation(animate);
      }
    } else if (keyboardState == 2) {
      if (initialKeyboardType != keyboardType) {
        requestKeyboardType(initialKeyboardType);
      }
    }
  }

  public final void finishKeyboardActivation(boolean animate) {
    // A null keyboard means loading produced nothing, so the state falls back to 0. Activation
    // proceeds only from loading state, so a repeated call while the keyboard is already active
    // does nothing.
    if (keyboard == null) {
      keyboardState = 0;
    } else if (keyboardState == 1) {
      keyboardState = 2;
      activateKeyboard(animate);
      delegate.onInputBundleActivated(this);
    }
  }

  /**
   * Preloads the other keyboards.
   *
   * @param primeKeyboardType the keyboardType on which we should not preload.
   */
  public final void preloadOtherKeyboards(KeyboardGroupDef.KeyboardType primeKeyboardType) {
    // Types equal to the argument are skipped, and so are types whose key codes are null in the
    // group definition.
    for (int i = 0; i < nonPrimeKeyboardTypes.length; i++) {
      KeyboardGroupDef.KeyboardType keyboardType = nonPrimeKeyboardTypes[i];
      if (keyboardType == primeKeyboardType) {
        continue;
      }
      int[] keyCodes = imeDef.keyboardGroupDef.keyboardCodes[keyboardType.ordinal()];
      if (keyCodes != null) {
        // The null listener means the loaded definitions are delivered to no receiver; the filter
        // and mask match those used for normal loads.
        KeyboardDefManager.getInstance(context).requestKeyboardDef(null,
            DeviceUtils.getDeviceConfig(context),
            delegate.getKeyboardTheme() == null
                ? "" : delegate.getKeyboardTheme().getResourceCacheKey(),
            getKeyboardStateFilter(),
            getKeyboardStateFilterMask(),
                keyCodes);
      }
    }
  }

  @Override
  public boolean needToShowViews() {
    return keyboardState != -1;
  }

  @Override
  public void finishAsyncCall() {
  }

  public final void resetKeyboards() {
    deactivateKeyboard();
    deactivateIme();
    for (Pair entry : keyboardGroupManager.keyboardsByType.values()) {
      ((IKeyboard) entry.first).changeState(-1L, false);
    }

  }

  /*
   * IKeyboard management
   */
  public final void deactivateKeyboard() {
    // onDeactivate runs only for a keyboard that was active. Setting 0 also cancels a load in
    // progress, so a later finishKeyboardActivation does nothing because it proceeds only from
    // state 1.
    if (keyboardState == 2) {
      keyboard.onDeactivate();
    }
    keyboardState = 0;
  }

  /** Deactivates the keyboard and forgets it, so the next activation loads one again. */
  public final void closeKeyboard() {
    deactivateKeyboard();
    // Clearing keyboardType makes the next refreshKeyboardType see a type mismatch and take the
    // loadKeyboard path.
    keyboard = null;
    keyboardDef = null;
    keyboardType = null;
  }

  private final void deactivateIme() {
    if (activationState == 2) {
      // resetCompositionState runs before onDeactivate because cancelComposition inside it acts
      // only while activationState is still 2.
      resetCompositionState();
      getIme().onDeactivate();
      delegate.hideStatusIcon();
      getMetrics().logMetrics(140);
    }
    // These fields are reset even when the IME was not active, so the next activation starts with
    // no caps mode and no pending flags.
    activationState = 0;
    cursorCapsMode = EditorInfo.TYPE_NULL;
    textChangedPending = false;
    shiftStatePredicted = false;
  }

  public final void closeIme() {
    // Acts only when a real IME instance exists; getIme builds a new one on the next call after
    // this.
    if (ime != null) {
      deactivateIme();
      ime.close();
      ime = null;
    }
  }

  @Override
  public IKeyboardDelegate getKeyboardDelegate() {
    return this;
  }

  public final boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
    if (activationState != 2) {
      return false;
    }
    switch (keyCode) {
      // Forward delete and key code 238 skip every handler and are reported as unhandled.
      case KeyEvent.KEYCODE_FORWARD_DEL: // Keycodes that we do not pass to keyboards.
      case 238:
        break;
      default:
        if (keyEventInterpreter == null) {
          // An interpreter class named in the IME definition takes precedence over the delegate's
          // interpreter; failing to create it throws.
          if (imeDef.keyEventInterpreterClassName != null) {
            keyEventInterpreter = (IKeyEventInterpreter) ClassLoaderUtils.newInstance(
                context.getClassLoader(), imeDef.keyEventInterpreterClassName, new Object[0]);
            if (keyEventInterpreter == null) {
              throw new RuntimeException("Failed to create a KeyEventInterpreter: "
                  + imeDef.keyEventInterpreterClassName);
            }
          } else {
            keyEventInterpreter = delegate.getKeyEventInterpreter();
          }
        }
        Event event = keyEventInterpreter.convertToEvent(keyEvent);
        if (event == null) {
          return false;
        }
        KeyData keyData = event.getKeyData();
        if (keyData == null) {
          return false;
        }
        int previousState;
        boolean result;
        try {
          // Order of handling: the keyboard first, then key-up events are dropped, then framework
          // key codes, then the meta-state filter, and last the IME.
          if (consumedByKeyboard(event)) {
            return true;
          }
          if (event.action == Action.UP) {
            return false;
          }
          // 1: consumed, 2: ignored, 3: passed on to the IME.
          switch (handleKeyData(event)) {
            case 1:
              return true;
            case 2:
              return false;
            default:
          }
          // Any meta key shared with unprocessedMetaStates returns the key unhandled. For example,
          // a mask of 0b0011 against 0b0010 leaves a nonzero result.
          if ((event.metaKeyMask & imeDef.unprocessedMetaStates) != 0) {
            return false;
          }

          // Saved before the IME runs so the code after the try block can tell whether a
          // composition ended during this key.
          previousState = this.compositionState;

          result = getIme().handle(event);
          if (result) {
            updateShiftPrediction();
          }
        } finally {
          flushPendingCapsUpdate();
          getMetrics().logMetrics(3, event);
          event.recycle();
        }

        // Queries the caps mode once a composition ended without the IME handling the key.
        if (isApi18OrLater
            && !result && previousState != 0
            && this.compositionState == 0) {
          delegate.getCursorCapsMode();
        }
        return result;
    }
    return false;
  }

  /**
   * Handles the framework key codes.
   *
   * @return 1 if consumed, 2 if ignored, 3 if the event should go on to the IME.
   */
  private final int handleKeyData(Event event) {
    KeyData keyData = event.keyDatas[0];
    switch (keyData.keyCode) {
      case -10090:
        resetCompositionState();
        return 1;
      case -10057:
        delegate.setOneHandedMode(Integer.valueOf((String) keyData.data));
        return 1;
      case -10056:
        delegate.processHeaderNotice(keyData.data);
        return 1;
      case -10049:
        delegate.showTutorial(this.imeDef);
        return 1;
      case -10048:
        delegate.showSelectSecondaryLanguageDialog();
        return 1;
      case -10042:
        // Returning 3 lets the IME transcribe voice itself; otherwise the system voice IME is
        // launched and the key is consumed.
        if (getIme().canHandleVoiceTranscription()) {
          return 3;
        }
        delegate.launchSystemVoiceIme();
        return 1;
      // Consumed with no further action, so this key reaches neither the IME nor the editor.
      case -10041:
        return 1;
      case -10036:
        delegate.showSettingsDialog();
        return 1;
      case -10031: {
        Candidate candidate = (Candidate) keyData.data;
        getIme().deleteCandidate(candidate);
        return 1;
      }
      case -10030: {
        // Switches to the remembered symbol/digit keyboard, or to the one named by the key.
        String keyLabel = (String) keyData.data;
        String rememberedKeyLabel;
        // The remembered label is used only when the preference (default true) is on and a
        // non-empty value is stored. Otherwise the key's own label is used, and SYMBOL is the
        // fallback when parsing fails.
        if (preferences.getBoolean(R.string.pref_key_remember_symbol_keyboard, true)) {
          rememberedKeyLabel = preferences.getString(getRecentSymbolDigitKeyboardKey());
        } else {
          rememberedKeyLabel = "";
        }
        if (TextUtils.isEmpty(rememberedKeyLabel)) {
          requestKeyboardType(BitmapUtils.parseKeyboardType(keyLabel, KeyboardGroupDef.KeyboardType.SYMBOL));
        } else {
          requestKeyboardType(BitmapUtils.parseKeyboardType(rememberedKeyLabel,
              KeyboardGroupDef.KeyboardType.SYMBOL));
        }
        return 1;
      }
      case CustomizedKeycode.HIDE_KEYBOARD:
        delegate.hideKeyboard();
        return 1;
      case CustomizedKeycode.SHOW_SYSTEM_IME_PICKER: {
        String from;
        if (keyData.data != null && keyData.data instanceof String) {
          from = (String) keyData.data;
        } else {
          from = null;
        }
        getMetrics().logMetrics(27, from);
        delegate.showInputMethodPicker();
        return 1;
      }
      case CustomizedKeycode.CLEAR_ALL:
        // With no composition the whole text box is cleared. Editor composing text is emptied
        // first and then cancelled; keyboard composing text is cleared by cancelComposition
        // itself.
        if (compositionState == 0) {
          delegate.clearTextBox();
          textChangedPending = true;
        } else {
          if (compositionState == 1) {
            setComposingText("", 1);
          }
          cancelComposition();
        }
        return 1;
      case CustomizedKeycode.LAUNCH_PREFERENCE_ACTIVITY:
        resetCompositionState();
        delegate.launchPreferenceActivity();
        return 1;
      case CustomizedKeycode.IME_ACTION:
        // The IME settles its composition before the editor action is sent.
        finishComposingInIme();
        delegate.sendImeAction((String) keyData.data);
        return 1;
      case -10011:
        // The language switch runs only when shouldSkipTimedEvent returns true; otherwise the key
        // is still consumed with no effect.
        if (shouldSkipTimedEvent(event.eventTime)) {
          resetCompositionState();
          String from;
          if (keyData.data != null && keyData.data instanceof String) {
            from = (String) keyData.data;
          } else {
            from = null;
          }
          getMetrics().logMetrics(28, from);
          delegate.switchToNextLanguage();
        }
        return 1;
      case CustomizedKeycode.SWITCH_TO_NEXT_INPUT_BUNBLE:
        finishComposingInIme();
        delegate.switchToNextInputBundle(this);
        return 1;
      case CustomizedKeycode.SWITCH_TO_DASHBOARD:
        // Uses the same time gate as the language switch, so the dashboard opens only when
        // shouldSkipTimedEvent returns true.
        if (shouldSkipTimedEvent(event.eventTime)) {
          finishComposingInIme();
          delegate.switchToDashboard();
        }
        return 1;
      case -10007:
        finishComposingInIme();
        delegate.switchToPreviousInputBundle();
        return 1;
      case CustomizedKeycode.SWITCH_KEYBOARD:
        requestKeyboardType(BitmapUtils.parseKeyboardType((String) keyData.data,
            KeyboardGroupDef.KeyboardType.PRIME));
        return 1;
      case CustomizedKeycode.READING_TEXT_SELECT: {
        Candidate candidate = (Candidate) keyData.data;
        getIme().selectReadingTextCandidate(candidate, true);
        return 1;
      }
      case CustomizedKeycode.CANDIDATE_SELECT: {
        Candidate candidate = (Candidate) keyData.data;
        getIme().selectTextCandidate(candidate, true);
        updateShiftPrediction();
        getMetrics().logMetrics(121, candidate);
        return 1;
      }
      case CustomizedKeycode.SWITCH_INPUT_BUNDLE:
        finishComposingInIme();
        delegate.switchToInputBundle((String) keyData.data);
        return 1;
      case CustomizedKeycode.SWITCH_LANGUAGE:
        resetCompositionState();
        delegate.switchToLanguage((String) keyData.data);
        return 1;
      case KeyEvent.KEYCODE_BACK: // Back key
        // The composition is reset but 2 is returned, so handleKeyEvent reports the back key as
        // unhandled.
        resetCompositionState();
        return 2;
      case KeyEvent.KEYCODE_ESCAPE: // Escape key
        resetCompositionState();
        return 2;
      default:
        return 3;
    }
  }

  private final boolean shouldSkipTimedEvent(long eventTime) {
    // True only on the PRIME keyboard, more than 200 ms after the last IME key and when the IME id
    // is not dashboard. For example, lastEventTime 1000 and eventTime 1150 give 150, so the result
    // is false.
    return keyboardType == KeyboardGroupDef.KeyboardType.PRIME
        && (eventTime - lastEventTime > 200L)
        && !"dashboard".equals(imeDef.id);
  }

  private final void resetCompositionState() {
    // The editor's composition is finished and the state set to 0 before cancelComposition runs,
    // so its keyboard-clearing branch (state 2) is skipped and the abort metric records false.
    delegate.finishComposingText();
    setCompositionState(0);
    cancelComposition();
    textChangedPending = true;
  }

  public final void handleSelectionChange(SelectionChangeTracker.Reason reason, int selStart, int selEnd,
      int composingSpanSize, boolean conditionallyReset) {
    // Someone is changing the selection. Let's tell the IME
    if (activationState == 2) {
      if (reason != SelectionChangeTracker.Reason.IME) {
        // Only for changes not made by the IME. For example, selStart 0, selEnd 0 and span 0 sum
        // to 0, which cancels an editor composition; any positive sum marks the editor as
        // composing (state 1). A keyboard-side composition (state 2) is not cancelled by a zero
        // sum.
        int total = selEnd + selStart + composingSpanSize;
        // All values being 0 means the composition is gone.
        if (total == 0 && compositionState == 1) {
          setCompositionState(0);
          cancelComposition();
        }
        if (total > 0 && compositionState != 1) {
          setCompositionState(1);
        }

      }

      getIme().onSelectionChanged(reason, selStart, selEnd, composingSpanSize);
      getMetrics().logMetrics(122, reason);
      // Changes made by the IME only flush pending caps work, while other changes always requery
      // the editor's caps mode.
      if (reason == SelectionChangeTracker.Reason.IME) {
        flushPendingCapsUpdate();
      } else {
        updateCursorCapsMode();
      }
      repeatTracker.updateCapsMode(cursorCapsMode != EditorInfo.TYPE_NULL);

      updateEmptyTextState(conditionallyReset);
    }
  }

  private final void updateEmptyTextState(boolean conditionallyReset) {
    if (keyboard != null) {
      boolean isTextFieldEmpty = false;
      // The field counts as empty only when conditionallyReset is set and the one character before
      // and after, plus the selection, are all empty or unavailable; otherwise the empty bit is
      // cleared.
      if (conditionallyReset) {
        SurroundingText text = delegate.getSurroundingText(1, 1, 0);
        if (text == null || (TextUtils.isEmpty(text.selectedText)
            && TextUtils.isEmpty(text.beforeText) && TextUtils.isEmpty(text.afterText))) {
          isTextFieldEmpty = true;
        }
      }
      keyboard.changeState(9007199254740992L, isTextFieldEmpty);
    }
  }

  @Override
  public void dispatchSoftKeyEvent(Event e) {
    delegate.dispatchEvent(e);
  }

  public final boolean handleKeyEventData(Event keyEvent) {
    // Off the main thread the event is refused and an exception is logged as a metric for
    // diagnosis.
    if (!ClassLoaderUtils.isOnMainThread()) {
      getMetrics().logMetrics(183,
          new AndroidRuntimeException());
      return false;
    }
    if (activationState != 2 || keyboardState != 2) {
      return false;
    }
    KeyData keyData = keyEvent.getKeyData();
    if (keyData == null) {
      return false;
    }

    // Nested calls share one batch of keyboard state changes.
    batchDepth++;
    IKeyboard k = this.keyboard;
    if (k != null) {
      // The keyboard's current meta states are stamped onto the event before any handler reads
      // metaKeyMask.
      keyEvent.metaKeyMask = BitmapUtils.getMetaStates(k);
    }
    // Only the outermost call opens the keyboard's batch and records the shift state at batch
    // start; nested calls join the open batch.
    if (batchDepth == 1) {
      if (k != null) {
        k.beginBatchChangeState();
      }
      if (repeatTracker.shiftSupported) {
        repeatTracker.stateAtBatchStart = repeatTracker.getShiftState();
        repeatTracker.inBatch = true;
        repeatTracker.lastKeyCode = 0;
      }
    }

    // Shift key codes may be consumed by the shift state tracker.
    boolean cachedKey = false;
    if (repeatTracker.inBatch && repeatTracker.shiftSupported) {
      repeatTracker.lastKeyCode = keyData.keyCode;
      // The two shift codes decrement (not below zero) and increment shiftPressCount and are held
      // back from further handling. Lock and unlock record the time, which starts the window in
      // which shift keys are ignored.
      switch (keyData.keyCode) {
        case -10033:
          if (repeatTracker.shiftPressCount > 0) {
            repeatTracker.shiftPressCount--;
          }
          cachedKey = true;
          break;
        case -10032:
          repeatTracker.shiftPressCount++;
          cachedKey = true;
          break;
        case CustomizedKeycode.UNLOCK_SHIFT:
          repeatTracker.lastShiftTime = SystemClock.uptimeMillis();
          repeatTracker.keyboard.changeState(99L, false);
          break;
        case CustomizedKeycode.LOCK_SHIFT:
          if (repeatTracker.capsLockSupported) {
            repeatTracker.keyboard.changeState(96L, false);
            repeatTracker.keyboard.changeState(3L, true);
            repeatTracker.lastShiftTime = SystemClock.uptimeMillis();
          }
          break;
        case KeyEvent.KEYCODE_SHIFT_LEFT: // Left and right shift keys
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
          if (SystemClock.uptimeMillis() - repeatTracker.lastShiftTime
              < ShiftStateTracker.SHIFT_IGNORE_DURATION_MS) {
            cachedKey = true;
            break;
          }
          // With exactly one shift press counted, shift is turned on if the batch began unshifted,
          // or off if the tracker allows the change.
          if (repeatTracker.shiftPressCount == 1) {
            if (repeatTracker.stateAtBatchStart == 0L) {
              repeatTracker.keyboard.changeState(65L, true);
            } else if (repeatTracker.isShiftStateChangeable()) {
              repeatTracker.keyboard.changeState(65L, false);
            }
          }
          break;
        default:
          // Any other key while shift is held applies shift once per batch; shiftApplied keeps
          // later keys in the same batch from applying it again.
          if (repeatTracker.shiftPressCount > 0 && !repeatTracker.shiftApplied
              && repeatTracker.isShiftStateChangeable()) {
            repeatTracker.keyboard.changeState(33L, true);
            repeatTracker.shiftApplied = true;
          }
          break;
      }
    }

    // Held-back shift codes and keys the keyboard consumed never reach handleKeyData or the IME.
    if (!cachedKey && !consumedByKeyboard(keyEvent)) {
      KeyData parsedKeyData = keyEvent.keyDatas[0];
      if (handleKeyData(keyEvent) == 3) {
        boolean shouldDeliver = ((keyEvent.metaKeyMask & imeDef.unprocessedMetaStates) == 0);
        lastEventTime = keyEvent.eventTime;
        boolean consumedByIme = (shouldDeliver && getIme().handle(keyEvent));
        if (consumedByIme) {
          updateShiftPrediction();
        } else {
          // Keys the IME declines go to the editor as raw key data, so caps mode must be requeried
          // and the IME's shift prediction no longer holds.
          delegate.sendKeyData(parsedKeyData, keyEvent.metaKeyMask);
          textChangedPending = true;
          shiftStatePredicted = false;
        }

        if (keyboardType != KeyboardGroupDef.KeyboardType.PRIME && keyboard != null) {
          // Non-prime keyboards may return to prime after a keystroke.
          if (keyboard.returnToPrime(parsedKeyData)) {
            requestKeyboardType(KeyboardGroupDef.KeyboardType.PRIME);
          }
        }
      }
    }
    if (batchDepth == 1) {
      flushPendingCapsUpdate();
      boolean newCursorCapsState = (cursorCapsMode != EditorInfo.TYPE_NULL);
      if (repeatTracker.inBatch) {
        repeatTracker.inBatch = false;
        long shiftState = repeatTracker.getShiftState();
        // Shift is restored only when no press is outstanding, the state at batch end equals the
        // state at batch start, and the last key was not -10033 unless shift was applied.
        if (repeatTracker.shiftSupported && repeatTracker.shiftPressCount == 0
            && repeatTracker.stateAtBatchStart == shiftState
            && (repeatTracker.lastKeyCode != -10033 || repeatTracker.shiftApplied)) {
          repeatTracker.restoreShiftState(shiftState, newCursorCapsState);
          repeatTracker.shiftApplied = false;
        }
      }
      if (k != null) {
        k.endBatchChangeState();
      }
    }
    batchDepth--;
    // Returns true for every event that passed the guards, including ones handleKeyData ignored.
    return true;
  }

  private final void flushPendingCapsUpdate() {
    // Runs only after an edit and only when no IME prediction is in force, then clears the flag so
    // the next flush does nothing until another edit.
    if (!shiftStatePredicted && textChangedPending) {
      updateCursorCapsMode();
      textChangedPending = false;
    }
  }

  @Override
  public IMetrics getMetrics() {
    return delegate.getMetrics();
  }

  @Override
  public IUserMetrics getUserMetrics() {
    return delegate.getUserMetrics();
  }

  private final void updateCursorCapsMode() {
    // Stays TYPE_NULL unless auto-capitalization is enabled and the IME supports it. The IME is
    // notified only when the value changes and the IME is active.
    int cursorCapsMode = EditorInfo.TYPE_NULL;
    if (autoCapitalEnabled && getIme().isAutoCapitalSupported()) {
      cursorCapsMode = delegate.getCursorCapsMode();
    }
    if (this.cursorCapsMode != cursorCapsMode) {
      this.cursorCapsMode = cursorCapsMode;
      if (activationState == 2) {
        getIme().onCursorCapsModeChanged(this.cursorCapsMode);
      }
    }
  }

  private final boolean updateShiftPrediction() {
    boolean canPredictShiftState = getIme().canPredictShiftState();
    if (!canPredictShiftState) {
      shiftStatePredicted = false;
    } else {
      // The IME's prediction overwrites cursorCapsMode without calling onCursorCapsModeChanged,
      // and also updates the shift tracker. The return value tells callers whether the editor
      // query can be skipped.
      cursorCapsMode = getIme().predictKeyboardShiftState();
      repeatTracker.updateCapsMode(cursorCapsMode != EditorInfo.TYPE_NULL);
      shiftStatePredicted = true;
    }
    return canPredictShiftState;
  }

  @Override
  public void selectTextCandidate(Candidate candidate, boolean isDirectInput) {
    // Ignored while inactive and when the same candidate object was the last one selected.
    if (activationState != 2 || lastSelectedCandidate == candidate) {
      return;
    }

    // The raw text is logged when the IME definition asks for word logging or when the selection
    // came from direct input.
    if (imeDef.logWordOnInput || isDirectInput) {
      textLogger.log(candidate.rawText, 1, 0);
    }

    lastSelectedCandidate = candidate;

    getIme().selectTextCandidate(candidate, false);
  }

  @Override
  public Map<String, List<InputBundle>> getEnabledInputBundlesByLanguage() {
    return delegate.getEnabledInputBundlesByLanguage();
  }

  @Override
  public List<InputMethodSubtype> getEnabledInputMethodSubtypes() {
    return delegate.getEnabledInputMethodSubtypes();
  }

  @Override
  public InputBundle getLastActiveInputBundle() {
    return delegate.getLastActiveInputBundle();
  }

  @Override
  public InputBundle getPreviousInputBundle() {
    return delegate.getPreviousInputBundle();
  }

  @Override
  public InputBundle getPreviousInputBundleForLanguage(String subtypeLanguage) {
    return delegate.getPreviousInputBundleForLanguage(subtypeLanguage);
  }

  @Override
  public void switchToPreviousInputBundle() {
    delegate.switchToPreviousInputBundle();
  }

  @Override
  public void hideKeyboard() {
    delegate.hideKeyboard();
  }

  @Override
  public void requestCandidates(int limit) {
    if (activationState != 2) {
      return;
    }
    // Forwarded only while the IME is active.
    getIme().requestCandidates(limit);
  }

  @Override
  public void setComposingText(CharSequence text, int newCursorPosition) {
    if (activationState != 2) {
      return;
    }
    if (text == null) {
      text = "";
    }
    boolean notEmpty = !TextUtils.isEmpty(text);
    if (notEmpty) {
      getMetrics().logMetrics(139, text);
    }
    // Composing text goes to the editor when the IME composes inline, the keyboard is not active
    // or the keyboard refuses it. The editor is updated only if it is already composing or the
    // text is non-empty. For example, "ab" accepted by the keyboard gives state 2 and leaves the
    // editor untouched.
    if (imeDef.inlineComposing || keyboardState != 2
        || !keyboard.setComposingText(text)) {
      if (compositionState == 1 || notEmpty) {
        delegate.setComposingText(text, newCursorPosition);
        textChangedPending = true;
      }
      setCompositionState((notEmpty) ? 1 : 0);
    } else {
      setCompositionState(notEmpty ? 2 : 0);
    }
  }

  private final void setCompositionState(int newState) {
    // The metric is logged on every request for state 0, even when the state is already 0; the
    // keyboard bit changes only on an actual change while the keyboard is active.
    if (newState == 0) {
      getMetrics().logMetrics(140);
    }
    if (this.compositionState != newState) {
      this.compositionState = newState;
      if (keyboardState == 2) {
        keyboard.changeState(512L,
            newState == 1 || newState == 2);
      }
    }
  }

  @Override
  public void textCandidatesUpdated(boolean resetCandidatesCount) {
    // Cleared even when no keyboard is active, so the next selection is always forwarded.
    lastSelectedCandidate = null; // Reset the last selected candidate when new candidates arrive.
    if (keyboardState == 2) {
      keyboard.textCandidatesUpdated(resetCandidatesCount);
    }
  }

  @Override
  public void appendTextCandidates(List<Candidate> candidates, Candidate correctedCandidate,
      boolean allCandidatesShown) {
    if (keyboardState == 2) {
      keyboard.appendTextCandidates(candidates, correctedCandidate, allCandidatesShown);
    }
    // Logged whether or not a keyboard received the candidates.
    getMetrics().logMetrics(102, candidates);
  }

  @Override
  public void setReadingTextCandidates(List<Candidate> candidates) {
    if (keyboardState == 2) {
      keyboard.setReadingTextCandidates(candidates);
    }
  }

  @Override
  public void sendEvent(Event e) {
    if (e.keyDatas == null || e.keyDatas.length == 0) {
      e.recycle();
      return;
    }

    if (activationState != 2) {
      e.recycle();
      return;
    }

    KeyData keyData = e.keyDatas[0];
    // Events with these four codes are handed to the delegate without recycling, because the
    // delegate takes ownership of them.
    boolean shouldDelayToFramework =
        keyData.keyCode == -10072
            || keyData.keyCode == -10074
            || keyData.keyCode == -10058
            || keyData.keyCode == -10059;
    if (shouldDelayToFramework) {
      delegate.dispatchEvent(e); // the delegate takes over the event
      return;
    }

    // Other events are offered to the keyboard and otherwise sent to the editor as key data; both
    // paths recycle the event afterwards.
    if (!consumedByKeyboard(e)) {
      delegate.sendKeyData(e.keyDatas[0], e.metaKeyMask);
      textChangedPending = true;
    }
    e.recycle();
  }

  private final boolean consumedByKeyboard(Event e) {
    // The short-circuit means the keyboard is read only when it is active.
    return keyboardState == 2 && keyboard.consumeEvent(e);
  }

  @Override
  public void commitText(CharSequence text, boolean finishComposingText, int newCursorPosition) {
    if (activationState == 2) {
      // An empty commit still reaches the editor while it is composing, so the composition ends
      // there. Keyboard-side composition (state 2) is left unchanged. The metric is logged even
      // when the IME is inactive.
      if (!TextUtils.isEmpty(text) || compositionState == 1) {
        delegate.commitText(text, finishComposingText, newCursorPosition);
        textChangedPending = true;
      }
      if (compositionState == 1) {
        setCompositionState(0);
      }
    }
    getMetrics().logMetrics(120, text);
  }

  @Override
  public void replaceText(int start, int end, CharSequence text, boolean forInlineCorrection) {
    if (activationState != 2) {
      return;
    }
    // Plain replacements and empty inline corrections go to the editor, and its result decides
    // state 1 or 0. An inline correction shown by the keyboard instead empties the range in the
    // editor and sets state 2.
    if (!forInlineCorrection || TextUtils.isEmpty(text)) {
      setCompositionState(delegate.replaceText(start, end, text, false)
          ? 1 : 0);
    } else {
      if (imeDef.inlineComposing || keyboardState != 2
          || !keyboard.setComposingText(text)) {
        setCompositionState(
            delegate.replaceText(start, end, text, true)
                ? 1 : 0);
      } else {
        delegate.replaceText(start, end, "", false /* forInlineCorrection */);
        setCompositionState(2);
      }
    }
    // Set on every path past the active check, whether or not the editor reported a change.
    textChangedPending = true;
    getMetrics().logMetrics(123);
  }

  @Override
  public void updateText(int start, int end, CharSequence beforeText, CharSequence afterText,
      CharSequence newContent, CharSequence compositionText, CharSequence oldContent) {
    if (activationState != 2) {
      return;
    }
    boolean textUpdated;
    // The composing text is compositionText followed by oldContent. When it is empty, a successful
    // update ends the composition.
    CharSequence newComposingText = TextUtils.concat(compositionText, oldContent);
    if (TextUtils.isEmpty(newComposingText)) {
      textUpdated = delegate.updateText(start, end, beforeText, afterText, newContent,
          compositionText, oldContent);
      if (textUpdated) {
        setCompositionState(0);
      }
    } else {
      // The delegate is called in both branches; the branch only decides whether a successful
      // update records editor (1) or keyboard (2) composition.
      if (imeDef.inlineComposing || keyboardState != 2
          || !keyboard.setComposingText(newComposingText)) {
        textUpdated = delegate.updateText(start, end, beforeText, afterText, newContent,
            compositionText, oldContent);
        if (textUpdated) {
          setCompositionState(1);
        }
      } else {
        textUpdated = delegate.updateText(start, end, beforeText, afterText, newContent,
            compositionText, oldContent);
        if (textUpdated) {
          setCompositionState(2);
        }
      }
    }
    // Caps mode is requeried later only when the delegate reports that the text actually changed.
    if (textUpdated) {
      textChangedPending = true;
    }
  }

  @Override
  public CharSequence getTextBeforeCursor(int n, int flags) {
    return delegate.getTextBeforeCursor(n, flags);
  }

  @Override
  public CharSequence getTextAfterCursor(int n, int flags) {
    return delegate.getTextAfterCursor(n, flags);
  }

  @Override
  public SurroundingText getSurroundingText(int beforeLength, int afterLength,
      int flags) {
    return delegate.getSurroundingText(beforeLength, afterLength, flags);
  }

  @Override
  public void changeKeyboardState(long keyboardState, boolean add) {
    // The parameter shadows the field: this.keyboardState is the keyboard's activation state, and
    // keyboardState is the state mask. Nothing happens unless the keyboard is active and supports
    // the mask.
    if (this.keyboardState == 2 && keyboard.isStateSupported(keyboardState)) {
      if ((keyboardState & 1L) == 1L) {
        if (add) {
          // Adding bits 1 and 3 together sets CAP_CHARACTERS, and adding bit 1 alone sets
          // CAP_WORDS. Removing bit 1 clears the caps mode and also ORs in 0x42, so removing 1L
          // clears mask 0x43.
          cursorCapsMode = (keyboardState & 3L) == 3L
              ? EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS
              : EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS;
        } else {
          cursorCapsMode = EditorInfo.TYPE_NULL;
          keyboardState |= 0x42L;
        }
      }
      keyboard.changeState(keyboardState, add);
    }
  }

  @Override
  public ViewGroup getKeyboardViewParent(KeyboardViewDef.Type viewType) {
    return delegate.getKeyboardViewParent(viewType);
  }

  @Override
  public void onKeyboardStateChanged(long oldState, long newState) {
    if (activationState != 2) {
      return;
    }
    // Only state changes on the PRIME keyboard reach the IME.
    if (keyboardType == KeyboardGroupDef.KeyboardType.PRIME) {
      getIme().onKeyboardStateChanged(oldState, newState);
    }
  }

  @Override
  public void setKeyboardViewShown(KeyboardViewDef.Type viewType, boolean shown) {
    // Recorded under the current keyboardType, which may be null before any keyboard has loaded.
    keyboardViewShownMap.put(
        new Pair<KeyboardGroupDef.KeyboardType, KeyboardViewDef.Type>(keyboardType, viewType), shown);
    delegate.setKeyboardViewShown(viewType, shown);
  }

  @Override
  public boolean isFullscreenMode() {
    return delegate.isFullscreenMode();
  }

  @Override
  public IPopupViewManager getPopupViewManager() {
    return delegate.getPopupViewManager();
  }

  @Override
  public void onKeyboardViewChanged(KeyboardViewDef.Type viewType) {
    updateKeyboardView(viewType);
  }

  @Override
  public void addKeyboardViewSwitchAnimator(KeyboardViewDef.Type viewType,
      IKeyboardViewSwitchAnimator animator) {
    delegate.addKeyboardViewSwitchAnimator(viewType, animator);
  }

  @Override
  public void removeKeyboardViewSwitchAnimator(KeyboardViewDef.Type viewType,
      IKeyboardViewSwitchAnimator animator) {
    delegate.removeKeyboardViewSwitchAnimator(viewType, animator);
  }

  @Override
  public SoftKeyboardView loadSoftKeyboardView(IKeyboardViewOwner owner, int layoutResId,
      ViewGroup container) {
    return delegate.loadSoftKeyboardView(owner, layoutResId, container);
  }

  @Override
  public boolean isInTutorial() {
    return delegate.isInTutorial();
  }

  @Override
  public void finishComposingText() {
    if (activationState != 2) {
      return;
    }
    // Editor composition is finished in the editor and keyboard composition is cleared from the
    // keyboard. The state ends at 0 either way, which also logs the metric.
    if (compositionState == 1) {
      delegate.finishComposingText();
      textChangedPending = true;
    } else if (compositionState == 2 && keyboardState == 2) {
      keyboard.setComposingText("");
    }
    setCompositionState(0);
  }

  @Override
  public void setComposingRegion(int start, int end) {
    // Only IMEs that compose inline may set a region; the delegate's result decides whether the
    // editor is now composing.
    if (activationState != 2 || !imeDef.inlineComposing) {
      return;
    }
    setCompositionState((delegate.setComposingRegion(start, end)
        ? 1 : 0));
    textChangedPending = true;
  }

  @Override
  public void beginBatchEdit() {
    if (activationState != 2) {
      return;
    }
    // Batch edits are forwarded only while the IME is active, as are the following selection and
    // handle calls.
    delegate.beginBatchEdit();
  }

  @Override
  public void endBatchEdit() {
    if (activationState != 2) {
      return;
    }
    delegate.endBatchEdit();
  }

  @Override
  public void offsetSelection(int start, int end) {
    if (activationState != 2) {
      return;
    }
    delegate.offsetSelection(start, end);
  }

  @Override
  public void hideTextViewHandles() {
    if (activationState != 2) {
      return;
    }
    delegate.hideTextViewHandles();
  }

  @Override
  public boolean getKeyboardViewShown(KeyboardGroupDef.KeyboardType type,
      KeyboardViewDef.Type viewType) {
    // Reads the value recorded by setKeyboardViewShown for that keyboard type and view type, and
    // unboxes it to a boolean.
    return keyboardViewShownMap.get(
        new Pair<KeyboardGroupDef.KeyboardType, KeyboardViewDef.Type>(type, viewType)).booleanValue();
  }

  @Override
  public long getKeyboardStateFilter() {
    // When the subtype's language state is constant, keyboards are filtered by its language bits
    // under LANG_STATES_MASK; otherwise filter and mask are both 0. The pair is passed to each
    // keyboard definition request.
    return delegate.isSubtypeLanguageStateConstant()
        ? (delegate.getSubtypeLanguageState() & LanguageStateUtils.LANG_STATES_MASK) : 0L;

  }

  @Override
  public long getKeyboardStateFilterMask() {
    return delegate.isSubtypeLanguageStateConstant() ? LanguageStateUtils.LANG_STATES_MASK : 0L;
  }

  @Override
  public IKeyboardTheme getKeyboardTheme() {
    return delegate.getKeyboardTheme();
  }

  @Override
  public boolean shouldShowGlobeKey() {
    return delegate.shouldShowGlobeKey();
  }

  @Override
  public View getKeyboardArea() {
    return delegate.getKeyboardArea();
  }

  @Override
  public float getKeyboardHeightRatio() {
    return delegate.getKeyboardHeightRatio();
  }

}
