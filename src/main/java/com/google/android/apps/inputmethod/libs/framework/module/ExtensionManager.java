/*
 * Tracks which feature extensions are loaded and which openable extension is on screen, and acts
 * as the keyboard delegate those extensions call back into. Construction reads module classes from
 * the module manager, registers for preference changes and access point events, loads or unloads
 * basic extensions by their preference keys, and registers access points for openable extensions
 * that suit the current subtype's locale. Opening goes through pendingExtension: openExtension
 * activates it, and only onExtensionViewReady promotes it to currentExtension, shifting the old
 * current one into previousExtension. Most IKeyboardDelegate methods pass straight through to the
 * IME Delegate; a few do nothing or return a fixed value.
 */
package com.google.android.apps.inputmethod.libs.framework.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.text.TextUtils;
import android.util.Printer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodSubtype;

import com.google.android.apps.inputmethod.libs.framework.core.AccessPointsManager;
import com.google.android.apps.inputmethod.libs.framework.core.Candidate;
import com.google.android.apps.inputmethod.libs.framework.core.Event;
import com.google.android.apps.inputmethod.libs.framework.core.ExtensionDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IDumpable;
import com.google.android.apps.inputmethod.libs.framework.core.IEventConsumer;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewOwner;
import com.google.android.apps.inputmethod.libs.framework.core.IKeyboardViewSwitchAnimator;
import com.google.android.apps.inputmethod.libs.framework.core.IMetrics;
import com.google.android.apps.inputmethod.libs.framework.core.IPopupViewManager;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundle;
import com.google.android.apps.inputmethod.libs.framework.core.InputBundleDelegate;
import com.google.android.apps.inputmethod.libs.framework.core.InputConnectionProvider;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.SurroundingText;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ImeDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardViewDef;
import com.google.android.apps.inputmethod.libs.framework.keyboard.IKeyboardTheme;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AccessPointBuilder;
import unnamed.AccessPointListener;
import unnamed.ClassLoaderUtils;
import unnamed.DebugFlags;
import unnamed.ExperimentConfig;
import unnamed.ExperimentManager;
import unnamed.InputMethodSubtypeUtils;
import unnamed.Logger;

/**
 * A class to manage extensions.
 */
public final class ExtensionManager
        implements SharedPreferences.OnSharedPreferenceChangeListener, IOpenableExtensionDelegate,
        IKeyboardDelegate, IDumpable {

    /**
     * Passed on to onActivate and openExtensionView; onStartInputView uses ON_START and
     * restorePreviousExtension uses EXTERNAL.
     */
    public enum ActivationSource {
        EXTERNAL, INTERNAL, ON_START
    }

    /** Callbacks into the IME used by the extension manager. */
    public interface Delegate extends ExtensionDelegate, InputBundleDelegate, AccessPointsManager.Delegate {
    }

    /**
     * Classes implementing IBasicExtension, fixed at construction; every load, unload, deactivate,
     * discard and dump loop here walks this list, so modules outside it are never touched by those
     * loops.
     */
    public final List<Class<? extends IModule>> basicExtensionClasses;
    /**
     * Basic extension classes that also implement IEventConsumer, captured once at construction.
     */
    public final List<Class<? extends IModule>> eventConsumerClasses;
    /**
     * Source of the boolean preferences read by applyPreferenceStates; this manager registers
     * itself on it as a change listener.
     */
    public final ExperimentConfig preferenceManager;
    /**
     * Loads, unloads and looks up module instances and their ModuleDef; getModule yields null for
     * a class that is not loaded, which the loops below skip.
     */
    public final ExperimentManager moduleManager;
    public final Delegate delegate;

    /**
     * The openable extension whose view last reported ready; cleared by deactivateBasicExtensions
     * once it is no longer activated.
     */
    public IOpenableExtension currentExtension;
    /**
     * An extension that has been activated but not yet confirmed by onExtensionViewReady; at most
     * one exists because deactivatePending closes it before another is opened.
     */
    public IOpenableExtension pendingExtension;
    /**
     * The current extension before the latest promotion; reset to null on every
     * deactivateBasicExtensions call, so it never survives into a new input field.
     */
    public IOpenableExtension previousExtension;

    /** The class of the extension to restore. */
    public Class<? extends IModule> restoredExtensionClass;

    /**
     * Supplies the class loader for loading extensions by name and the string-array resources for
     * language filtering.
     */
    private Context context;
    public final AccessPointsManager accessPointsManager;
    /**
     * Filled only when loadOpenableExtensions first adds an access point for an id, so the view
     * opened and closed callbacks can map an access point id back to its extension class.
     */
    public final Map<String, Class<? extends IModule>> extensionClassesById =
            new HashMap<String, Class<? extends IModule>>();

    /**
     * Constructs a new object to manage extensions. The extension manager listens for changes to
     * the user's shared preferences, in particular to enable or disable given feature(s).
     */
    public ExtensionManager(Context context, ExperimentManager moduleManager,
            AccessPointsManager accessPointsManager, Delegate delegate) {
        this.context = context;
        this.moduleManager = moduleManager;
        this.delegate = delegate;
        this.basicExtensionClasses =
                this.moduleManager.getModuleClasses(new Class<?>[] {IBasicExtension.class});
        this.eventConsumerClasses =
                this.moduleManager.getModuleClassesImplementing(IBasicExtension.class, IEventConsumer.class);
        this.preferenceManager = ExperimentConfig.getInstance(context);
        // From here on, preference edits reach onSharedPreferenceChanged, which applies the same
        // load-or-unload rule as applyPreferenceStates.
        this.preferenceManager.addPreferenceChangeListener(this);
        this.accessPointsManager = accessPointsManager;
        this.accessPointsManager.addFeatureHandler(new AccessPointListener(this));
        // Runs last because it reads basicExtensionClasses, preferenceManager and
        // accessPointsManager, which must all be assigned first.
        applyPreferenceStates();
    }

    /**
     * Enables or disables extensions based on the user's preferences. This is invoked during
     * construction.
     */
    public void applyPreferenceStates() {
        // Only classes whose definition names a prefKey are touched; a preference that is missing
        // reads as false, so such an extension is unloaded unless the user turned it on.
        for (Class<? extends IModule> extensionClass : basicExtensionClasses) {
            ModuleDef moduleDef = moduleManager.getModuleDef(extensionClass);
            if (moduleDef.prefKey != null) {
                if (preferenceManager.getBoolean(moduleDef.prefKey, false)) {
                    moduleManager.loadModule(extensionClass);
                } else {
                    moduleManager.unloadModule(extensionClass);
                }
            }
        }

        // Openable extensions are handled after the basic ones, passing the field set in the
        // constructor.
        loadOpenableExtensions(accessPointsManager);
    }

    /**
     * Registers access points for the openable extensions and enables or disables them according
     * to the languages they support.
     */
    public void loadOpenableExtensions(AccessPointsManager accessPointsManager) {
        List<Class<? extends IModule>> extensionClasses =
                moduleManager.getModuleClasses(new Class<?>[] {IOpenableExtension.class});
        AccessPointBuilder accessPointBuilder = new AccessPointBuilder();

        for (Class<? extends IModule> clazz : extensionClasses) {
            ModuleDef def = moduleManager.getModuleDef(clazz);
            boolean enabled = true;

            // Recomputed for each class from the current subtype; when it cannot be parsed, the
            // language filter is skipped and the extension stays enabled.
            final Locale localeToMatch =
                    InputMethodSubtypeUtils
                            .parseLocale(InputMethodSubtypeUtils
                                    .getLocaleString(delegate.getCurrentInputMethodSubtype()));
            // Only a definition with a languages array is filtered: e.g. with an array of two
            // language strings, each is parsed to a Locale and enabled becomes true as soon as one
            // is equivalent to the subtype locale.
            if (localeToMatch != null && def.languagesResId != 0) {
                List<Locale> languages;
                if (def.languagesResId == 0) {
                    languages = null;
                } else {
                    List<String> languageNames =
                            Arrays.asList(context.getResources().getStringArray(def.languagesResId));
                    languages = new ArrayList<>(languageNames.size());
                    for (String languageName : languageNames) {
                        languages.add(InputMethodSubtypeUtils.parseLocale(languageName));
                    }
                }
                enabled = localeMatches(localeToMatch, languages);
            }

            // A filtered-out extension gets its access point disabled by id and is not registered,
            // even if that id was never added.
            if (!enabled) {
                this.accessPointsManager.setAccessPointEnabled(def.id, false);
                continue;
            }

            // Only modules with an icon get an access point; ones without an icon are neither
            // added nor enabled here.
            if (def.iconResId != 0) {
                // An icon without an id cannot be keyed; debug builds throw to expose the
                // definition, other builds log and skip it.
                if (TextUtils.isEmpty(def.id)) {
                    Logger.error("Module id is not specified: %s", new Object[] {def.className});
                    if (DebugFlags.DEBUG) {
                        throw new RuntimeException();
                    }
                    continue;
                }
                // The access point is built once per id and later runs only re-enable it; the
                // single builder is reused across iterations through reset.
                if (this.accessPointsManager.accessPointsById.get(def.id) == null) {
                    AccessPointBuilder builder = accessPointBuilder.reset();
                    builder.id = def.id;
                    builder.iconId = def.iconResId;
                    builder.label = def.label;
                    builder.keyboardVisibility = true;
                    builder.contentDescription = def.contentDescription;

                    extensionClassesById.put(def.id, clazz);
                    this.accessPointsManager.addAccessPoint(accessPointBuilder.build());
                }
                this.accessPointsManager.setAccessPointEnabled(def.id, true);
            }
        }
        // Refreshed once after every access point has been toggled.
        accessPointsManager.updateOneTapSearch();
    }

    /**
     * Checks whether any of the accepted locales is equivalent to localeToMatch.
     */
    private static boolean localeMatches(Locale localeToMatch, List<Locale> accepted) {
        // An empty list yields false.
        for (Locale locale : accepted) {
            if (InputMethodSubtypeUtils.isEquivalent(locale, localeToMatch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens an extension. Depending on whether the extension view is visible, we will either start
     * the activation process or just ask for opening up.
     *
     * @return Returns true if this extension can be opened. Otherwise returns false.
     */
    public boolean openExtension(String extensionClassName, Map<String, Object> params,
            ActivationSource source) {

        // The class is resolved by name through the context's class loader before any state
        // changes.
        Class extensionClass =
                ClassLoaderUtils.loadClass(context.getClassLoader(), extensionClassName);

        // Closes the previously pending extension.
        deactivatePending();

        // See if the requested extension is already the currently activated extension.
        if (currentExtension != null
                && extensionClass.isAssignableFrom(currentExtension.getClass())) {

            // An already active extension only reopens its view; an inactive one is reactivated in
            // place, and neither path touches pendingExtension.
            if (currentExtension.isActivated()) {
                currentExtension.openExtensionView(params, source);
                return true;
            } else {
                // Allow re-opening the extension.
                activateExtension(currentExtension, params, source);
                return true;
            }
        }

        // Starts to open the requested extension.
        pendingExtension = (IOpenableExtension) moduleManager.loadModule(extensionClass);
        if (pendingExtension == null) {
            return false;
        }

        // The delegate is set before activation so callbacks such as onExtensionViewReady reach
        // this manager. The method returns true even if activateExtension skips onActivate for
        // lack of a locale.
        pendingExtension.setOpenableExtensionDelegate(this);
        activateExtension(pendingExtension, params, source);
        return true;
    }

    /**
     * Called back when {@link #pendingExtension} has been ready and opened up its view. Then we know
     * for sure {@link #pendingExtension} has taken place of {@link #currentExtension}.
     */
    @Override
    public void onExtensionViewReady(IOpenableExtension extension) {
        // Ready callbacks from anything but the pending extension, such as one already closed by
        // deactivatePending, are ignored. The old current extension is deactivated before the
        // swap, so only the new one stays active.
        if (pendingExtension == extension) {
            if (currentExtension != null) {
                currentExtension.onDeactivate();
            }
            previousExtension = currentExtension;
            currentExtension = pendingExtension;
            pendingExtension = null;
        }
    }

    /**
     * Gets the openable extension before the currentExtension.
     */
    @Override
    public IOpenableExtension getPreviousOpenableExtension() {
        // While an extension is pending, the current one is what will become previous once it is
        // promoted, so it is returned instead of previousExtension.
        return (pendingExtension == null ? previousExtension : currentExtension);
    }

    /**
     * Initiates the activation of an extension.
     * 
     * @param extension the extension to be activated.
     * @param params additional parameters.
     * @param source the activation source.
     */
    private void activateExtension(
            IBasicExtension extension, Map<String, Object> params, ActivationSource source) {
        final Locale localeToMatch =
                InputMethodSubtypeUtils.parseLocale(InputMethodSubtypeUtils.getLocaleString(
                        delegate.getCurrentInputMethodSubtype()));
        // Without a locale, onActivate is never called and the extension stays inactive; the log
        // tells a missing subtype apart from one whose locale string cannot be parsed.
        if (localeToMatch == null) {
            if (delegate.getCurrentInputMethodSubtype() == null) {
                Logger.warning("The input subtype is null!", new Object[0]);
            } else {
                Logger.warning("Ahhh, something wrong to convert subtype to locale: %s", new Object[] {
                    delegate.getCurrentInputMethodSubtype().getLocale()
                });
            }
        } else {
            extension.onActivate(localeToMatch, getCurrentInputEditorInfo(), params, source);
        }
    }

    /** No matter what state the pending extension is in, closes it. */
    public void deactivatePending() {
        if (pendingExtension != null) {
            pendingExtension.onDeactivate();
            pendingExtension = null;
        }
    }

    /**
     * Deactivating first gives each input start a fresh state; then every loaded basic extension
     * that asks to activate on start is activated with no parameters.
     */
    public void onStartInputView(boolean restarting) {
        // Deactivates previously activated basic extensions, if any
        deactivateBasicExtensions(restarting);
        for (Class<? extends IModule> extensionClass : basicExtensionClasses) {
            IBasicExtension extension = (IBasicExtension) moduleManager.getModule(extensionClass);
            if (extension != null) {
                if (extension.activateOnStartInputView()) {
                    // Activates extensions which need to be activated during onStartInputView.
                    activateExtension(extension, null, ActivationSource.ON_START);
                }
            }
        }
    }

    /**
     * Activates the extension that was visible when the keyboard was closed. If the previous
     * extension was closed we might not do anything.
     */
    public void restorePreviousExtension(boolean wasShown) {
        // Nothing happens unless a class was recorded for restoring. If an extension is current,
        // it alone decides; otherwise the recorded one is loaded and asked. A refusal clears
        // restoredExtensionClass, so later calls are no-ops.
        if (restoredExtensionClass != null) {
            boolean canRestore = true;
            String classname = restoredExtensionClass.getName();

            // If an extension is already activated we let it decide if we should continue and
            // restore the just-closed extension or not.
            if (currentExtension != null && !currentExtension.shouldRestore(wasShown)) {
                restoredExtensionClass = null;
                canRestore = false;
            } else {
                Class extensionClass =
                        ClassLoaderUtils.loadClass(context.getClassLoader(), classname);
                if (currentExtension == null) {
                    // If no extension is active we let the extension that should be restored
                    // decide if we need to proceed.
                    IOpenableExtension extension =
                            (IOpenableExtension) moduleManager.loadModule(extensionClass);
                    if (extension != null) {
                        // The delegate is set before shouldRestore so the loaded extension is
                        // already wired to this manager when consulted.
                        extension.setOpenableExtensionDelegate(this);
                    }
                    if (extension == null || !extension.shouldRestore(wasShown)) {
                        restoredExtensionClass = null;
                        canRestore = false;
                    }
                }
            }

            if (canRestore) {
                // Restoring goes through openExtension, which also closes any pending extension
                // and reuses the current one if it already matches.
                openExtension(restoredExtensionClass.getName(), null, ActivationSource.EXTERNAL);
            }
        }
    }

    /** De-activates extensions that have been activated. */
    public void deactivateBasicExtensions(boolean restarting) {
        // Deactivates previously activated basic extensions, if any.
        // Currently no need to de-activate inactive extensions
        for (Class<? extends IModule> extensionClass : basicExtensionClasses) {
            // Unloaded and inactive extensions are skipped, as is the current extension when input
            // is restarting and it asks to be kept.
            IBasicExtension extension =
                    (IBasicExtension) moduleManager.getModule(extensionClass);
            // Keep the current openable extension open when restarting input.
            if ((currentExtension != null && currentExtension.equals(extension) && restarting
                    && currentExtension.shouldKeepWhenRestartingInput())
                    || extension == null
                    || !extension.isActivated()) {
                continue;
            }
            extension.onDeactivate();
        }
        // After de-activating all the extensions, we clear current and previous extensions.
        if (currentExtension != null && !currentExtension.isActivated()) {
            currentExtension = null;
        }
        // Clears PreviousOpenableExtension for a new input field.
        previousExtension = null;
    }

    public void discardAllViews() {
        // Only loaded modules that are openable discard their views; others are skipped.
        for (Class<? extends IModule> extensionClass : basicExtensionClasses) {
            IModule module = moduleManager.getModule(extensionClass);
            if (module != null && module instanceof IOpenableExtension) {
                ((IOpenableExtension) module).discardExtensionViews();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is ignored; the key is compared with every definition's prefKey, so a key
        // shared by several extensions toggles all of them.
        if (key != null) {
            for (Class<? extends IModule> extensionClass : basicExtensionClasses) {
                if (key.equals(moduleManager.getModuleDef(extensionClass).prefKey)) {
                    if (sharedPreferences.getBoolean(key, false)) {
                        moduleManager.loadModule(extensionClass);
                    } else {
                        moduleManager.unloadModule(extensionClass);
                    }
                }
            }
        }
    }

    /*
     * ------------------------------------------------------------ Access Point Implementation
     * ------------------------------------------------------------
     */

    @Override
    public void onExtensionViewOpened(String extensionId) {
        // Only ids registered by loadOpenableExtensions count, and selection changes only when the
        // current extension is an instance of that id's class, so views from other extensions
        // leave the access points alone.
        if (TextUtils.isEmpty(extensionId) || !extensionClassesById.containsKey(extensionId)) {
            return;
        }
        if (currentExtension != null && extensionClassesById.get(extensionId).isInstance(currentExtension)) {
            accessPointsManager.selectAccessPoint(extensionId);
        }
    }

    @Override
    public void onExtensionViewClosed(String extensionId) {
        // Mirrors onExtensionViewOpened, deselecting under the same two conditions.
        if (TextUtils.isEmpty(extensionId) || !extensionClassesById.containsKey(extensionId)) {
            return;
        }
        if (currentExtension != null && extensionClassesById.get(extensionId).isInstance(currentExtension)) {
            accessPointsManager.deselectAccessPoint(extensionId);
        }
    }

    @Override
    public IKeyboardDelegate getKeyboardDelegate() {
        // Extensions get this manager as their keyboard delegate, so their calls pass through the
        // forwarding methods below.
        return this;
    }

    /*
     * ------------------------------------------------------------ IKeyboardDelegate Implementation
     * ------------------------------------------------------------
     */

    @Override
    public void commitContent(InputContentInfoCompat contentInfo) {
        // Each forwarding method below hands its arguments to the IME delegate unchanged and
        // returns its result.
        delegate.commitContent(contentInfo);
    }

    @Override
    public void finishComposingText() {
        delegate.finishComposingText();
    }

    @Override
    public void clearTextBox() {
        delegate.clearTextBox();
    }

    @Override
    public void sendKeyEventToApp(KeyEvent event) {
        delegate.sendKeyEventToApp(event);
    }

    @Override
    public CharSequence getSelectedTextInApp(int flags) {
        return delegate.getSelectedTextInApp(flags);
    }

    @Override
    public CharSequence getTextBeforeCursorInApp(int length, int flags) {
        return delegate.getTextBeforeCursorInApp(length, flags);
    }

    @Override
    public void commitTextToApp(CharSequence text) {
        delegate.commitTextToApp(text);
    }

    @Override
    public void setComposingTextToApp(CharSequence text) {
        delegate.setComposingTextToApp(text);
    }

    @Override
    public void finishComposingTextInApp() {
        delegate.finishComposingTextInApp();
    }

    @Override
    public void setExtensionView(KeyboardViewDef.Type type, View extensionView) {
        delegate.setExtensionView(type, extensionView);
    }

    @Override
    public ViewGroup getKeyboardViewParent(KeyboardViewDef.Type type) {
        // Maps to the delegate's extension view parent, not its keyboard view parent.
        return delegate.getExtensionViewParent(type);
    }

    @Override
    public void setAccessPointViewShown(boolean shown) {
        delegate.setAccessPointViewShown(shown);
    }

    @Override
    public void hideExtensionView() {}

    @Override
    public void updateInputConnectionProvider(InputConnectionProvider ic, boolean silentUpdate) {
        // The delegate is updated first; the EditorInfo then comes from the new provider, or from
        // the delegate when the provider is null, and is pushed to every loaded basic extension
        // except the current one.
        delegate.updateInputConnectionProvider(ic, silentUpdate);

        // Syncs the EditorInfo to the other basic extensions.
        EditorInfo editorInfo = (ic == null ? getCurrentInputEditorInfo() :
                ic.getCurrentInputEditorInfo());
        for (Class<? extends IModule> extensionClass : basicExtensionClasses) {
            IBasicExtension extension =
                    (IBasicExtension) moduleManager.getModule(extensionClass);
            if (extension != null && extension != currentExtension) {
                extension.onUpdateEditorInfoFromExtension(editorInfo);
            }
        }
    }

    @Override
    public EditorInfo getCurrentInputEditorInfo() {
        return delegate.getCurrentInputEditorInfo();
    }

    @Override
    public SurroundingText getSurroundingText(int maxLength,
            int cursorExpectedPositionInOutput, int flags) {
        return delegate.getSurroundingText(
                maxLength, cursorExpectedPositionInOutput, flags);
    }

    @Override
    public void dispatchSoftKeyEvent(Event e) {
        // Soft key events go to the delegate's general event dispatch.
        delegate.dispatchEvent(e);
    }

    @Override
    public void requestCandidates(int positionOffset) {}

    @Override
    public void selectTextCandidate(Candidate candidate, boolean isPrediction) {}

    @Override
    public void setKeyboardViewShown(KeyboardViewDef.Type type, boolean shown) {}

    @Override
    public void onKeyboardStateChanged(long oldSubtypeState, long newSubtypeState) {}

    @Override
    public Map<String, List<InputBundle>> getEnabledInputBundlesByLanguage() {
        return delegate.getEnabledInputBundlesByLanguage();
    }

    @Override
    public List<InputMethodSubtype> getEnabledInputMethodSubtypes() {
        // Returns null without asking the delegate, so callers get no subtype list from this path.
        return null;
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
    public InputBundle getPreviousInputBundleForLanguage(String language) {
        return delegate.getPreviousInputBundleForLanguage(language);
    }

    @Override
    public InputMethodSubtype getCurrentInputMethodSubtype() {
        return delegate.getCurrentInputMethodSubtype();
    }

    @Override
    public long getSubtypeLanguageState() {
        return delegate.getSubtypeLanguageState();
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
    public boolean getKeyboardViewShown(
            KeyboardGroupDef.KeyboardType type, KeyboardViewDef.Type ofViewType) {
        // Always false, whatever the keyboard or view type.
        return false;
    }

    @Override
    public boolean isFullscreenMode() {
        return delegate.isFullscreenMode();
    }

    @Override
    public ViewGroup getPopupAnchorView(KeyboardViewDef.Type type) {
        // Popups are anchored on the delegate's keyboard view parent for the given type.
        return delegate.getKeyboardViewParent(type);
    }

    @Override
    public IPopupViewManager getPopupViewManager() {
        return delegate.getPopupViewManager();
    }

    @Override
    public void onKeyboardViewChanged(KeyboardViewDef.Type type) {
        // Only an activated current extension with a keyboard gets that keyboard's active view of
        // the changed type placed in the extension slot; otherwise nothing happens.
        if (currentExtension != null && currentExtension.isActivated()) {
            if (currentExtension.getCurrentKeyboard() != null) {
                delegate.setExtensionView(
                        type, currentExtension.getCurrentKeyboard().getActiveKeyboardView(type));
            }
        }
    }

    @Override
    public void addKeyboardViewSwitchAnimator(
            KeyboardViewDef.Type type, IKeyboardViewSwitchAnimator animator) {
        delegate.addKeyboardViewSwitchAnimator(type, animator);
    }

    @Override
    public void removeKeyboardViewSwitchAnimator(
            KeyboardViewDef.Type type, IKeyboardViewSwitchAnimator animator) {
        delegate.removeKeyboardViewSwitchAnimator(type, animator);
    }

    @Override
    public SoftKeyboardView loadSoftKeyboardView(
            IKeyboardViewOwner keyboardViewOwner, int layoutId, ViewGroup root) {
        return delegate.loadSoftKeyboardView(keyboardViewOwner, layoutId, root);
    }

    @Override
    public View getKeyboardArea() {
        return delegate.getKeyboardArea();
    }

    @Override
    public float getKeyboardHeightRatio() {
        return delegate.getKeyboardHeightRatio();
    }

    @Override
    public boolean isInTutorial() {
        return delegate.isInTutorial();
    }

    @Override
    public IKeyboardTheme getKeyboardTheme() {
        return delegate.getKeyboardTheme();
    }

    @Override
    public IMetrics getMetrics() {
        return delegate.getMetrics();
    }

    @Override
    public boolean shouldShowGlobeKey() {
        return delegate.shouldShowGlobeKey();
    }

    @Override
    public void dump(Printer p) {
        // Prints each of the three state fields as its class name or NULL, then every basic
        // extension.
        p.println("\nExtensionManager");
        String currentExtensionMsg;
        if (currentExtension == null) {
            currentExtensionMsg = "currentExtension = NULL";
        } else {
            String className = String.valueOf(currentExtension.getClass().getName());
            if (className.length() != 0) {
                currentExtensionMsg = "currentExtension = ".concat(className);
            } else {
                currentExtensionMsg = new String("currentExtension = ");
            }
        }
        p.println(currentExtensionMsg);

        String pendingExtensionMsg;
        if (pendingExtension == null) {
            pendingExtensionMsg = "pendingExtension = NULL";
        } else {
            String className = String.valueOf(pendingExtension.getClass().getName());
            if (className.length() != 0) {
                pendingExtensionMsg = "pendingExtension = ".concat(className);
            } else {
                pendingExtensionMsg = new String("pendingExtension = ");
            }
        }
        p.println(pendingExtensionMsg);

        String previousExtensionMsg;
        if (previousExtension == null) {
            previousExtensionMsg = "previousExtension = NULL";
        } else {
            String className = String.valueOf(previousExtension.getClass().getName());
            if (className.length() != 0) {
                previousExtensionMsg = "previousExtension = ".concat(className);
            } else {
                previousExtensionMsg = new String("previousExtension = ");
            }
        }
        p.println(previousExtensionMsg);

        p.println("All extensions: ");
        for (Class<? extends IModule> extensionClass : basicExtensionClasses) {
            IModule module = moduleManager.getModule(extensionClass);
            if (module == null) {
                String className = String.valueOf(extensionClass);
                // The capacity 19 is the length of ": not instantiated.", so the builder fits the
                // class name plus the suffix without growing.
                p.println(new StringBuilder(19 + String.valueOf(className).length())
                        .append(className)
                        .append(": not instantiated.")
                        .toString());
            } else {
                // Loaded extensions print their own state through their dump method.
                module.dump(p);
            }
        }
        p.println("All extensions printed.");
    }

    @Override
    public void sendKeyData(KeyData data, int extraFlags) {
        delegate.sendKeyData(data, extraFlags);
    }

    @Override
    public void performTextEditingAction(int action) {
        delegate.performTextEditingAction(action);
    }

    @Override
    public ExtractedText getExtractedTextInApp(int flags) {
        return delegate.getExtractedTextInApp(flags);
    }

    @Override
    public void requestToSetKeyboardViewVisibility(boolean visible,
            KeyboardViewDef.Type ofViewType) {
        delegate.requestToSetKeyboardViewVisibility(visible, ofViewType);
    }

    @Override
    public void setSelectionInApp(int start, int end) {
        delegate.setSelectionInApp(start, end);
    }

    @Override
    public ImeDef.PrimeKeyboardType getPrimeKeyboardType() {
        // Maps to the delegate's current prime keyboard type.
        return delegate.getCurrentPrimeKeyboardType();
    }
}
