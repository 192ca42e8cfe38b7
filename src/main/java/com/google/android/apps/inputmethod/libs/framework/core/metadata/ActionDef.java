/*
 * Describes, immutably, what one key action does: parallel per-entry arrays of KeyData, popup
 * labels and popup icons, plus flags and layout values. Builder collects the per-entry arrays from
 * setters, XML attributes, copyFrom or merge, where an array of length one stands for every entry
 * and an empty array means the default. build() validates these arrays and the ActionDef
 * constructor expands short label and icon arrays to the entry count. compactEntries can resolve
 * string data through a LabelResolver and drop entries that fail to resolve. TemplateBuilder reads
 * the same attributes into template fields and replays them into a wrapped Builder; instances can
 * be parceled, carry a hash computed once, and can be interned.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import static unnamed.Checks.checkArgument;
import static unnamed.Checks.checkNotNull;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.core.KeyData;
import com.google.android.apps.inputmethod.libs.framework.core.KeyData.Intention;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import unnamed.ActionDefCreator;
import unnamed.ActionNodeHandler;
import unnamed.AttributeReader;
import unnamed.EmptyArrays;
import unnamed.Enums;
import unnamed.InternPool;
import unnamed.KeyCodes;
import unnamed.LabelResolver;
import unnamed.ObjectUtil;
import unnamed.Splitter;
import unnamed.ToStringHelper;

/**
 * Immutable once built: every field is final and the hash is fixed at construction, so the arrays
 * must not be changed after they are handed to the constructor.
 */
public class ActionDef implements Parcelable {
    /**
     * Android's Parcelable contract requires this static creator; the read side it feeds must
     * follow the field order of writeToParcel.
     */
    public static final Creator CREATOR = new ActionDefCreator();

    public final Action action;
    /**
     * One KeyData per entry; when built by Builder its length equals that of popupLabels and
     * popupIcons, which the constructor checks.
     */
    public final KeyData[] keyDatas;         // should be non-null
    public final String[] popupLabels;        // should be non-null
    public final int[] popupIcons;            // should be non-null
    public final boolean actionOnDown;
    public final boolean alwaysShowPopup;
    public final boolean repeatable;
    /**
     * Zero means no popup layout; merge treats zero as unset and keeps the existing layout.
     */
    public final int popupLayoutId;        // popup keyboard layout id resource
    /**
     * Zero is treated as unset by merge, which only overwrites with a nonzero level.
     */
    public final int iconBackgroundLevel;
    /**
     * Where merge inserts another definition's entries; -1 or any index outside the existing
     * entries means append at the end.
     */
    public final int mergeInsertionIndex;
    /** The popup entry chosen when the popup opens, or -1 for the popup's own choice. */
    public final int defaultPopupIndex;

    /**
     * Cached because all fields are final; filled by internalHashCode, or restored from a parcel,
     * and returned as is by hashCode.
     */
    private int hash;

    /**
     * Looks at entry 0 only: a popup exists if that entry has a label or a nonzero icon; EMPTY,
     * with empty arrays, reports false.
     */
    public boolean hasPopup() {
        return getPopupLabel(0) != null || getPopupIcon(0) != 0;
    }

    /**
     * Precondition: at least one entry; on EMPTY this throws ArrayIndexOutOfBoundsException.
     */
    public KeyData getKeyData() {
        return keyDatas[0];
    }

    /**
     * Out-of-range indices, including negative ones, give null instead of throwing.
     */
    public String getPopupLabel(int index) {
        if (0 <= index && index < popupLabels.length) {
            return popupLabels[index];
        }
        return null;
    }

    /**
     * Out-of-range indices give 0, the same value that means no icon in hasPopup.
     */
    public int getPopupIcon(int index) {
        if (0 <= index && index < popupIcons.length) {
            return popupIcons[index];
        }
        return 0;
    }

    /**
     * Where a label equals its entry's data, replaces the label reference with the data object so
     * both share one String. The replacement is equal to what it replaces, so equals and the
     * cached hash stay valid. Needs popupLabels to be at least as long as keyDatas.
     */
    private void internLabels() {
        final KeyData[] datas = keyDatas;
        final String[] labels = popupLabels;
        for (int i = 0; i < datas.length; ++i) {
            final Object data = datas[i].data;
            final String label = labels[i];
            if (data != null && data.equals(label)) {
                labels[i] = (String) data;
            }
        }
    }

    /**
     * Used only for EMPTY: no action, zero entries, and -1 for both indices.
     */
    private ActionDef() {
        action = null;
        keyDatas = EmptyArrays.ofType(KeyData.class);
        popupLabels = EmptyArrays.STRINGS;
        popupIcons = EmptyArrays.INTS;
        actionOnDown = false;
        repeatable = false;
        popupLayoutId = 0;
        alwaysShowPopup = false;
        iconBackgroundLevel = 0;
        mergeInsertionIndex = -1;
        defaultPopupIndex = -1;
        // No content-based hash here; EMPTY keeps its identity hash.
        this.hash = super.hashCode();
    }

    /**
     * Relies on Builder.build() having rejected a missing action and empty key codes, so
     * buildKeyDatas returns entryCount() entries. Labels and icons are then fitted to that count.
     * With three entries, labels ["a"] become ["a","a","a"]; ["a","b"] become ["a","b",null]; an
     * empty array gives three nulls; a longer array is cut to three. Icons behave the same way
     * with 0 in place of null.
     */
    ActionDef(Builder builder) {
        action = builder.action;
        keyDatas = builder.buildKeyDatas();

        int entries = builder.entryCount();
        // When the length already matches, the builder's array is kept by reference, so
        // internLabels below writes into that same array.
        if (builder.popupLabels.length == entries) {
            popupLabels = builder.popupLabels;
        } else {
            popupLabels = Arrays.copyOf(builder.popupLabels, entries);
            // A single value is broadcast to every entry, the same length-one rule that intAt and
            // objectAt apply in Builder.
            if (builder.popupLabels.length == 1) {
                java.util.Arrays.fill(popupLabels, builder.popupLabels[0]);
            }
        }
        entries = builder.entryCount();
        if (builder.popupIcons.length == entries) {
            popupIcons = builder.popupIcons;
        } else {
            popupIcons = Arrays.copyOf(builder.popupIcons, entries);
            if (builder.popupIcons.length == 1) {
                java.util.Arrays.fill(popupIcons, builder.popupIcons[0]);
            }
        }
        actionOnDown = builder.actionOnDown;
        repeatable = builder.repeatable;
        popupLayoutId = builder.popupLayoutId;
        alwaysShowPopup = builder.alwaysShowPopup;
        iconBackgroundLevel = builder.iconBackgroundLevel;
        mergeInsertionIndex = builder.mergeInsertionIndex;
        defaultPopupIndex = builder.defaultPopupIndex;
        // Computed before internLabels; that is harmless because internLabels swaps only equal
        // strings.
        this.hash = internalHashCode();

        // Holds for any builder state that passes build(), because the expansions above produce
        // exactly entryCount() elements.
        checkArgument(keyDatas.length == popupLabels.length);
        checkArgument(keyDatas.length == popupIcons.length);

        internLabels();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) { return true; }
        if (!(other instanceof ActionDef)) { return false; }
        final ActionDef that = (ActionDef) other;
        // Compares every field, including the arrays by content and the KeyData elements through
        // their own equals.
        return (this.actionOnDown == that.actionOnDown)
                && (this.alwaysShowPopup == that.alwaysShowPopup)
                && (this.iconBackgroundLevel == that.iconBackgroundLevel)
                && (this.mergeInsertionIndex == that.mergeInsertionIndex)
                && (this.defaultPopupIndex == that.defaultPopupIndex)
                && (this.popupLayoutId == that.popupLayoutId)
                && (this.repeatable == that.repeatable)
                && ObjectUtil.equal(this.action, that.action)
                && Arrays.equals(this.keyDatas, that.keyDatas)
                && Arrays.equals(this.popupIcons, that.popupIcons)
                && Arrays.equals(this.popupLabels, that.popupLabels);
    }

    /**
     * Call once upon construction.
     */
    private int internalHashCode() {
        // Primitives are boxed and the arrays are hashed by content, so two ActionDefs that are
        // equal under equals get the same hash.
        return Arrays.hashCode(new Object[] {
                action, actionOnDown, alwaysShowPopup, iconBackgroundLevel,
                Arrays.deepHashCode(keyDatas), mergeInsertionIndex, defaultPopupIndex,
                Arrays.hashCode(popupIcons), Arrays.deepHashCode(popupLabels),
                popupLayoutId, repeatable });
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return ToStringHelper.of(this)
            .add("action", action)
            .add("keyDatas", keyDatas)
            .add("popupLabels", popupLabels)
            .add("actionOnDown", actionOnDown)
            .add("alwaysShowPopup", alwaysShowPopup)
            .add("iconBackgroundLevel", iconBackgroundLevel)
            .add("mergeInsertionIndex", mergeInsertionIndex)
            .add("popupLayoutId", popupLayoutId)
            .add("repeatable", repeatable)
            .add("popupIcons", popupIcons)
            .toString();
    }

    /**
     * Builder that neither interns each KeyData nor interns the resulting ActionDef.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * With interned true, each KeyData is interned in buildKeyDatas and build() returns the pooled
     * ActionDef.
     */
    public static Builder newBuilder(boolean interned) {
        return new Builder(interned);
    }

    /**
     * Mutable collector. Key codes, intentions, datas, labels and icons are separate arrays, each
     * of length zero (default), one (broadcast to every entry) or at least the entry count. The
     * entry count is the larger of the datas and key code lengths; the other arrays never extend
     * it.
     */
    public static final class Builder implements IBuilderWithSplitter {
        /**
         * Static and shared by all builders; handles the child nodes of an action element in
         * parse.
         */
        private static final SimpleXmlParser.INodeHandler nodeHandler = new ActionNodeHandler();

        /**
         * Set only in the constructor, so reset keeps it.
         */
        private final boolean interned;
        /**
         * Read only by build and compactEntries; parse relies on it being set beforehand.
         */
        private boolean compact;
        private Splitter splitter;

        Action action;
        private int[] keyCodes = EmptyArrays.INTS;
        private Object[] datas = EmptyArrays.OBJECTS;
        private Intention[] intentions = EmptyArrays.ofType(Intention.class);
        String[] popupLabels = EmptyArrays.STRINGS;
        int[] popupIcons = EmptyArrays.INTS;
        boolean actionOnDown = false;
        boolean repeatable = false;
        int popupLayoutId = 0;
        boolean alwaysShowPopup = false;
        int iconBackgroundLevel = 0;
        int mergeInsertionIndex = -1;
        /**
         * Public and without a setter; parse never sets it, so it is set only directly, by
         * copyFrom, or back to -1 by reset.
         */
        public int defaultPopupIndex = -1;

        public Builder() {
            this(false);
        }

        public Builder(boolean interned) {
            this.interned = interned;
        }

        /**
         * Resets the state of the builder.
         */
        @Override
        public Builder reset() {
            action = null;
            datas = EmptyArrays.OBJECTS;
            keyCodes = EmptyArrays.INTS;
            intentions = EmptyArrays.ofType(Intention.class);
            popupIcons = EmptyArrays.INTS;
            popupLabels = EmptyArrays.STRINGS;
            actionOnDown = false;
            repeatable = false;
            compact = false;
            splitter = null;
            popupLayoutId = 0;
            alwaysShowPopup = false;
            iconBackgroundLevel = 0;
            mergeInsertionIndex = -1;
            defaultPopupIndex = -1;
            return this;
        }

        @Override
        public ActionDef build() {
            // Signals an incomplete definition by returning null instead of throwing, so callers
            // must null-check.
            if (action == null || keyCodes.length <= 0) {
                return null;
            }
            // Every entry whose key code KeyCodes.isKeyCode accepts must have data; e.g. keyCodes
            // [k] with datas [d, null] fails at entry 1 because k is broadcast to it.
            for (int i = 0, c = entryCount(); i < c; ++i) {
                int keyCode = intAt(keyCodes, i, 0);
                Object data = objectAt(datas, i, null);
                if (KeyCodes.isKeyCode(keyCode) && data == null) {
                   return null;
                }
            }

            if (compact && entryCount() == 0) {
                return null;
            }

            final ActionDef def = new ActionDef(this);
            // An interned build may return an existing equal instance rather than the new one.
            return interned ? def.intern() : def;
        }

        /**
         * For example, datas of length 3 and key codes of length 1 give 3 entries, with the key
         * code shared by all three.
         */
        int entryCount() {
            return Math.max(datas.length, keyCodes.length);
        }

        /**
         * Splits keyDatas back into the three parallel arrays. The label and icon arrays are
         * shared with actionDef, not copied. compact, splitter and interned are left as they are.
         */
        public Builder copyFrom(ActionDef actionDef) {
            action = actionDef.action;
            actionOnDown = actionDef.actionOnDown;
            repeatable = actionDef.repeatable;
            popupLayoutId = actionDef.popupLayoutId;
            alwaysShowPopup = actionDef.alwaysShowPopup;
            iconBackgroundLevel = actionDef.iconBackgroundLevel;
            mergeInsertionIndex = actionDef.mergeInsertionIndex;
            defaultPopupIndex = actionDef.defaultPopupIndex;

            final int entries = actionDef.keyDatas.length;
            keyCodes = new int[entries];
            intentions = new Intention[entries];
            datas = new Object[entries];
            for (int entry = 0; entry < entries; ++entry) {
                keyCodes[entry] = actionDef.keyDatas[entry].keyCode;
                intentions[entry] = actionDef.keyDatas[entry].intention;
                datas[entry] = actionDef.keyDatas[entry].data;
            }

            popupLabels = actionDef.popupLabels;
            popupIcons = actionDef.popupIcons;

            return this;
        }

        /**
         * By default, appends the specified {@code ActionDef}.
         *
         * @see #setMergeInsertionIndex(int)
         */
        public Builder merge(ActionDef def) {
            checkArgument(this.action == def.action, "Cannot merge ActionDefs with different actions.");
            checkNotNull(this.keyCodes);
            checkNotNull(def.keyDatas);

            if (def.actionOnDown) {
                this.actionOnDown = def.actionOnDown;
            }
            if (def.repeatable) {
                this.repeatable = def.repeatable;
            }
            if (def.popupLayoutId != 0) {
                this.popupLayoutId = def.popupLayoutId;
            }
            if (def.alwaysShowPopup) {
                this.alwaysShowPopup = def.alwaysShowPopup;
            }
            if (def.iconBackgroundLevel != 0) {
                this.iconBackgroundLevel = def.iconBackgroundLevel;
            }

            int addEntries = def.keyDatas.length;
            int existingEntries = this.entryCount();
            int totalEntries = existingEntries + addEntries;
            // Clamp: with 3 existing entries an index of -1 or 5 becomes 3, which appends; an
            // index of 1 stays 1.
            int mergeInsertionIndex = this.mergeInsertionIndex;
            mergeInsertionIndex = mergeInsertionIndex >= 0 && mergeInsertionIndex < existingEntries
                    ? mergeInsertionIndex : existingEntries;
            // Example: index 1 with 2 new entries over 3 existing gives a block at 1..2; old
            // entries 1 and 2 move to 3 and 4, for a total of 5.
            int mergeEndIndex = mergeInsertionIndex + addEntries;

            // set the key codes and increase the mergeInsertionIndex accordingly
            int[] newKeyCodes = new int[totalEntries];
            // The primary array is empty, so the inserted block is zero-filled here and
            // overwritten by the loop below; existing codes are split around it.
            this.keyCodes = mergeInts(newKeyCodes, this.keyCodes, EmptyArrays.INTS,
                    mergeInsertionIndex, mergeEndIndex, 0);
            // Moves the stored index past the inserted block so a later merge lands after it,
            // keeping merged definitions in call order: index 1 plus 2 entries becomes 3. A
            // negative index stays negative and later merges keep appending.
            if (this.mergeInsertionIndex >= 0) {
                this.mergeInsertionIndex = this.mergeInsertionIndex + addEntries;
            }

            this.intentions = (Intention[]) mergeObjects(
                    new Intention[totalEntries], this.intentions, EmptyArrays.ofType(Intention.class),
                    mergeInsertionIndex, mergeEndIndex);
            this.datas = mergeObjects(
                    new Object[totalEntries], this.datas, EmptyArrays.ofType(Object.class),
                    mergeInsertionIndex, mergeEndIndex);
            // Copies def's entries into the block, now that all three arrays have totalEntries
            // slots.
            for (int i = 0; i < addEntries; ++i) {
                this.keyCodes[mergeInsertionIndex + i] = def.keyDatas[i].keyCode;
                this.intentions[mergeInsertionIndex + i] = def.keyDatas[i].intention;
                this.datas[mergeInsertionIndex + i] = def.keyDatas[i].data;
            }

            // a single label shared by both sides is kept as it is
            final boolean labelSame =
                    ((this.popupLabels == null && def.popupLabels == null) ||
                    (this.popupLabels != null && def.popupLabels != null &&
                     this.popupLabels.length == 1 && def.popupLabels.length == 1 &&
                     Arrays.equals(this.popupLabels, def.popupLabels)));
            // Otherwise def's labels, already expanded to def's entry count, fill the block, and
            // the existing labels fill the rest. Example: existing ["x"] over 2 entries, def
            // ["y","z"] appended, gives ["x","x","y","z"].
            if (!labelSame) {
                this.popupLabels = (String[]) mergeObjects(
                        new String[totalEntries], this.popupLabels, def.popupLabels,
                        mergeInsertionIndex, mergeEndIndex);
            }

            // a single icon shared by both sides is kept as it is
            final boolean iconsSame = ((this.popupIcons == null && def.popupIcons == null) ||
                    (this.popupIcons != null && def.popupIcons != null &&
                    this.popupIcons.length == 1 && def.popupIcons.length == 1 &&
                    Arrays.equals(this.popupIcons, def.popupIcons)));
            if (!iconsSame) {
                this.popupIcons = mergeInts(new int[totalEntries], this.popupIcons, def.popupIcons,
                        mergeInsertionIndex, mergeEndIndex, 0);
            }

            return this;
        }

        /**
         * Builds dest in three regions: before primaryStart from secondary starting at 0, after
         * primaryEnd from secondary continuing at primaryStart, and the block itself from primary.
         * Slots that a source cannot supply take that source's first element, or defaultValue if
         * the source is empty. This is how a one-element existing array keeps broadcasting after a
         * merge.
         */
        private static int[] mergeInts(int[] dest, int[] secondary, int[] primary, int primaryStart,
                int primaryEnd, int defaultValue) {
            final int secondaryDefaultValue = secondary.length == 0 ? defaultValue : secondary[0];
            final int primaryDefaultValue = primary.length == 0 ? defaultValue : primary[0];
            if (primaryStart > 0) {
                copyIntRange(dest, 0, primaryStart, secondary, 0, secondaryDefaultValue);
            }
            if (primaryEnd < dest.length) {
                copyIntRange(dest, primaryEnd, dest.length - primaryEnd, secondary, primaryStart,
                        secondaryDefaultValue);
            }
            copyIntRange(dest, primaryStart, primaryEnd - primaryStart, primary, 0,
                    primaryDefaultValue);
            return dest;
        }

        /**
         * Same layout as mergeInts with null as the last default; the caller's dest array fixes
         * the runtime type, which makes the casts on the result valid.
         */
        private static Object[] mergeObjects(Object[] dest, Object[] secondary, Object[] primary,
                int primaryStart, int primaryEnd) {
            final Object secondaryDefaultValue = secondary.length == 0 ? null : secondary[0];
            final Object primaryDefaultValue = primary.length == 0 ? null : primary[0];
            if (primaryStart > 0) {
                copyObjectRange(dest, 0, primaryStart, secondary, 0, secondaryDefaultValue);
            }
            if (primaryEnd < dest.length) {
                copyObjectRange(dest, primaryEnd, dest.length - primaryEnd, secondary, primaryStart,
                        secondaryDefaultValue);
            }
            copyObjectRange(dest, primaryStart, primaryEnd - primaryStart, primary, 0,
                    primaryDefaultValue);
            return dest;
        }

        /**
         * Copies as many of length elements as the source still has from sourceStart, then fills
         * the rest with defaultValue. Example: source of length 2, sourceStart 1, length 3 copies
         * one element and fills two. A sourceStart past the end clamps to zero copied.
         */
        private static void copyIntRange(int[] dest, int destStart, int length, int[] source,
                int sourceStart, int defaultValue) {
            final int actualLength = source.length == 0 ? 0 :
                    Math.max(0, Math.min(length, source.length - sourceStart));
            if (actualLength > 0) {
                System.arraycopy(source, sourceStart, dest, destStart, actualLength);
            }
            if (actualLength < length) {
                Arrays.fill(dest, actualLength + destStart, destStart + length, defaultValue);
            }
        }

        /**
         * Object counterpart of copyIntRange with the same clamping and fill rules.
         */
        private static void copyObjectRange(Object[] dest, int destStart, int length, Object[] source,
                int sourceStart, Object defaultValue) {
            final int actualLength = source.length == 0 ? 0 :
                    Math.max(0, Math.min(length, source.length - sourceStart));
            if (actualLength > 0) {
                System.arraycopy(source, sourceStart, dest, destStart, actualLength);
            }
            if (actualLength < length) {
                Arrays.fill(dest, actualLength + destStart, destStart + length, defaultValue);
            }
        }

        /**
         * Returns an empty array whenever key codes are empty, even if datas are not. Otherwise
         * creates one KeyData per entry, applying the broadcast rule to each array.
         */
        KeyData[] buildKeyDatas() {
            if (keyCodes.length == 0) {
                return EmptyArrays.ofType(KeyData.class);
            }

            KeyData[] result = new KeyData[entryCount()];
            for (int i = 0; i < result.length; ++i) {
                int keyCode = intAt(keyCodes, i, 0);
                Object data = objectAt(datas, i, null);
                Intention intention = (Intention) objectAt(intentions, i, null);

                KeyData keyData = new KeyData(keyCode, intention, data);
                result[i] = interned ? keyData.intern() : keyData;
            }
            return result;
        }

        /**
         * Empty arrays give the default, a one-element array answers every index, and longer
         * arrays are indexed directly. Example: [5] at index 2 gives 5; an index past the end of a
         * longer array throws.
         */
        private static int intAt(int[] array, int index, int defaultValue) {
            if (array.length == 0) {
                return defaultValue;
            }
            if (array.length == 1) {
                index = 0;
            }
            return array[index];
        }

        /**
         * Object version of intAt with the same rules.
         */
        private static Object objectAt(Object[] array, int index, Object defaultValue) {
            if (array.length == 0) {
                return defaultValue;
            }
            if (array.length == 1) {
                index = 0;
            }
            return array[index];
        }

        /**
         * Despite the name, replaces every existing entry with this single one through setEntries.
         */
        public Builder addKeyData(KeyData keyData) {
            return addEntry(keyData.keyCode, keyData.intention, keyData.data);
        }

        /**
         * Also replaces the current entries rather than appending; labels and icons are left
         * alone.
         */
        public Builder addKeyDatas(KeyData... keyDatas) {
            int[] keyCodes = new int[keyDatas.length];
            Intention[] intentions = new Intention[keyDatas.length];
            Object[] datas = new Object[keyDatas.length];
            for (int i = 0; i < keyDatas.length; ++i) {
                KeyData keyData = keyDatas[i];
                keyCodes[i] = keyData.keyCode;
                intentions[i] = keyData.intention;
                datas[i] = keyData.data;
            }
            return setEntries(keyCodes, intentions, datas);
        }

        /**
         * Sets a single entry with the specified key code, intention and data.
         */
        public Builder addEntry(int keyCode, Intention intention, Object data) {
            return setEntries(
                    new int[]{keyCode}, new Intention[]{intention}, new Object[]{data});
        }

        /**
         * Rejects null arrays. The single-array setters below store whatever they are given, by
         * reference.
         */
        public Builder setEntries(int[] keyCodes, Intention[] intentions, Object[] datas) {
            this.keyCodes = checkNotNull(keyCodes);
            this.intentions = checkNotNull(intentions);
            this.datas = checkNotNull(datas);
            return this;
        }

        public Builder setAction(Action action) {
            this.action = action;
            return this;
        }

        public Builder setKeyCodes(int... keyCodes) {
            this.keyCodes = keyCodes;
            return this;
        }

        public Builder setIntentions(Intention... intentions) {
            this.intentions = intentions;
            return this;
        }

        public Builder setDatas(Object... datas) {
            this.datas = datas;
            return this;
        }

        public Builder setPopupLabels(String... popupLabels) {
            this.popupLabels = popupLabels;
            return this;
        }

        public Builder setPopupIcons(int... popupIcons) {
            this.popupIcons = popupIcons;
            return this;
        }

        public Builder setActionOnDown(boolean actionOnDown) {
            this.actionOnDown = actionOnDown;
            return this;
        }

        public Builder setRepeatable(boolean repeatable) {
            this.repeatable = repeatable;
            return this;
        }

        /**
         * Zero means no layout; merge keeps an existing layout when the merged definition has
         * zero.
         */
        public Builder setPopupLayout(int popupLayoutId) {
            this.popupLayoutId = popupLayoutId;
            return this;
        }

        public Builder setAlwaysShowPopup(boolean alwaysShowPopup) {
            this.alwaysShowPopup = alwaysShowPopup;
            return this;
        }

        public Builder setIconBackgroundLevel(int iconBackgroundLevel) {
            this.iconBackgroundLevel = iconBackgroundLevel;
            return this;
        }

        /**
         * Sets the merging insertion index of the action being built.
         * This index will be used when this action is being merged with
         * another action.
         */
        public Builder setMergeInsertionIndex(int mergeInsertionIndex) {
            this.mergeInsertionIndex = mergeInsertionIndex;
            return this;
        }

        /**
         * Has effect only through compactEntries and build, so it must be set before parse or
         * compactEntries runs.
         */
        public Builder setCompact(boolean compact) {
            this.compact = compact;
            return this;
        }

        @Override
        public Builder setSplitter(Splitter splitter) {
            this.splitter = splitter;
            return this;
        }

        @Override
        public Builder parse(SimpleXmlParser parser) {
            try {
                // Note: this method will throw a XmlPullParserException if it reaches a malformed
                // state.
                AttributeReader.expectElement(parser, "action");

                AttributeSet attributes = parser.getAttributes();
                for (int i = 0, count = attributes.getAttributeCount(); i < count; ++i) {
                    String attribute = attributes.getAttributeName(i);
                    if ("type".equals(attribute)) {
                        String type = attributes.getAttributeValue(i);
                        action = Enums.parse(type, Action.class);
                    } else if ("data".equals(attribute)) {
                        datas = AttributeReader.readValues(
                                parser.getContext(), attributes, i, splitter);
                        // readValues feeds the String[] popupLabels field below as well, which
                        // makes this cast valid.
                        AttributeReader.checkValues((String[]) datas);
                    } else if ("keycode".equals(attribute)) {
                        keyCodes = AttributeReader.readKeyCodes(
                                parser.getContext(), attributes, i, splitter);
                    } else if ("intention".equals(attribute)) {
                        intentions = AttributeReader.parseObjects(
                                AttributeReader.readString(parser.getContext(), attributes, i),
                                splitter, Intention.class);
                    } else if ("popup_label".equals(attribute)) {
                        popupLabels = AttributeReader.readValues(
                                parser.getContext(), attributes, i, splitter);
                        AttributeReader.checkValues(popupLabels);
                    } else if ("popup_icon".equals(attribute)) {
                        popupIcons = AttributeReader.readIcons(
                                parser.getContext(), attributes, i, splitter);
                    } else if ("action_on_down".equals(attribute)) {
                        actionOnDown = attributes.getAttributeBooleanValue(i, actionOnDown);
                    } else if ("repeatable".equals(attribute)) {
                        repeatable = attributes.getAttributeBooleanValue(i, false);
                    } else if ("popup_layout".equals(attribute)) {
                        popupLayoutId = attributes.getAttributeResourceValue(i, 0);
                    } else if ("always_show_popup".equals(attribute)) {
                        alwaysShowPopup = attributes.getAttributeBooleanValue(i, alwaysShowPopup);
                    } else if ("icon_background_level".equals(attribute)) {
                        iconBackgroundLevel = attributes.getAttributeIntValue(i, iconBackgroundLevel);
                    } else if ("merge_insertion_index".equals(attribute)) {
                        mergeInsertionIndex = attributes.getAttributeIntValue(i, mergeInsertionIndex);
                    } else {
                        // A strict schema: an unknown attribute name stops the parse with a parser
                        // error.
                        throw parser.error("Unexpected attribute: " + attribute);
                    }
                }

                // Parse the child nodes.
                parser.parseNode(nodeHandler);

                compactEntries();
                return this;
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * When compact is set, walks every entry and resolves string data through the
         * LabelResolver if the key code is positive or accepted by KeyCodes.isKeyCode. An entry
         * whose data resolves to null is dropped. Entries that start with null data are kept. All
         * five arrays are rebuilt at full length, so broadcasting no longer applies. Example:
         * three entries where the second fails to resolve leave two.
         */
        public Builder compactEntries() {
            if (compact) {
                final Object[] recordedDatas = new Object[entryCount()];
                final int[] recordedKeyCodes = new int[recordedDatas.length];
                final Intention[] recordedIntentions = new Intention[recordedDatas.length];
                final int[] recordedPopupIcons = new int[recordedDatas.length];
                final String[] recordedPopupLabels = new String[recordedDatas.length];
                final LabelResolver lookup = getLookup();

                int recordedIndex = 0;
                for (int i = 0; i < recordedDatas.length; ++i) {
                    Object data = objectAt(datas, i, null);
                    int keyCode = intAt(keyCodes, i, 0);
                    if (data != null) {
                        if (data instanceof String &&
                                (keyCode > 0 || KeyCodes.isKeyCode(keyCode))) {
                            // Key codes at or below zero that KeyCodes.isKeyCode rejects keep
                            // their string data unresolved.
                            data = lookup.resolve((String) data);
                        }

                        if (data == null) {
                            continue;
                        }
                        recordedDatas[recordedIndex] = data;
                    }

                    recordedKeyCodes[recordedIndex] = keyCode;
                    recordedIntentions[recordedIndex] = (Intention) objectAt(intentions, i, null);
                    // Icons and labels are read at the source index i but written at
                    // recordedIndex, so they stay with their entry after earlier ones are dropped.
                    recordedPopupIcons[recordedIndex] = intAt(popupIcons, i, 0);

                    final String popupLabel = (String) objectAt(popupLabels, i, null);
                    if (popupLabel != null) {
                        String resolved = lookup.resolve(popupLabel);
                        // A label that does not resolve falls back to the entry's data when that
                        // data is a String; otherwise it stays null.
                        if (resolved == null && recordedDatas[recordedIndex] instanceof String) {
                            resolved = (String) recordedDatas[recordedIndex];
                        }
                        recordedPopupLabels[recordedIndex] = resolved;
                    }

                    ++recordedIndex;
                }

                // Trims the recorded arrays to the surviving count only when something was
                // dropped; otherwise they are used at their allocated size.
                if (recordedDatas.length != recordedIndex) {
                    datas = Arrays.copyOf(recordedDatas, recordedIndex);
                    keyCodes = Arrays.copyOf(recordedKeyCodes, recordedIndex);
                    intentions = Arrays.copyOf(recordedIntentions, recordedIndex);
                    popupIcons = Arrays.copyOf(recordedPopupIcons, recordedIndex);
                    popupLabels = Arrays.copyOf(recordedPopupLabels, recordedIndex);
                } else {
                    datas = recordedDatas;
                    keyCodes = recordedKeyCodes;
                    intentions = recordedIntentions;
                    popupIcons = recordedPopupIcons;
                    popupLabels = recordedPopupLabels;
                }
            }
            return this;
        }

        /**
         * Fetches the resolver through LabelResolver.get() on every call; compactEntries calls it
         * once per pass.
         */
        public LabelResolver getLookup() {
            return LabelResolver.get();
        }

    }

    /**
     * Resets builder, loads this definition into it and returns it for further changes; the
     * entries are split back through addKeyDatas, and the label and icon arrays are passed by
     * reference.
     */
    public Builder fillBuilder(Builder builder) {
        return builder.reset()
                .setAction(action)
                .addKeyDatas(keyDatas)
                .setActionOnDown(actionOnDown)
                .setRepeatable(repeatable)
                .setAlwaysShowPopup(alwaysShowPopup)
                .setPopupLayout(popupLayoutId)
                .setPopupLabels(popupLabels)
                .setPopupIcons(popupIcons)
                .setIconBackgroundLevel(iconBackgroundLevel)
                .setMergeInsertionIndex(mergeInsertionIndex);
    }

    /**
     * Zero entries and no action; hasPopup is false and getKeyData throws on it.
     */
    public static final ActionDef EMPTY = new ActionDef();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the ActionDef(Parcel) constructor field for field; the entry
        // count is written first and is -1 when keyDatas is null.
        ParcelUtil.writeEnum(dest, action);

        if (keyDatas == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(keyDatas.length);
            for (KeyData keyData : keyDatas) {
                keyData.writeToParcel(dest, flags);
            }
        }

        ParcelUtil.writeBoolean(dest, actionOnDown);
        ParcelUtil.writeBoolean(dest, repeatable);
        ParcelUtil.writeBoolean(dest, alwaysShowPopup);

        dest.writeInt(popupLayoutId);
        dest.writeStringArray(popupLabels);
        dest.writeIntArray(popupIcons);
        dest.writeInt(iconBackgroundLevel);
        dest.writeInt(mergeInsertionIndex);
        dest.writeInt(defaultPopupIndex);

        // Writes the cached hash so the reading side restores it instead of recomputing it.
        dest.writeInt(hash);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, including the cached hash at the end.
     */
    public ActionDef(Parcel in) {
        action = (Action) ParcelUtil.readEnum(in, Action.values());

        keyDatas = (KeyData[]) ParcelUtil.readParcelableArray(in, KeyData.CREATOR);
        actionOnDown = ParcelUtil.readBoolean(in);
        repeatable = ParcelUtil.readBoolean(in);
        alwaysShowPopup = ParcelUtil.readBoolean(in);

        popupLayoutId = in.readInt();
        popupLabels = in.createStringArray();
        popupIcons = in.createIntArray();
        iconBackgroundLevel = in.readInt();
        mergeInsertionIndex = in.readInt();
        defaultPopupIndex = in.readInt();

        hash = in.readInt();

        // Restores the sharing of label and data strings that construction set up.
        internLabels();
    }

    /**
     * Returns the pool's instance equal to this one, found through equals and the cached hash.
     */
    public ActionDef intern() {
        return InternPool.of(ActionDef.class).intern(this);
    }

    /**
     * Collects attribute values into template fields through handleAttribute, without building
     * anything at parse time. build() replays those values into the wrapped Builder. Only
     * parseTemplate reads XML; parse always throws. There is no template field for
     * defaultPopupIndex, so it stays at reset's -1.
     */
    public static final class TemplateBuilder extends AbstractTemplateBuilder implements
            IBuilderWithSplitter {

        private final boolean interned;
        /**
         * Reused across builds; each build resets it first, so no state leaks between builds.
         */
        private final Builder builder;
        /**
         * Passed to the wrapped builder on each build; reset does not clear it.
         */
        private boolean compact;
        private Splitter splitter;

        private final EnumField action = new EnumField(Action.class);
        private final IntArrayField keyCodes = new IntArrayField(EmptyArrays.INTS);
        private final ObjectArrayField intentions = new ObjectArrayField(Intention.class);
        private final StringArrayField datas = new StringArrayField(EmptyArrays.STRINGS);
        private final StringArrayField popupLabels = new StringArrayField(EmptyArrays.STRINGS);
        private final ResourceArrayField popupIcons = new ResourceArrayField(EmptyArrays.INTS);
        private final BooleanField actionOnDown = new BooleanField(false);
        private final BooleanField repeatable = new BooleanField(false);
        private final BooleanField alwaysShowPopup = new BooleanField(false);
        private final ResourceField popupLayoutId = new ResourceField(0);
        private final IntField iconBackgroundLevel = new IntField(0);
        private final IntField mergeInsertionIndex = new IntField(-1);

        /**
         * Lets a caller supply the Builder to reuse.
         */
        TemplateBuilder(boolean interned, Builder builder) {
            this.interned = interned;
            this.builder = builder;
        }

        public TemplateBuilder() {
            this(false);
        }

        public TemplateBuilder(boolean interned) {
            this(interned, new Builder(interned));
        }

        /**
         * Clears the wrapped builder, the template fields and the splitter.
         */
        @Override
        public TemplateBuilder reset() {
            builder.reset();
            resetTemplateBuilder();

            splitter = null;
            return this;
        }

        @Override
        public ActionDef build() {
            // Starts from defaults, then copies every template value over, so each build is
            // independent of the previous one.
            builder.reset();
            builder.setAction((Action) action.get());
            // The data template holds a String[], which this widening cast passes as Object[].
            builder.setDatas((Object[]) datas.get());
            builder.setKeyCodes((int[]) keyCodes.get());
            builder.setIntentions((Intention[]) intentions.get());
            builder.setPopupLabels((String[]) popupLabels.get());
            builder.setPopupIcons((int[]) popupIcons.get());
            builder.setActionOnDown((Boolean) actionOnDown.get());
            builder.setRepeatable((Boolean) repeatable.get());
            builder.setPopupLayout((Integer) popupLayoutId.get());
            builder.setAlwaysShowPopup((Boolean) alwaysShowPopup.get());
            builder.setIconBackgroundLevel((Integer) iconBackgroundLevel.get());
            builder.setMergeInsertionIndex((Integer) mergeInsertionIndex.get());
            builder.setCompact(compact);
            // Resolves and drops entries before build so build's validation sees the compacted
            // arrays; without compact this does nothing.
            builder.compactEntries();

            // May be null when build rejects the values, which the check below handles.
            final ActionDef actionDef = builder.build();
            if (actionDef != null && interned) {
                return actionDef.intern();
            }
            return actionDef;
        }

        /**
         * Accepts the same attribute names as Builder.parse but only stores them. Single-valued
         * attributes get a null splitter, while list attributes use the configured one. Child
         * nodes are not read here.
         */
        public void parseAttributes(SimpleXmlParser parser) throws XmlPullParserException {
            AttributeReader.expectElement(parser, "action");

            AttributeSet attributes = parser.getAttributes();
            Context context = parser.getContext();
            for (int i = 0, count = attributes.getAttributeCount(); i < count; ++i) {
                String attribute = attributes.getAttributeName(i);
                if ("type".equals(attribute)) {
                    handleAttribute(context, attributes, i, action, null);
                } else if ("data".equals(attribute)) {
                    handleAttribute(context, attributes, i, datas, splitter);
                } else if ("keycode".equals(attribute)) {
                    handleAttribute(context, attributes, i, keyCodes, splitter);
                } else if ("intention".equals(attribute)) {
                    handleAttribute(context, attributes, i, intentions, splitter);
                } else if ("popup_label".equals(attribute)) {
                    handleAttribute(context, attributes, i, popupLabels, splitter);
                } else if ("popup_icon".equals(attribute)) {
                    handleAttribute(context, attributes, i, popupIcons, splitter);
                } else if ("action_on_down".equals(attribute)) {
                    handleAttribute(context, attributes, i, actionOnDown, null);
                } else if ("repeatable".equals(attribute)) {
                    handleAttribute(context, attributes, i, repeatable, null);
                } else if ("popup_layout".equals(attribute)) {
                    handleAttribute(context, attributes, i, popupLayoutId, null);
                } else if ("always_show_popup".equals(attribute)) {
                    handleAttribute(context, attributes, i, alwaysShowPopup, null);
                } else if ("icon_background_level".equals(attribute)) {
                    handleAttribute(context, attributes, i, iconBackgroundLevel, null);
                } else if ("merge_insertion_index".equals(attribute)) {
                    handleAttribute(context, attributes, i, mergeInsertionIndex, null);
                } else {
                    // Unknown attributes fail, just as in Builder.parse.
                    throw parser.error("Unexpected attribute: " + attribute);
                }
            }
        }

        @Override
        public void parseTemplate(SimpleXmlParser parser) throws XmlPullParserException {
            parseAttributes(parser);
        }

        @Override
        public TemplateBuilder setSplitter(Splitter splitter) {
            this.splitter = splitter;
            return this;
        }

        @Override
        public IBuilder parse(SimpleXmlParser parser) {
            return rejectParse();
        }

        public TemplateBuilder setCompact(boolean compact) {
            this.compact = compact;
            return this;
        }

        /**
         * Declared to return TemplateBuilder so parse can return its result, though it always
         * throws.
         */
        public TemplateBuilder rejectParse() {
            throw new UnsupportedOperationException(
                    "parse of ActionDef.TemplateBuilder is supposed not to be called.");
        }

    }

}
