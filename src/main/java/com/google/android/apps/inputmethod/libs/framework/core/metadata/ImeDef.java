/*
 * Holds an IME definition read from an <ime> XML node. Builder.parse reads the node's attributes
 * into public fields, then hands each child to handleNode. handleNode fills the keyboard group
 * builder, the processor list, the per-message processor orders and the config builder. The ImeDef
 * constructor then copies the builder into final fields, filling in the caller's language and
 * region and deriving the keyboard scale. The Builder can be reused: the constructor resets it,
 * but parse does not. A second node therefore needs an explicit reset first, or the processors and
 * orders of the previous node are kept.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.ime.ProcessMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

import unnamed.AttributeReader;
import unnamed.ExtraValuesBuilder;
import unnamed.ExtraValuesFactory;
import unnamed.KeyboardGroupBuilder;

/**
 * The definition of an IME, parsed from an {@code <ime>} node of the IME list: the IME class, its
 * language, its keyboards, its processors and the flags the framework reads.
 */
public final class ImeDef {

  /** The kind of keyboard an IME is made for. */
  public enum PrimeKeyboardType {
    SOFT, HARD_QWERTY, HARD_12KEYS
  }

  /** A processor of a processor-based IME: a numeric id and the class to create. */
  public static final class ProcessorDef {
    /**
     * This is the id that process_order lists refer to; it is read from the id attribute and is 0
     * when that attribute is absent.
     */
    public final int id;
    public final String className;

    ProcessorDef(int id, String className) {
      this.id = id;
      this.className = className;
    }
  }

  /** The processors of the IME, in the order of the definition. */
  public static final class ProcessorDefs {
    /**
     * Holds the given array as is; ImeDef passes a fresh array built from its builder's list.
     */
    public final ProcessorDef[] processors;

    ProcessorDefs(ProcessorDef[] processors) {
      this.processors = processors;
    }
  }

  /** For each message type (by ordinal), the ids of the processors it goes to, in order. */
  public static final class ProcessOrders {
    /**
     * Keys are ProcessMessage.MessageType ordinals, and values list processor ids in the order the
     * node gives them, e.g. processors="1,2" for HANDLE_EVENT maps that type's ordinal to {1, 2}.
     */
    public final SparseArray<int[]> orders;

    ProcessOrders(SparseArray<int[]> orders) {
      this.orders = orders;
    }
  }

  /** Keyboard settings of the IME; the scale is the keyboard group's. */
  public static final class KeyboardConfig {
    /**
     * 1 when the IME has no keyboard group.
     */
    public final float keyboardScale;

    KeyboardConfig(float keyboardScale) {
      this.keyboardScale = keyboardScale;
    }
  }

  public final String id;
  /** The same as {@link #id}. */
  public final String imeId;
  public final String className;
  public final String language;
  /** The language, with the region when one is given. */
  public final String languageTag;
  /**
   * A resource id from language_res_id; 0 when the attribute is unset or is not a resource
   * reference.
   */
  public final int languageResId;
  public final String displayName;
  public final int toastResId;
  public final int statusIcon;
  public final String subtypeId;
  public final PrimeKeyboardType primeKeyboardType;
  public final String keyEventInterpreterClassName;
  public final boolean inlineComposing;
  public final boolean logWordOnInput;
  public final boolean supportsAutoCapital;
  public final boolean supportsCompletions;
  public final boolean supportsOneHanded;
  public final boolean enabled;
  /**
   * Read as a plain int from unprocessed_meta_states; 0 unless set.
   */
  public final int unprocessedMetaStates;
  /** {@code null} when the node has no keyboard group. */
  public final KeyboardGroupDef keyboardGroupDef;
  public final KeyboardConfig keyboardConfig;
  public final ProcessorDefs processorDefs;
  public final ProcessOrders processOrders;
  /**
   * Created from the builder's extra_values config when the definition is constructed.
   */
  public final ExtraValuesFactory config;

  /**
   * @param language the language of an IME whose node names none
   * @param region the region added to the language tag, or {@code null}
   */
  public ImeDef(Builder builder, String language, String region) {
    this.id = builder.id;
    this.imeId = builder.id;
    this.className = builder.className;
    // A language attribute on the node wins, and the argument is used only when the node names
    // none.
    this.language = builder.language != null ? builder.language : language;
    // Joins with a hyphen, e.g. "en" and "US" give "en-US"; a null or empty region leaves the tag
    // as the bare language.
    this.languageTag = TextUtils.isEmpty(region) ? this.language : this.language + "-" + region;
    this.languageResId = builder.languageResId;
    this.displayName = builder.displayName;
    this.toastResId = builder.toastResId;
    this.statusIcon = builder.statusIcon;
    this.subtypeId = builder.subtypeId;
    this.primeKeyboardType = builder.primeKeyboardType;
    this.keyEventInterpreterClassName = builder.keyEventInterpreterClassName;
    this.inlineComposing = builder.inlineComposing;
    this.logWordOnInput = builder.logWordOnInput;
    this.supportsAutoCapital = builder.supportsAutoCapital;
    this.supportsCompletions = builder.supportsCompletions;
    this.supportsOneHanded = builder.supportsOneHanded;
    this.enabled = builder.enabled;
    this.unprocessedMetaStates = builder.unprocessedMetaStates;
    // Built only when a <keyboard_group> child was seen, because keyboardGroupBuilder always
    // exists but otherwise holds only reset defaults.
    this.keyboardGroupDef = builder.hasKeyboardGroup
        ? new KeyboardGroupDef(builder.keyboardGroupBuilder) : null;
    this.keyboardConfig = new KeyboardConfig(keyboardGroupDef != null ? keyboardGroupDef.scale : 1);
    // Copying the list into a new array keeps this definition intact when the builder is later
    // reset, since reset clears the list in place.
    this.processorDefs = new ProcessorDefs(builder.processors.toArray(new ProcessorDef[0]));
    // clone copies the sparse array's mapping, so a later reset of the builder doesn't empty these
    // orders; the int[] values are shared, but the builder never writes to them after storing
    // them.
    this.processOrders = new ProcessOrders(builder.orders.clone());
    this.config = builder.configBuilder.createExtraValues();
  }

  /**
   * Reads an {@code <ime>} node. Attributes: id, class, language, language_res_id, display_name,
   * toast_res_id, status_icon, subtype_id, prime_keyboard_type (SOFT, HARD_QWERTY, HARD_12KEYS),
   * key_event_interpreter_class, inline_composing, log_word_on_input, supports_auto_capital,
   * supports_completions, supports_one_handed, enabled, unprocessed_meta_states. Children:
   * {@code <keyboard_group>}, {@code <processor id="1" class="..."/>},
   * {@code <process_order message="HANDLE_EVENT" processors="1,2"/>} (a message type of
   * {@link ProcessMessage.MessageType}) and {@code <extra_values>} (the config).
   */
  public static final class Builder implements SimpleXmlParser.INodeHandler {
    public String id;
    public String className;
    public String language;
    public int languageResId;
    public String displayName;
    public int toastResId;
    public int statusIcon;
    public String subtypeId;
    public PrimeKeyboardType primeKeyboardType;
    public String keyEventInterpreterClassName;
    public boolean inlineComposing;
    public boolean logWordOnInput;
    public boolean supportsAutoCapital;
    public boolean supportsCompletions;
    public boolean supportsOneHanded;
    public boolean enabled;
    public int unprocessedMetaStates;
    public boolean hasKeyboardGroup;
    /**
     * Reused across groups: handleNode resets it before each <keyboard_group>, so a second group
     * child replaces the first.
     */
    public final KeyboardGroupBuilder keyboardGroupBuilder = KeyboardGroupDef.newBuilder();
    public final ArrayList<ProcessorDef> processors = new ArrayList<ProcessorDef>();
    /**
     * Keyed by message type ordinal; a repeated process_order for the same message replaces the
     * earlier list.
     */
    public final SparseArray<int[]> orders = new SparseArray<int[]>();
    public final ExtraValuesBuilder configBuilder = ExtraValuesFactory.newBuilder();

    public Builder() {
      // Starts from the same defaults that reset restores.
      reset();
    }

    public Builder reset() {
      id = null;
      className = null;
      language = null;
      languageResId = 0;
      displayName = null;
      toastResId = 0;
      statusIcon = 0;
      subtypeId = null;
      // Defaults: the SOFT keyboard type, with inline composing, one-handed support and enabled
      // turned on; the other flags are off, and ids and resources are 0 or null.
      primeKeyboardType = PrimeKeyboardType.SOFT;
      keyEventInterpreterClassName = null;
      inlineComposing = true;
      logWordOnInput = false;
      supportsAutoCapital = false;
      supportsCompletions = false;
      supportsOneHanded = true;
      enabled = true;
      unprocessedMetaStates = 0;
      hasKeyboardGroup = false;
      // The nested builders and collections are final, so they are emptied in place rather than
      // replaced.
      keyboardGroupBuilder.reset();
      processors.clear();
      orders.clear();
      configBuilder.reset();
      return this;
    }

    /** Reads the {@code <ime>} node the parser is on, with its children. */
    public Builder parse(SimpleXmlParser parser) throws XmlPullParserException, IOException {
      AttributeReader.expectElement(parser, "ime");
      Context context = parser.getContext();
      AttributeSet attributes = parser.getAttributes();
      // Every attribute must be one of the names below; any other name throws, so a misspelled
      // attribute fails the parse instead of being ignored.
      for (int i = 0, count = attributes.getAttributeCount(); i < count; ++i) {
        String attribute = attributes.getAttributeName(i);
        if ("id".equals(attribute)) {
          id = attributes.getAttributeValue(i);
        } else if ("class".equals(attribute)) {
          className = attributes.getAttributeValue(i);
        } else if ("language".equals(attribute)) {
          language = attributes.getAttributeValue(i);
        } else if ("language_res_id".equals(attribute)) {
          // getAttributeResourceValue returns the fallback 0 when the value is not a resource
          // reference, so a literal number here is stored as 0.
          languageResId = attributes.getAttributeResourceValue(i, 0);
        } else if ("display_name".equals(attribute)) {
          displayName = AttributeReader.readString(context, attributes, i);
        } else if ("toast_res_id".equals(attribute)) {
          toastResId = attributes.getAttributeResourceValue(i, 0);
        } else if ("status_icon".equals(attribute)) {
          statusIcon = attributes.getAttributeResourceValue(i, 0);
        } else if ("subtype_id".equals(attribute)) {
          subtypeId = attributes.getAttributeValue(i);
        } else if ("prime_keyboard_type".equals(attribute)) {
          // Uppercased with Locale.US so that "soft" matches SOFT under any default locale; a name
          // outside the enum makes valueOf throw IllegalArgumentException.
          primeKeyboardType =
              PrimeKeyboardType.valueOf(attributes.getAttributeValue(i).toUpperCase(Locale.US));
        } else if ("key_event_interpreter_class".equals(attribute)) {
          keyEventInterpreterClassName = attributes.getAttributeValue(i);
        } else if ("inline_composing".equals(attribute)) {
          // Each boolean and int attribute passes its current value as the fallback, so a value
          // that can't be read keeps the default set by reset.
          inlineComposing = attributes.getAttributeBooleanValue(i, inlineComposing);
        } else if ("log_word_on_input".equals(attribute)) {
          logWordOnInput = attributes.getAttributeBooleanValue(i, logWordOnInput);
        } else if ("supports_auto_capital".equals(attribute)) {
          supportsAutoCapital = attributes.getAttributeBooleanValue(i, supportsAutoCapital);
        } else if ("supports_completions".equals(attribute)) {
          supportsCompletions = attributes.getAttributeBooleanValue(i, supportsCompletions);
        } else if ("supports_one_handed".equals(attribute)) {
          supportsOneHanded = attributes.getAttributeBooleanValue(i, supportsOneHanded);
        } else if ("enabled".equals(attribute)) {
          enabled = attributes.getAttributeBooleanValue(i, enabled);
        } else if ("unprocessed_meta_states".equals(attribute)) {
          unprocessedMetaStates = attributes.getAttributeIntValue(i, unprocessedMetaStates);
        } else {
          throw parser.createException("Unexpected attribute: " + attribute);
        }
      }
      // Hands each child element to handleNode below.
      parser.parseNodes(this);
      return this;
    }

    @Override
    public void handleNode(SimpleXmlParser parser) {
      // This method declares no checked exceptions, so every Throwable is caught and rethrown
      // unchanged through sneakyThrow.
      try {
        String nodeName = parser.getNodeName();
        AttributeSet attributes = parser.getAttributes();
        if ("keyboard_group".equals(nodeName)) {
          // The builder is reset before parsing, so only the last keyboard_group child counts.
          keyboardGroupBuilder.reset().parseGroup(parser);
          hasKeyboardGroup = true;
        } else if ("extra_values".equals(nodeName)) {
          configBuilder.parse(parser);
        } else if ("processor".equals(nodeName)) {
          // With a null namespace the attributes are looked up by name alone; a missing id becomes
          // 0 and a missing class leaves className null.
          processors.add(new ProcessorDef(attributes.getAttributeIntValue(null, "id", 0),
              attributes.getAttributeValue(null, "class")));
        } else if ("process_order".equals(nodeName)) {
          // A missing processors attribute makes split fail with NullPointerException, which the
          // catch rethrows.
          String[] ids = attributes.getAttributeValue(null, "processors").split(",");
          int[] processorIds = new int[ids.length];
          for (int i = 0; i < ids.length; ++i) {
            // Spaces around each id are trimmed, so "1, 2" gives {1, 2}; an empty entry such as in
            // "1,,2", or a non-number, throws NumberFormatException.
            processorIds[i] = Integer.parseInt(ids[i].trim());
          }
          // Unlike prime_keyboard_type, the message name is not uppercased, so it must match a
          // MessageType constant exactly; the constant's ordinal becomes the key.
          orders.put(ProcessMessage.MessageType.valueOf(
              attributes.getAttributeValue(null, "message")).ordinal(), processorIds);
        } else {
          throw parser.createException("Unexpected xml node:" + nodeName);
        }
      } catch (Throwable e) {
        // The return is never reached, because sneakyThrow always throws; writing it as a throw
        // tells the compiler that this branch ends here.
        throw Builder.<RuntimeException>sneakyThrow(e);
      }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at runtime, so the original Throwable, checked or
      // not, propagates as is.
      throw (T) thrown;
    }
  }
}
