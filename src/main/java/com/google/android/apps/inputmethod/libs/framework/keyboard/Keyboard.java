/*
 * Implements a keyboard driven by a 64-bit state word, with one view helper per keyboard view
 * type, each built on demand. onActivate computes the state from editor, device and saved
 * settings, pushes it to the helpers, shows the views and activates their motion handlers.
 * onDeactivate saves the persistent bits, keeps only the retained bits and deactivates the
 * handlers. Every state change goes through setStates, which pushes the word to the helpers unless
 * a batch change is open or the keyboard is inactive, and reports each difference to the delegate.
 * Key events can switch state bits, record recently used text keys, or fall through to the parent
 * class.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.CustomizedKeycode;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;

import java.util.List;
import java.util.Locale;

import unnamed.AccessibilityHelper;
import unnamed.DefaultHelperDelegate;
import unnamed.DeviceUtils;
import unnamed.EditorInfoUtils;
import unnamed.FeatureFlags;
import unnamed.ClassLoaderUtils;
import unnamed.HandlerFactory;
import unnamed.HelperDelegate;
import unnamed.InputMethodSubtypeUtils;
import unnamed.KeyboardEventHandlers;
import unnamed.LanguageStateUtils;

public class Keyboard extends AbstractKeyboard {
  /**
   * Set by onActivate and cleared by onDeactivate and close; while false, setStates does not push
   * states to the helpers and maybeShowKeyboardView does nothing.
   */
  private boolean active;
  public AccessibilityHelper accessibilityManager;
  /**
   * While true, setStates still updates and reports states, but it holds back pushing them to the
   * helpers until endBatchChangeState.
   */
  private boolean batchChangeActive;
  public EditorInfo editorInfo;
  /**
   * Indexed by KeyboardViewDef.Type ordinal; an entry stays null when the keyboard definition has
   * no view for that type.
   */
  private KeyboardViewHelper[] keyboardViewHelpers =
      new KeyboardViewHelper[KeyboardViewDef.Type.values().length];
  /**
   * Marks which slots were already built, so a type with no view definition is looked up once
   * rather than on every getKeyboardViewHelper call; close clears it.
   */
  private boolean[] keyboardViewHelperCreated =
    new boolean[KeyboardViewDef.Type.values().length];
  private KeyboardViewHelper.Delegate helperDelegate =
    new HelperDelegate(this);
  /**
   * Used only for the throwaway helper that getDefaultKeyboardView builds.
   */
  private KeyboardViewHelper.Delegate defaultHelperDelegate =
    new DefaultHelperDelegate(this);
  public RecentKeyDataManager recentKeyDataManager;
  /**
   * The state word last passed to onStatesChanged, so each change is reported once; onDeactivate
   * resets it to zero.
   */
  private long previousStates;
  private long states;

  @Override
  public void initialize(Context context, IKeyboardDelegate keyboardDelegate,
      KeyboardDef keyboardDef, ImeDef imeDef,
      KeyboardGroupDef.KeyboardType keyboardType) {
    super.initialize(context, keyboardDelegate, keyboardDef, imeDef,
        keyboardType);
    // States start empty on each initialization, and recent-key history is kept only for keyboards
    // whose definition asks for a history type.
    states = 0L;
    previousStates = 0L;
    if (keyboardDef.historyType != KeyboardDef.TextToCommitParsingStyle.NONE) {
      recentKeyDataManager = RecentKeyDataManager.getInstance(this.context, keyboardDef.type);
    }
  }

  @Override
  public void close() {
    super.close();
    // Each helper is reset and dropped and its created flag is cleared, so the next request builds
    // a fresh helper.
    for (int i = 0; i < this.keyboardViewHelpers.length; i++) {
      if (keyboardViewHelpers[i] != null) {
        keyboardViewHelpers[i].reset();
        keyboardViewHelpers[i] = null;
      }
      keyboardViewHelperCreated[i] = false;
    }
    active = false;
    editorInfo = null;
  }

  @Override
  public View getActiveKeyboardView(KeyboardViewDef.Type presetType) {
    // The helper is created on first use, with the layout from getKeyboardViewLayoutId.
    KeyboardViewHelper helper = getKeyboardViewHelper(presetType, true);
    if (helper != null) {
      return helper.createKeyboardView(this.keyboardDelegate.getKeyboardViewParent(presetType));
    }
    return null;
  }

  @Override
  public final View getDefaultKeyboardView(KeyboardViewDef.Type presetType) {
    View view;
    KeyboardViewHelper helper = getKeyboardViewHelper(presetType, true);
    // When the active helper already uses the default layout, or there is no helper, the active
    // view is returned as is. Otherwise a separate helper for the default layout is built, given
    // the current states, asked for its view and then reset at once; it is not stored in
    // keyboardViewHelpers. If this type has no default layout definition, the active view is
    // returned instead.
    if ((helper != null) && (helper.viewDef.layoutResId != R.id.default_keyboard_view)) {
      helper = createKeyboardViewHelper(keyboardDef.getKeyboardViewDef(presetType,
          R.id.default_keyboard_view), defaultHelperDelegate);
      if (helper != null) {
        helper.setState(states);
        view = helper.createKeyboardView(this.keyboardDelegate.getKeyboardViewParent(presetType));
        helper.reset();
      } else {
        return getActiveKeyboardView(presetType);
      }
    } else {
      view = getActiveKeyboardView(presetType);
    }
    return view;
  }

  @Override
  public final void discardKeyboardView(KeyboardViewDef.Type presetType) {
    // No helper is created here, so a type that was never built has nothing to discard.
    KeyboardViewHelper helper = getKeyboardViewHelper(presetType, false);
    if (helper != null) {
      helper.discardView();
    }
  }

  @Override
  public void onKeyboardViewShown(View view) {
  }

  @Override
  public void onActivate(EditorInfo editorInfo) {
    // accessibilityManager must be set before getImeStateFlags runs, because that method reads its
    // enabled flag when an editor is present.
    this.active = true;
    this.editorInfo = editorInfo;
    this.accessibilityManager = AccessibilityHelper.getInstance(this.context);
    long imeStates = getImeStateFlags();
    if (keyboardDef.persistentStateMask != 0L) {
      String persistentStateKey = getPersistentStateKey();
      if (sharedState.hasKey(persistentStateKey)) {
        // Bits inside persistentStateMask come from the saved value and bits outside it come from
        // the freshly computed flags; XOR with all ones is a bitwise NOT. Example: mask 0b1100,
        // saved 0b0110 and computed 0b1011 give 0b0100 | 0b0011 = 0b0111.
        long stateFlags = sharedState.getLong(persistentStateKey, 0L) & keyboardDef.persistentStateMask;
        imeStates = stateFlags | imeStates & (keyboardDef.persistentStateMask ^ 0xFFFFFFFFFFFFFFFFL);
      }
    }
    // ORing in the current states keeps the bits that onDeactivate retained; since active is
    // already true, the result reaches every existing helper unless a batch change is open.
    setStates(imeStates | states);
    KeyboardViewDef.Type[] types = KeyboardViewDef.Type.values();
    int len = types.length;
    // Each view type is shown or hidden; by default this also creates any helper not yet built,
    // and that helper receives the current states on creation.
    for (int i = 0; i < len; i++) {
      maybeShowKeyboardView(types[i]);
    }
    if ((this.accessibilityManager.enabled) && (isImportantForAccessibility())) {
      this.accessibilityManager.announce(getActionLabel(), 1, 0);
    }
    for (KeyboardViewHelper helper : this.keyboardViewHelpers) {
      if (helper != null) {
        // Activate every handler and let the first willing one take a pending initial event.
        KeyboardEventHandlers eventHandlers = helper.eventHandlers;
        HandlerFactory factory = HandlerFactory.getInstance(eventHandlers.context);
        factory.bind(eventHandlers);
        for (int i = 0; i < eventHandlers.handlerClasses.length; i++) {
          eventHandlers.createHandler(factory, i, false);
          IMotionEventHandler handler = eventHandlers.getHandler(i);
          if (handler != null) {
            handler.activate();
            if (eventHandlers.activeHandler == null && eventHandlers.initialEvent != null
                && handler.acceptInitialEvent(eventHandlers.initialEvent)) {
              eventHandlers.initialEventHandled = true;
              eventHandlers.activeHandler = handler;
              handler.handleInitialMotionEvent(eventHandlers.initialEvent);
            }
          }
        }
        eventHandlers.onActivated();
        eventHandlers.activated = true;
      }
    }
  }

  public String getActionLabel() {
    String typeName = getKeyboardTypeName();
    if (!TextUtils.isEmpty(typeName)) {
      return this.context.getString(R.string.keyboard_shown_announcement, typeName);
    }
    return "";
  }

  public String getActionDescription() {
    String typeName = getKeyboardTypeName();
    if (!TextUtils.isEmpty(typeName)) {
      return this.context.getString(R.string.keyboard_hidden_announcement, typeName);
    }
    return "";
  }

  private final String getKeyboardTypeName() {
    String name = null;
    // Ordinals past 6 leave the name null, so both announcement labels come out empty; ordinal 0
    // also gives null when there is no ImeDef.
    switch (this.keyboardType.ordinal()) {
      case 0:
        if (imeDef != null) {
          name = this.imeDef.displayName;
        }
        break;
      case 1:
        name = this.context.getString(R.string.keyboard_type_digit);
        break;
      case 2:
        name = this.context.getString(R.string.keyboard_type_symbol);
        break;
      case 3:
        name = this.context.getString(R.string.keyboard_type_smiley);
        break;
      case 4:
        name = this.context.getString(R.string.keyboard_type_emoticon);
        break;
      case 5:
        name = this.context.getString(R.string.keyboard_type_web);
        break;
      case 6:
        name = this.context.getString(R.string.keyboard_type_recent);
        break;
    }
    return name;
  }

  @Override
  public void onDeactivate() {
    // Calls made while inactive are ignored, so the save-and-reset below runs once per activation.
    if (this.active) {
      this.active = false;
      // active is cleared first, so the setStates calls made during teardown only update and
      // report states and do not push them to the helpers.
      endBatchChangeState();
      textCandidatesUpdated(false);
      setReadingTextCandidates(null);
      if (keyboardDef.persistentStateMask != 0L) {
        // Only the bits in persistentStateMask are saved, under the same key that onActivate reads
        // back.
        sharedState.putLong(getPersistentStateKey(), keyboardDef.persistentStateMask & this.states);
      }
      // Only the retained bits survive to the next onActivate, which ORs them into its new state;
      // zeroing previousStates makes that activation report its full state as a change.
      setStates(keyboardDef.retainedStateMask & this.states);
      this.previousStates = 0L;
      for (KeyboardViewHelper helper : this.keyboardViewHelpers) {
        if (helper != null) {
          helper.eventHandlers.deactivate();
        }
      }
      if (recentKeyDataManager != null) {
        this.recentKeyDataManager.saveHistory();
      }
      if ((this.accessibilityManager.enabled) && (isImportantForAccessibility())) {
        this.accessibilityManager.announce(getActionDescription());
      }
    }
  }

  @Override
  public boolean isActive() {
    return this.active;
  }

  @Override
  public final long getStates() {
    return this.states;
  }

  @Override
  public final void beginBatchChangeState() {
    this.batchChangeActive = true;
  }

  @Override
  public final void endBatchChangeState() {
    if (this.batchChangeActive) {
      this.batchChangeActive = false;
      // Re-applying the unchanged states pushes them to the helpers now that the batch is closed.
      setStates(this.states);
    }
  }

  @Override
  public final void changeState(long stateId, boolean enabled) {
    if (enabled) {
      setStates(this.states | stateId);
      return;
    }
    // XOR with all ones inverts stateId, so only its bits are cleared. Example: states 0b0110 and
    // stateId 0b0010 give 0b0100.
    setStates(this.states & (stateId ^ 0xFFFFFFFFFFFFFFFFL));
  }

  @Override
  public boolean isStateSupported(long stateId) {
    for (KeyboardViewHelper helper : this.keyboardViewHelpers) {
      // All bits of stateId must be in a single helper's stateMask, and only helpers already
      // created are checked.
      if ((helper != null)
          && ((helper.stateMask & stateId) == stateId)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setComposingText(CharSequence composingText) {
    return false;
  }

  @Override
  public void textCandidatesUpdated(boolean expectingMore) {
  }

  @Override
  public void appendTextCandidates(List<Candidate> candidates, Candidate composition,
      boolean expectingMore) {
  }

  @Override
  public void setReadingTextCandidates(List<Candidate> candidates) {
  }

  @Override
  public boolean consumeEvent(Event event) {
    boolean handled = false;
    if (event.action == Action.UP) {
      // A released delete key is forwarded as a soft key event with code -10055.
      if ((event.eventType == 6) && (event.keyDatas[0].keyCode == KeyEvent.KEYCODE_DEL)) {
        Event upEvent = Event.obtainWithKeyData(new KeyData(-10055, null, null));
        upEvent.eventType = 1;
        upEvent.action = Action.UP;
        upEvent.eventTime = event.eventTime;
        this.keyboardDelegate.dispatchSoftKeyEvent(upEvent);
        handled = true;
      }
      // The parent class sees the event only if it was not handled here.
      handled = handled || super.consumeEvent(event);
    } else {
      KeyData keyData = event.getKeyData();
      if (keyData != null) {
        // State keys read their bit mask from the key's string data; the result goes through
        // setStates even when no case matched.
        long newStates = this.states;
        switch (keyData.keyCode) {
          case CustomizedKeycode.KEYBOARD_STATE_OFF:
            newStates &= (LanguageStateUtils.parseStateMask((String) keyData.data) ^ 0xFFFFFFFFFFFFFFFFL);
            handled = true;
            break;
          case CustomizedKeycode.KEYBOARD_STATE_ON:
            newStates |= LanguageStateUtils.parseStateMask((String) keyData.data);
            handled = true;
            break;
          case -10075:
            String text = (String) keyData.data;
            Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
            handled = true;
            break;
          case CustomizedKeycode.UNLOCK_KEYBOARD:
            // Clears the bit of value 128, the same bit that LOCK_KEYBOARD sets.
            newStates &= 0xFFFFFFFFFFFFFF7FL;
            handled = true;
            break;
          case CustomizedKeycode.LOCK_KEYBOARD:
            newStates |= 128L;
            handled = true;
            break;
        }
        setStates(newStates);
        if (this.recentKeyDataManager != null) {
          boolean isRecentUse;
          // A key is recorded only if it is a SHORT_TEXT key with string data and a soft key
          // definition with actions, the keyboard has a history type, and the recent-keys
          // preference is not disabled.
          if ((keyData.keyCode == CustomizedKeycode.SHORT_TEXT) && ((keyData.data instanceof String))) {
            isRecentUse = true;
          } else {
            isRecentUse = false;
          }
          if ((isRecentUse) && (event.softKeyDef != null) && (event.softKeyDef.actionDefs != null)) {
            RecentKeyDataManager manager = this.recentKeyDataManager;
            KeyboardDef.TextToCommitParsingStyle historyType = this.keyboardDef.historyType;
            ActionDef[] actionDefs = event.softKeyDef.actionDefs;
            if (historyType != KeyboardDef.TextToCommitParsingStyle.NONE && keyData.data instanceof String
                && !manager.preferences.getBoolean(R.string.pref_key_disable_recent_keys, false)) {
              RecentKeyDataManager.KeyHistory history =
                  new RecentKeyDataManager.KeyHistory(historyType, keyData, actionDefs);
              // Entries are stored under their text; the manager is marked dirty and its listeners
              // are notified even when the text is null.
              String key = history.getText();
              if (key != null) {
                manager.historyCache.put(key, history);
              }
              manager.dirty = true;
              for (RecentKeyDataManager.OnRecentKeyDataChangedListener listener
                  : RecentKeyDataManager.changeListeners) {
                listener.onKeyDataChanged();
              }
            }
          }
        }
        if (keyData.keyCode == -10041) {
          // Replaces the sub-category state bits with the mask parsed from the key's data, after
          // the other state changes above.
          replaceStateBits(getStates(), LanguageStateUtils.parseStateMask((String) keyData.data));
        }
        handled = handled || super.consumeEvent(event);
      }
    }
    return handled;
  }

  @Override
  public boolean returnToPrime(KeyData keyData) {
    return false;
  }

  public final KeyboardViewHelper getKeyboardViewHelper(KeyboardViewDef.Type presetType,
      boolean autoCreate) {
    // With autoCreate false, or once a slot was built, this only returns the stored helper, which
    // may be null.
    if ((!this.keyboardViewHelperCreated[presetType.ordinal()]) && (autoCreate)) {
      KeyboardViewHelper helper = createKeyboardViewHelper(keyboardDef.getKeyboardViewDef(presetType,
          getKeyboardViewLayoutId(presetType)), helperDelegate);
      keyboardViewHelpers[presetType.ordinal()] = helper;
      keyboardViewHelperCreated[presetType.ordinal()] = true;
      if (helper != null) {
        // A new helper gets the current states at once, whether or not the keyboard is active.
        helper.setState(this.states);
      }
    }
    return keyboardViewHelpers[presetType.ordinal()];
  }

  private final void setStates(long newStates) {
    if (this.states != newStates) {
      this.states = newStates;
    }
    // Helpers are updated on every call, changed or not, except during a batch change or while
    // inactive.
    if ((!this.batchChangeActive) && (this.active)) {
      for (KeyboardViewHelper helper : this.keyboardViewHelpers) {
        if (helper != null) {
          helper.setState(this.states);
        }
      }
    }
    // Change reports compare against previousStates rather than the old value of states, and a
    // batch change does not hold them back.
    if (this.previousStates != this.states) {
      long oldStates = this.previousStates;
      this.previousStates = this.states;
      onStatesChanged(oldStates, this.states);
    }
  }

  public final void maybeShowKeyboardView(KeyboardViewDef.Type presetType) {
    if (this.active) {
      this.keyboardDelegate.setKeyboardViewShown(presetType, shouldShowKeyboardView(presetType));
    }
  }

  /**
   * By default a view is shown only when its definition is marked alwaysShow.
   */
  protected boolean shouldShowKeyboardView(KeyboardViewDef.Type presetType) {
    return shouldAlwaysShowKeyboardView(presetType);
  }

  protected void onStatesChanged(long oldStates, long newStates) {
    if (this.keyboardDelegate != null) {
      this.keyboardDelegate.onKeyboardStateChanged(oldStates, newStates);
    }
  }

  public int getKeyboardViewLayoutId(KeyboardViewDef.Type presetType) {
    return R.id.default_keyboard_view;
  }

  public void onKeyboardViewReady(SoftKeyboardView softKeyboardView,
      KeyboardViewDef viewDef) {
  }

  public void onKeyboardViewDefined(KeyboardViewDef viewDef) {
  }

  @Override
  public boolean shouldAlwaysShowKeyboardView(KeyboardViewDef.Type presetType) {
    KeyboardViewHelper helper = getKeyboardViewHelper(presetType, true);
    // Creates the helper if needed; a type without a view definition is never shown.
    return (helper != null) && (helper.viewDef.alwaysShow);
  }

  private final KeyboardViewHelper createKeyboardViewHelper(KeyboardViewDef viewDef,
      KeyboardViewHelper.Delegate delegate) {
    // A null definition yields no helper; each new helper gets its own event handler set, built
    // for the same view definition.
    if (viewDef == null) {
      return null;
    }
    return new KeyboardViewHelper( this.context, delegate, viewDef,
        new KeyboardEventHandlers(this.context, this.keyboardDelegate, this.keyboardDef, viewDef, this));
  }

  public final void replaceStateBits(long states, long bits) {
    // Bits in STATE_ALL_SUB_CATEGORY are cleared and then bits is ORed in; bits is not masked, so
    // it can also set other bits. Example with a mask of 0xF0: states 0x35 and bits 0x40 give 0x05
    // | 0x40 = 0x45.
    long otherStates = states & (LanguageStateUtils.STATE_ALL_SUB_CATEGORY ^ 0xFFFFFFFFFFFFFFFFL);
    setStates(bits | otherStates);
  }

  public int getLayoutDirection() {
    return InputMethodSubtypeUtils.toDirection(InputMethodSubtypeUtils.getLocaleLayout(getCurrentSubtypeId()));
  }

  private final String getPersistentStateKey() {
    // A key set in the keyboard definition wins. Otherwise one is built from the layout name and
    // field kind, so a layout name of qwerty in an email field gives
    // QWERTY_EMAIL_PERSISTENT_STATE. Locale.US keeps the upper-casing the same under every device
    // locale.
    if (!TextUtils.isEmpty(this.keyboardDef.persistentStateKey)) {
      return this.keyboardDef.persistentStateKey;
    }
    String fieldType = "NORMAL";
    // Email is checked before URI, so a field that matches both counts as EMAIL.
    if (EditorInfoUtils.isEmailInput(this.editorInfo)) {
      fieldType = "EMAIL";
    } else if (EditorInfoUtils.isUriInput(this.editorInfo)) {
      fieldType = "URI";
    }
    return ClassLoaderUtils.getLayoutName(this.context, this.keyboardDef.name).toUpperCase(
            Locale.US) + "_" + fieldType + "_PERSISTENT_STATE";
  }

  @Override
  protected final long getImeStateFlags() {
    long flags = super.getImeStateFlags();
    // Flags are only ORed onto the parent's set; no bit is cleared here.
    if (!DeviceUtils.isEditorSupported(this.context, this.editorInfo)) {
      flags |= 32768L;
    }
    if ((EditorInfoUtils.shouldDisableSuggestions(this.context, this.editorInfo))
        || (!ClassLoaderUtils.isLoaderAvailable(this.context))
        || (!FeatureFlags.instance.isEnabled(this.context))
        || (DeviceUtils.isTabletDevice(this.context))) {
      flags |= 0x800000000000L;
    }
    if (DeviceUtils.isCompactLayout(this.context)) {
      flags |= 4096L;
    }
    if (!EditorInfoUtils.isLanguageIndependent(this.editorInfo)) {
      flags |= this.keyboardDelegate.getSubtypeLanguageState();
    }
    if ((this.imeDef != null) && (this.imeDef.subtypeId != null)
        && (!this.imeDef.subtypeId.equals(getCurrentSubtypeId()))) {
      flags |= 0x100000000000L;
    }
    // The web-input bits are set only for non-sensitive fields on extended devices.
    if (!EditorInfoUtils.isSensitiveInput(this.context, this.editorInfo)) {
      flags |= 0x40000000000000L;
      if (DeviceUtils.isExtendedDevice()) {
        if (EditorInfoUtils.isWebInput(this.editorInfo)) {
          flags |= 0x400000000000L;
          if (this.sharedState.getBoolean(R.string.pref_key_web_input_keys, DeviceUtils.getDensityClass(this.context))) {
            flags |= 0x10000000000000L;
          }
        }
      }
    }
    // The globe-key bit is set only when the web-input-keys bit was not set above, so this check
    // must stay after that block.
    if ((this.keyboardDelegate.shouldShowGlobeKey())
        && ((flags & 0x10000000000000L) == 0L)) {
      flags |= 0x800L;
    }
    // All editor-based flags below need an editor; without one, the action bits are not set
    // either.
    if (this.editorInfo != null) {
      if (EditorInfoUtils.isTextClass(this.editorInfo)) {
        switch (EditorInfoUtils.getInputType(this.editorInfo)) {
          // Both email variations map to the same email flag; other text variations add no flag.
          case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            flags |= LanguageStateUtils.STATE_INPUT_TYPE_EMAIL_ADDRESS;
            break;
          case InputType.TYPE_TEXT_VARIATION_URI:
            flags |= LanguageStateUtils.STATE_INPUT_TYPE_URI;
            break;
          case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
            flags |= LanguageStateUtils.STATE_INPUT_TYPE_EMAIL_ADDRESS;
            break;
          case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
            flags |= LanguageStateUtils.STATE_INPUT_TYPE_SHORT_MESSAGE;
        }
      }
      if (EditorInfoUtils.isNoSuggestionsInput(this.editorInfo)) {
        flags |= 0x10000L;
      }
      if (EditorInfoUtils.isDateTimeInput(this.editorInfo)) {
        switch (EditorInfoUtils.getInputType(this.editorInfo)) {
          case InputType.TYPE_DATETIME_VARIATION_DATE:
            flags |= LanguageStateUtils.STATE_INPUT_TYPE_DATE;
            break;
          case InputType.TYPE_DATETIME_VARIATION_TIME:
            flags |= LanguageStateUtils.STATE_INPUT_TYPE_TIME;
        }
      }
      if (EditorInfoUtils.hasImeActionFlag(this.editorInfo))
        switch (EditorInfoUtils.getImeOptionsAction(this.editorInfo)) {
          case EditorInfo.IME_ACTION_DONE:
            flags |= LanguageStateUtils.STATE_IME_ACTION_DONE;
            break;
          case EditorInfo.IME_ACTION_GO:
            flags |= LanguageStateUtils.STATE_IME_ACTION_GO;
            break;
          case EditorInfo.IME_ACTION_NEXT:
            flags |= LanguageStateUtils.STATE_IME_ACTION_NEXT;
            break;
          case EditorInfo.IME_ACTION_PREVIOUS:
            flags |= LanguageStateUtils.STATE_IME_ACTION_PREVIOUS;
            break;
          case EditorInfo.IME_ACTION_SEARCH:
            flags |= LanguageStateUtils.STATE_IME_ACTION_SEARCH;
            break;
          case EditorInfo.IME_ACTION_SEND:
            flags |= LanguageStateUtils.STATE_IME_ACTION_SEND;
            break;
          default:
            flags |= LanguageStateUtils.STATE_IME_ACTION_NONE;
            break;
        }
      else {
        flags |= LanguageStateUtils.STATE_IME_ACTION_NONE;
      }
      if (EditorInfoUtils.isNoExtractUi(this.editorInfo)) {
        flags |= 0x20000L;
      }
      if (EditorInfoUtils.isNoPersonalizedSuggestions(this.editorInfo)) {
        flags |= 0x40000L;
      }
      if (this.keyboardDelegate.isFullscreenMode()) {
        flags |= 0x4000000000000L;
      }
      if (this.accessibilityManager.enabled) {
        flags |= 0x200000000000L;
      }
      if (EditorInfoUtils.isPrivateMode(this.context, this.editorInfo)) {
        flags |= 0x2000000000000L;
      }
      if (EditorInfoUtils.isVoiceInputAllowed(this.editorInfo)) {
        flags |= 0x8000000000000L;
      }
    }
    return flags;
  }

  /**
   * Null when the delegate has no current subtype; getImeStateFlags then counts any subtype named
   * by the ImeDef as a mismatch.
   */
  public final String getCurrentSubtypeId() {
    InputMethodSubtype subtype = this.keyboardDelegate.getCurrentInputMethodSubtype();
    return subtype != null ? InputMethodSubtypeUtils.getSubtypeId(subtype)
        : null;
  }

  public final String getCurrentSubtypeDisplayName() {
    InputMethodSubtype subtype = this.keyboardDelegate.getCurrentInputMethodSubtype();
    return subtype != null ? (String) subtype
        .getDisplayName(this.context, this.context.getApplicationContext().getPackageName(),
            this.context.getApplicationInfo()) : null;
  }

  public final void setKeyboardViewLayout(KeyboardViewDef.Type presetType, int layoutResId) {
    KeyboardViewHelper helper = getKeyboardViewHelper(presetType, false);
    // Nothing happens when the slot already holds a helper with this layout. A slot that was never
    // built is treated as empty, since nothing is auto-created here.
    if ((helper == null) || (helper.viewDef.layoutResId != layoutResId)) {
      if (helper != null) {
        if (this.active) {
          // Handlers are deactivated only while the keyboard is active, before the old helper is
          // reset.
          helper.eventHandlers.deactivate();
        }
        helper.reset();
      }
      helper = createKeyboardViewHelper(keyboardDef.getKeyboardViewDef(presetType, layoutResId),
              helperDelegate);
      // The slot is replaced and marked built even when the layout has no definition, which leaves
      // it null.
      keyboardViewHelpers[presetType.ordinal()] = helper;
      keyboardViewHelperCreated[presetType.ordinal()] = true;
      if (this.active) {
        if (helper != null) {
          // Activate every handler and let the first willing one take a pending initial event.
          KeyboardEventHandlers eventHandlers = helper.eventHandlers;
          HandlerFactory factory = HandlerFactory.getInstance(eventHandlers.context);
          factory.bind(eventHandlers);
          for (int i = 0; i < eventHandlers.handlerClasses.length; i++) {
            eventHandlers.createHandler(factory, i, false);
            IMotionEventHandler handler = eventHandlers.getHandler(i);
            if (handler != null) {
              handler.activate();
              if (eventHandlers.activeHandler == null && eventHandlers.initialEvent != null
                  && handler.acceptInitialEvent(eventHandlers.initialEvent)) {
                eventHandlers.initialEventHandled = true;
                eventHandlers.activeHandler = handler;
                handler.handleInitialMotionEvent(eventHandlers.initialEvent);
              }
            }
          }
          eventHandlers.onActivated();
          eventHandlers.activated = true;
        }
        // The delegate is told of the new view only while the keyboard is active; either way, the
        // new helper receives the current states afterwards.
        this.keyboardDelegate.onKeyboardViewChanged(presetType);
      }
      if (helper != null) {
        helper.setState(this.states);
      }
    }
  }
}
