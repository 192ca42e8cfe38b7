/*
 * Describes a keyboard built from XML. A Builder gathers the keyboard node's attributes and keeps
 * one KeyboardViewDef.Builder per distinct view type and id, merging repeated views across
 * resources. build then turns each view builder into a final KeyboardViewDef. setIds must run
 * before parseKeyboardView, because the state filter is copied into a view's key mapping builder
 * only when that view is first created. For parceling, writeToParcel writes the soft keys of all
 * views once and each view's mapping as indexes into that table, and the Parcel constructor reads
 * everything back in the same order.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.LanguageStateUtils;

/**
 * Definition of a keyboard: the class that drives it, the states it keeps, how it records key
 * history, and its views. Parcelable so that a loaded definition can be cached on disk.
 */
public final class KeyboardDef implements Parcelable {

  /**
   * Whether and how the keyboard records the keys it sends for the recent-keys keyboard: not at
   * all, the PRESS action only, or every action of the key.
   */
  public enum TextToCommitParsingStyle {
    NONE,
    COMMITTED_ACTION_ONLY,
    ALL_ACTIONS,
  }

  public final String keyboardClassName;
  /** Resource whose name identifies the keyboard, e.g. for its persistent state. */
  public final int name;
  public final KeyboardGroupDef.KeyboardType type;
  /**
   * The type's ordinal, or 0 when no type was given, so 0 can't distinguish a missing type from
   * the first KeyboardType constant; it is recomputed on unparceling rather than written.
   */
  public final int typeId;
  /**
   * The bitwise OR of the comma-separated states in ime_state_flags; 0 when that attribute is
   * absent.
   */
  public final long imeStateFlags;
  public final long persistentStateMask;
  public final String persistentStateKey;
  public final long retainedStateMask;
  public final TextToCommitParsingStyle historyType;
  /** Layout of the popup a key shows when its action names none, or 0. */
  public final int popupLayoutId;
  /**
   * Ordered by the first appearance of each distinct (type, id) pair across all parsed resources.
   */
  public final KeyboardViewDef[] viewDefs;

  KeyboardDef(Builder builder) {
    keyboardClassName = builder.keyboardClassName;
    name = builder.name;
    type = builder.type;
    typeId = builder.type == null ? 0 : builder.type.ordinal();
    imeStateFlags = builder.imeStateFlags;
    persistentStateMask = builder.persistentStateMask;
    persistentStateKey = builder.persistentStateKey;
    retainedStateMask = builder.retainedStateMask;
    historyType = builder.historyType;
    popupLayoutId = builder.popupLayoutId;
    viewDefs = new KeyboardViewDef[builder.viewBuilders.size()];
    for (int i = 0; i < viewDefs.length; i++) {
      viewDefs[i] = builder.viewBuilders.get(i).build();
    }
  }

  /**
   * Returns the view of the given type (any type when null) with the given id, or null.
   */
  public KeyboardViewDef getKeyboardViewDef(KeyboardViewDef.Type type, int id) {
    // A linear scan that returns the first match; with a null type, views of different types that
    // share an id yield whichever comes first.
    for (KeyboardViewDef viewDef : viewDefs) {
      if ((type == null || viewDef.type == type) && viewDef.id == id) {
        return viewDef;
      }
    }
    return null;
  }

  public static Builder newBuilder() {
    // Not interned by default; the flag reaches every view's key mapping builder.
    return new Builder(false);
  }

  public static Builder newBuilder(boolean interned) {
    return new Builder(interned);
  }

  /**
   * Collects a keyboard definition from one or more keyboard XML resources; each resource adds to
   * what the earlier ones gave.
   */
  public static final class Builder {
    final boolean interned;
    String keyboardClassName;
    int name;
    KeyboardGroupDef.KeyboardType type;
    long imeStateFlags;
    long persistentStateMask;
    String persistentStateKey;
    long retainedStateMask;
    /**
     * NONE unless a history_type attribute names another style.
     */
    TextToCommitParsingStyle historyType = TextToCommitParsingStyle.NONE;
    int popupLayoutId;
    final List<KeyboardViewDef.Builder> viewBuilders = new ArrayList<>();
    /**
     * Copied into the key mapping builder of each newly created view; both stay 0 until setIds
     * runs.
     */
    private long stateValue;
    private long stateMask;

    Builder(boolean interned) {
      this.interned = interned;
    }

    /**
     * Sets the keyboard state filter: key mappings whose states disagree with {@code stateValue}
     * on the bits of {@code stateMask} are dropped while parsing.
     */
    public Builder setIds(long stateValue, long stateMask) {
      this.stateValue = stateValue;
      this.stateMask = stateMask;
      return this;
    }

    /** Reads the attributes of a {@code <keyboard>} node. */
    public Builder parseKeyboard(SimpleXmlParser parser) throws XmlPullParserException {
      AttributeSet attrs = parser.getAttributeSet();
      // Fields persist across calls, so a later resource overwrites only the attributes it
      // repeats; an unlisted attribute throws.
      for (int i = 0; i < attrs.getAttributeCount(); i++) {
        String attr = attrs.getAttributeName(i);
        String value = attrs.getAttributeValue(i);
        if ("class".equals(attr)) {
          keyboardClassName = value;
        } else if ("name".equals(attr)) {
          name = attrs.getAttributeResourceValue(i, 0);
        } else if ("type".equals(attr)) {
          // Uppercased with Locale.US; an unknown name makes valueOf throw
          // IllegalArgumentException.
          type = KeyboardGroupDef.KeyboardType.valueOf(value.toUpperCase(Locale.US));
        } else if ("history_type".equals(attr)) {
          historyType = TextToCommitParsingStyle.valueOf(value.toUpperCase(Locale.US));
        } else if ("ime_state_flags".equals(attr)) {
          imeStateFlags = parseStates(value);
        } else if ("persistent_state_mask".equals(attr)) {
          persistentStateMask = parseStates(value);
        } else if ("persistent_state_key".equals(attr)) {
          persistentStateKey = value;
        } else if ("popup_layout".equals(attr)) {
          popupLayoutId = attrs.getAttributeResourceValue(i, 0);
        } else if ("retained_state_mask".equals(attr)) {
          retainedStateMask = parseStates(value);
        } else {
          throw parser.createException("Unexpected attribute: " + attr);
        }
      }
      return this;
    }

    /** Reads a {@code <keyboard_view>} node and its key mappings. */
    public Builder parseKeyboardView(SimpleXmlParser parser) throws XmlPullParserException {
      // The attributes are first read into a fresh builder; a view with no id attribute gets
      // R.id.default_keyboard_view.
      KeyboardViewDef.Builder parsed =
          KeyboardViewDef.Builder.readAttributes(parser, R.id.default_keyboard_view, interned);
      KeyboardViewDef.Builder viewBuilder = null;
      // A view already seen with the same type and id takes the new attributes, and it then
      // receives this node's key mappings below.
      for (KeyboardViewDef.Builder existing : viewBuilders) {
        if (existing.type == parsed.type && existing.id == parsed.id) {
          viewBuilder = existing;
          viewBuilder.mergeAttributes(parsed);
        }
      }
      // Only a new view takes the current state filter; a merged view keeps the filter it got when
      // it was first added.
      if (viewBuilder == null) {
        viewBuilder = parsed;
        viewBuilder.keyMappingBuilder.stateValue = stateValue;
        viewBuilder.keyMappingBuilder.stateMask = stateMask;
        viewBuilders.add(viewBuilder);
      }
      // Children go to the existing or the new builder, so mappings from several resources
      // accumulate in one view.
      parser.parseNodes(viewBuilder);
      return this;
    }

    /**
     * ORs the parsed bits of each comma-separated name after trimming it, e.g. "a, b" gives
     * parseState("a") | parseState("b").
     */
    private static long parseStates(String value) {
      long states = 0;
      for (String state : value.split(",")) {
        states |= LanguageStateUtils.parseState(state.trim());
      }
      return states;
    }

    public KeyboardDef build() {
      return new KeyboardDef(this);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the soft keys of all views once, as a table, then each view with its key mapping
   * referring to that table.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order of writes must match the Parcel constructor's reads exactly: the fields, the soft
    // key table, the view count, then each view.
    out.writeString(keyboardClassName);
    out.writeInt(name);
    ParcelUtil.writeEnum(out, type);
    out.writeLong(imeStateFlags);
    out.writeLong(persistentStateMask);
    out.writeString(persistentStateKey);
    out.writeLong(retainedStateMask);
    ParcelUtil.writeEnum(out, historyType);
    out.writeInt(popupLayoutId);
    // Each view's mapping adds its soft keys to this one shared list and returns a map from key to
    // index, which that view's writer uses below.
    List<SoftKeyDef> softKeys = new ArrayList<>();
    List<Map<SoftKeyDef, Integer>> indexes = new ArrayList<>();
    for (KeyboardViewDef viewDef : viewDefs) {
      indexes.add(viewDef.keyMapping.collectKeyDefs(softKeys));
    }
    // The table is written before any view, because reading needs it first to build the
    // KeyMappingCreator that resolves each view's indexes.
    ParcelUtil.writeParcelableArray(
        out, softKeys.toArray(new SoftKeyDef[softKeys.size()]), flags, null);
    out.writeInt(viewDefs.length);
    for (int i = 0; i < viewDefs.length; i++) {
      // Each view gets a writer built on its own index map, taken in the same order the maps were
      // collected.
      viewDefs[i].writeToParcel(out, new KeyMappingDef.KeyMappingWriter(indexes.get(i)), flags);
    }
  }

  private KeyboardDef(Parcel in) {
    keyboardClassName = in.readString();
    name = in.readInt();
    type = (KeyboardGroupDef.KeyboardType) ParcelUtil.readEnum(
        in, KeyboardGroupDef.KeyboardType.values());
    // typeId is not in the parcel; it is derived from the enum the same way the builder
    // constructor does it.
    typeId = type == null ? 0 : type.ordinal();
    imeStateFlags = in.readLong();
    persistentStateMask = in.readLong();
    persistentStateKey = in.readString();
    retainedStateMask = in.readLong();
    historyType = (TextToCommitParsingStyle) ParcelUtil.readEnum(
        in, TextToCommitParsingStyle.values());
    popupLayoutId = in.readInt();
    // The same array resolves the key mappings of every view read below.
    SoftKeyDef[] softKeys = (SoftKeyDef[]) ParcelUtil.readParcelableArray(in, SoftKeyDef.CREATOR);
    KeyMappingDef.KeyMappingCreator keyMappingCreator =
        new KeyMappingDef.KeyMappingCreator(softKeys);
    viewDefs = new KeyboardViewDef[in.readInt()];
    for (int i = 0; i < viewDefs.length; i++) {
      viewDefs[i] = new KeyboardViewDef(in, keyMappingCreator);
    }
  }

  /**
   * Unparceling delegates to the private constructor, which reads the layout writeToParcel
   * produced.
   */
  public static final Parcelable.Creator<KeyboardDef> CREATOR =
      new Parcelable.Creator<KeyboardDef>() {
        @Override
        public KeyboardDef createFromParcel(Parcel in) {
          return new KeyboardDef(in);
        }

        @Override
        public KeyboardDef[] newArray(int size) {
          return new KeyboardDef[size];
        }
      };
}
