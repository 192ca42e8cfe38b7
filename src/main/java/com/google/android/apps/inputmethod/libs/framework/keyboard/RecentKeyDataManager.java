/*
 * Keeps a per-keyboard-type history of recently used keys in an LRU cache and persists it as a
 * serialized string in ExperimentConfig. getInstance lazily creates one manager per keyboard type
 * ordinal, and the constructor immediately reloads that type's history from preferences. Each
 * history entry is a KeyHistory, a set of ActionDefs whose PRESS action supplies the text used as
 * the cache key. requestKeyData hands callers a most-recent-first array, saveHistory writes the
 * cache back only while the dirty flag is set, and releaseAll saves, empties and forgets every
 * instance so the next getInstance reloads from storage.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;
import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.ActionDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.SoftKeyDef;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import unnamed.ExperimentConfig;
import unnamed.StringSerializer;
import unnamed.ToStringUtils;

/**
 * Helper class to manage KeyData history timeline.
 */
public final class RecentKeyDataManager {

    /**
     * requestKeyData calls this synchronously, on the caller's thread, with an array ordered most
     * recently used first.
     */
    public interface RequestKeyDataCallback {
        void onKeyDataReady(KeyHistory[] keyHistory);
    }

    public static interface OnRecentKeyDataChangedListener {
        void onKeyDataChanged();
    }

    /**
     * A history entry for a single recently used key, stored as its action definitions.
     */
    public static class KeyHistory {
        /**
         * The varargs constructor stores the caller's array as is, while the parsing-style
         * constructor always builds a new array; equals, hashCode and getText all read this field.
         */
        public final ActionDef[] actionDefs;

        public KeyHistory(ActionDef... actionDefs) {
            this.actionDefs = actionDefs;
        }

        /**
         * Builds an entry from a key's actions, narrowed by parsing style, and then rewrites its
         * PRESS action so it carries pressKeyData.
         */
        public KeyHistory(KeyboardDef.TextToCommitParsingStyle textToCommitParsingStyle, KeyData pressKeyData,
                ActionDef... actionDefs) {
            // Ordinal 1 keeps a one-element array holding only PRESS, and a missing PRESS fails
            // fast; ordinal 2 copies every action; any other ordinal is rejected with
            // AssertionError.
            switch (textToCommitParsingStyle.ordinal()) {
                case 1:
                    // Keep only the PRESS action.
                    this.actionDefs = new ActionDef[1];
                    this.actionDefs[0] = findAction(Action.PRESS, actionDefs);
                    if (this.actionDefs[0] == null) {
                        throw new NullPointerException(
                                "ActionDef for PRESS must be specified");
                    }
                    break;
                case 2:
                    // Keep a copy of all actions.
                    this.actionDefs = Arrays.copyOf(actionDefs, actionDefs.length);
                    break;
                default:
                    throw new AssertionError();
            }
            // Rebuild the PRESS action with the given key data.
            int index = indexOfAction(Action.PRESS, this.actionDefs);
            if (index != Integer.MIN_VALUE) {
                // The existing PRESS definition is copied into a fresh builder and pressKeyData is
                // appended, so the rebuilt action keeps its original fields.
                ActionDef.Builder builder = this.actionDefs[index].fillBuilder(new ActionDef.Builder()).addKeyData(pressKeyData);
                // String data also becomes the popup labels, so a text key's popup shows the same
                // text.
                if (pressKeyData.data instanceof String) {
                    builder.setPopupLabels((String) pressKeyData.data);
                }
                ActionDef updated = builder.build();
                // If the builder yields null, the unmodified PRESS action stays in place rather
                // than leaving a null slot.
                if (updated != null) {
                    this.actionDefs[index] = updated;
                }
            }
        }

        /**
         * Convenience factory for getting a KeyHistory that contains a single text key.
         */
        public static KeyHistory fromText(String key) {
            // Gives the text the same key code, COMMIT intention and PRESS shape that loadHistory
            // builds for a stored String, so getText on the result returns key and the entry can
            // be cached under it.
            KeyData keyData = new KeyData(-10027, KeyData.Intention.COMMIT, key);
            ActionDef.Builder builder = new ActionDef.Builder();
            builder.setAction(Action.PRESS);
            ActionDef actionDef = builder.addKeyData(keyData).build();
            return new KeyHistory(KeyboardDef.TextToCommitParsingStyle.COMMITTED_ACTION_ONLY, keyData, actionDef);
        }

        /**
         * Applies KeyHistory-ActionDefs onto the specified SoftKeyDef builder to make a new SoftKeyDef.
         */
        public final SoftKeyDef applyActions(SoftKeyDef.SoftKeyDefBuilder softKeyDefBuilder, ActionDef.Builder actionDefBuilder,
                               int popupKeyboardDefId, int popupDefaultIndex, boolean isHistory) {
            // The SoftKeyDef builder is reset before use, so nothing from a previous key leaks in;
            // actionDefBuilder is refilled from each source action in turn and reused across
            // iterations.
            SoftKeyDef.SoftKeyDefBuilder resetBuilder = softKeyDefBuilder.reset();
            resetBuilder.withLayoutId(popupKeyboardDefId);
            for (ActionDef srcAction : actionDefs) {
                Action action = srcAction.action;
                // Entries with no action kind are skipped entirely and contribute neither a label
                // nor an action.
                if (action == null) {
                    continue;
                }
                actionDefBuilder = srcAction.fillBuilder(actionDefBuilder);
                // The first action kind sets the label, the second one the default popup index.
                switch (action.ordinal()) {
                    case 0:
                        // The label is the first key data's payload, cast to CharSequence, so a
                        // non-text payload on this action kind throws ClassCastException.
                        softKeyDefBuilder.addLabel((CharSequence) srcAction.keyDatas[0].data);
                        break;
                    case 1:
                        actionDefBuilder.defaultPopupIndex = popupDefaultIndex;
                        break;
                    default:
                        break;
                }
                ActionDef newActionDef = actionDefBuilder.build();
                // An action whose builder yields null is dropped, and the key is built from the
                // remaining actions.
                if (newActionDef != null) {
                    softKeyDefBuilder.addAction(newActionDef);
                }
            }
            return softKeyDefBuilder.buildSoftKeyDef();
        }

        /**
         * Returns the text key for this history if present, null otherwise.
         */
        public final String getText() {
            // Returns the PRESS action's first key data when it is a String; entries that have no
            // PRESS, or that carry non-String data, return null and cannot be cached by
            // loadHistory.
            ActionDef actionDef = findAction(Action.PRESS, actionDefs);
            if (actionDef == null) {
                return null;
            }
            Object keyLabel = actionDef.keyDatas[0].data;
            if (keyLabel instanceof String) {
                return (String) keyLabel;
            } else {
                return null;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the array contents, not its identity, which keeps it consistent with equals.
            return Arrays.hashCode(actionDefs);
        }

        @Override
        public boolean equals(Object other) {
            if (other == null || !(other instanceof KeyHistory)) {
                return false;
            }
            if (other == this) {
                return true;
            }
            KeyHistory otherKeyHistory = (KeyHistory) other;
            // Two entries are equal when their ActionDef arrays match element by element under
            // ActionDef.equals.
            return Arrays.equals(actionDefs, otherKeyHistory.actionDefs);
        }

        @Override
        public String toString() {
            return ToStringUtils.toStringHelper(this).add("actionDefs",
                    Arrays.toString(actionDefs)).toString();
        }

        // given array must be non-null
        private static int indexOfAction(Action action, ActionDef[] array) {
            // Linear scan that returns the first match, so a duplicate action kind later in the
            // array is never found.
            for (int i = 0; i < array.length; ++i) {
                if (array[i].action == action) {
                    return i;
                }
            }
            // Integer.MIN_VALUE marks "not found" because it can never be a valid array index.
            return Integer.MIN_VALUE;
        }

        private static ActionDef findAction(Action action, ActionDef[] array) {
            int index = indexOfAction(action, array);
            return index == Integer.MIN_VALUE ? null : array[index];
        }
    }

    /**
     * Recently used keys, keyed by their text.
     */
    public final LruCache<String, KeyHistory> historyCache;

    /** The preferences to be used for RecentKeyDataManager. */
    public final ExperimentConfig preferences;

    // Preference key under which the history is stored.
    private String prefKey;
    /**
     * saveHistory writes only while this is true and clears it after writing.
     */
    public boolean dirty;

    // all active (strong) reference keepers
    public static final HashSet<OnRecentKeyDataChangedListener> changeListeners = new HashSet<OnRecentKeyDataChangedListener>();

    /**
     * The set is static and holds strong references, so a listener stays reachable until it is
     * removed from changeListeners directly.
     */
    public static void addListener(OnRecentKeyDataChangedListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Instances are keyed by KeyboardType ordinal, with -1 standing for the null (default) type.
     */
    private static SparseArray<RecentKeyDataManager> instances =
            new SparseArray<RecentKeyDataManager>();

    /**
     * Lazily creates and caches one manager per keyboard type; every later call with the same type
     * returns the same instance, including its in-memory history.
     */
    public static RecentKeyDataManager getInstance(
            Context context, KeyboardGroupDef.KeyboardType keyboardType) {
        int keyboardTypeOrdinal = -1;
        if (keyboardType != null) {  // null is the default
            keyboardTypeOrdinal = keyboardType.ordinal();
        }
        RecentKeyDataManager instance = instances.get(keyboardTypeOrdinal);
        if (instance == null) { // Getting the first instance.
            instance = new RecentKeyDataManager(ExperimentConfig.getInstance(context), keyboardType);
            instances.put(keyboardTypeOrdinal, instance);
        }
        return instance;
    }

    /**
     * Each instance is saved before it is emptied, so dirty history is persisted; after clear, the
     * next getInstance builds a new manager that reloads from preferences.
     */
    public static void releaseAll() {
        for (int i = 0; i < instances.size(); i++) {
            RecentKeyDataManager instance = instances.valueAt(i);
            instance.saveHistory();
            instance.historyCache.evictAll();
        }
        instances.clear();
    }

    private RecentKeyDataManager(ExperimentConfig preferences, KeyboardGroupDef.KeyboardType keyboardType) {
        // The default LruCache size counts entries, so at most 68 keys are retained and the least
        // recently used one is evicted first.
        historyCache = new LruCache<String, KeyHistory>(68);
        String keyboardTypeName = (keyboardType == null) ? "default" : keyboardType.toString();
        // The null type maps to "recent_softkeys_default", so each keyboard type keeps its history
        // under its own preference key.
        this.prefKey = "recent_softkeys_" + keyboardTypeName;
        this.preferences = preferences;
        // Must run last, because loading reads prefKey and preferences, which are assigned just
        // above.
        loadHistory();
    }

    private final void loadHistory() {
        historyCache.evictAll();
        if (!this.preferences.contains(prefKey)) {
            return;
        }
        // Accepts four stored element types; anything else is skipped, as is any element whose
        // PRESS action cannot be built.
        for (Object value : StringSerializer.deserialize(preferences.getString(prefKey))) {
            KeyHistory newHistory = null;
            if (value instanceof Integer) {// code key
                // An Integer is read as a Unicode code point, so 97 becomes the one-character key
                // "a", and code points above U+FFFF become a surrogate pair.
                KeyData keyData =
                        new KeyData(-10027, KeyData.Intention.COMMIT, new StringBuilder().appendCodePoint(
                                (Integer) value).toString());
                ActionDef.Builder builder = new ActionDef.Builder();
                builder.setAction(Action.PRESS);
                ActionDef actionDef = builder.addKeyData(keyData).build();
                if (actionDef == null) {
                    continue;
                }
                newHistory =
                        new KeyHistory(KeyboardDef.TextToCommitParsingStyle.COMMITTED_ACTION_ONLY, keyData, actionDef);
            } else if (value instanceof String) {
                KeyData keyData = new KeyData(-10027, KeyData.Intention.COMMIT, value);
                ActionDef.Builder builder = new ActionDef.Builder();
                builder.setAction(Action.PRESS);
                ActionDef actionDef = builder.addKeyData(keyData).build();
                if (actionDef == null) {
                    continue;
                }
                newHistory =
                        new KeyHistory(KeyboardDef.TextToCommitParsingStyle.COMMITTED_ACTION_ONLY, keyData, actionDef);
            } else if (value instanceof KeyData) {
                KeyData keyData = (KeyData) value;
                ActionDef.Builder builder = new ActionDef.Builder();
                builder.setAction(Action.PRESS);
                ActionDef actionDef = builder.addKeyData(keyData).build();
                if (actionDef == null) {
                    continue;
                }
                newHistory =
                        new KeyHistory(KeyboardDef.TextToCommitParsingStyle.COMMITTED_ACTION_ONLY, keyData, actionDef);
            } else if (value instanceof KeyHistory) {
                newHistory = (KeyHistory) value;
            } else {
                continue;
            }

            // Entries without a text key are dropped, because the cache is keyed by that text.
            String key = newHistory.getText();
            if (key != null) {
                // Each put makes its entry the most recent one. saveHistory serializes least
                // recent first, so replaying in stored order restores the same ordering; a
                // duplicate text replaces the earlier entry and takes its later position.
                historyCache.put(key, newHistory);
            }
        }
    }

    public final void requestKeyData(RequestKeyDataCallback callback) {
        // The array is sized from the cache and then filled from a snapshot, which LruCache orders
        // from least to most recently accessed.
        KeyHistory[] snapshotValues = new KeyHistory[historyCache.size()];
        Map<String, KeyHistory> map = historyCache.snapshot();
        int i = historyCache.size();
        for (KeyHistory act : map.values()) {
            // Filling from the end reverses that order; with a snapshot of A, B, C (C newest), the
            // array becomes C, B, A.
            snapshotValues[--i] = act;
        }
        callback.onKeyDataReady(snapshotValues);
    }

    public final void saveHistory() {
        if (dirty) {
            String serialized = StringSerializer.serialize(
                    historyCache.snapshot().values().iterator());
            SharedPreferences.Editor editor;
            // Invalidating the cached value and staging the new string happen together under the
            // preferences lock, so other code synchronizing on it never sees one without the
            // other.
            synchronized (preferences) {
                preferences.invalidate(prefKey);
                editor = preferences.edit().putString(prefKey, serialized);
            }
            // The editor is committed outside the lock, and dirty is cleared only after the save
            // call returns.
            ExperimentConfig.save(editor, false);
            dirty = false;
        }
    }

}
