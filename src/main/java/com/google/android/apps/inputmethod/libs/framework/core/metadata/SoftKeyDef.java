/*
 * Builds immutable, parcelable descriptions of single keyboard keys: actions kept by action type,
 * labels and icons paired with location ids, and timing, layout, span and alpha settings.
 * SoftKeyDefBuilder fills its fields from a "softkey" XML element (attributes, then
 * action/label/icon child nodes) or from setters, copyFrom and mergeFrom, then snapshots them into
 * a SoftKeyDef. TemplateSoftKeyDefBuilder first reads a "softkey_template" element into value
 * holders and action template builders, then takes a softkey's attributes, and on build pushes
 * everything into an inner SoftKeyDefBuilder. writeToParcel and the Parcel constructor must keep
 * one shared field order.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.R;
import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import com.google.android.apps.inputmethod.libs.framework.core.Action;
import unnamed.AttributeReader;
import unnamed.DebugFlags;
import unnamed.DebugLog;
import com.google.android.apps.inputmethod.libs.framework.core.EnumUtil;
import unnamed.Ints;
import unnamed.InternPool;
import unnamed.LabelValidator;
import unnamed.ObjectUtil;
import unnamed.Splitter;
import unnamed.SoftKeyDefCreator;
import unnamed.ToStringHelper;

/**
 * Every field is final and the hash is computed once, so an instance can be shared and interned
 * after construction.
 */
public class SoftKeyDef implements Parcelable {

  /**
   * Mutable, reusable state for one key. The initial field values double as the "unset" markers
   * that mergeFrom tests against, and reset() restores exactly these values.
   */
  public static final class SoftKeyDefBuilder
      implements SimpleXmlParser.INodeHandler, ISoftKeyDefBuilder {
    /**
     * 0 means no id; mergeFrom forces it back to 0.
     */
    int keyId = 0;
    private final ActionDef.Builder actionDefBuilder;
    /**
     * One slot per Action ordinal, so a key holds at most one ActionDef per action type; addAction
     * merges into an occupied slot instead of replacing it.
     */
    private final ActionDef[] actionDefsByType = new ActionDef[Action.values().length];
    CharSequence contentDescription;
    /**
     * iconValues/iconLocations and labelValues/labelLocations are parallel lists: entry i of a
     * value list belongs to entry i of its location list, so each add or clear touches both lists
     * of a pair.
     */
    final List iconValues = new ArrayList();
    final List iconLocations = new ArrayList();
    final List labelValues = new ArrayList();
    final List labelLocations = new ArrayList();
    int layoutId;
    /**
     * -1 is the unset value that mergeFrom skips.
     */
    int longPressDelay = -1;
    /**
     * When true, action defs are built through an interning ActionDef builder and buildSoftKeyDef
     * returns the pooled instance.
     */
    private final boolean intern;
    boolean multiTouchEnabled = false;
    PopupTiming popupTiming = PopupTiming.ON_GESTURE;
    SlideSensitivity slideSensitivity = SlideSensitivity.NO_SLIDE;
    float span = 1.0F;
    /**
     * Passed to every ActionDef parsed by handleNode; set it before parsing.
     */
    private Splitter splitter;
    int touchActionRepeatInterval = 50;
    int touchActionRepeatStartDelay = 400;
    /**
     * Drives compact action parsing, removal of a long press that repeats the press, label
     * correction, and the null results of buildSoftKeyDef.
     */
    private boolean validate;
    int alpha = 255;

    /**
     * The same intern flag goes to the shared ActionDef builder, so parsed actions and the key are
     * interned together.
     */
    public SoftKeyDefBuilder(boolean intern) {
      this.intern = intern;
      actionDefBuilder = ActionDef.newBuilder(intern);
    }

    public SoftKeyDefBuilder() {
      this(false);
    }

    /**
     * Does not reset first: attributes overwrite fields, but actions, labels and icons add to
     * whatever is already held, so call reset() between keys. withValidation and withSplitter must
     * be called before this, since handleNode reads them while parsing actions.
     */
    public SoftKeyDefBuilder parseSoftKey(SimpleXmlParser parser) {
      AttributeReader.expectTag(parser, "softkey");
      AttributeSet attributeSet = parser.getAttributeSet();
      // A softkey with no id attribute gets keyId 0.
      keyId = attributeSet.getIdAttributeResourceValue(0);
      int count = attributeSet.getAttributeCount();
      for (int i = 0; i < count; i++) {
        parseAttribute(attributeSet, i);
      }

      // Child elements are handed to handleNode, after all attributes have been read.
      parser.parseNodes(this);

      return this;
    }

    /**
     * Unrecognised names, including "id", are ignored here, which is what lets the template
     * builder replay arbitrary deferred attributes through this method. Each branch passes a
     * fallback equal to the field's initial value, except slide_sensitivity.
     */
    void parseAttribute(AttributeSet attributeSet, int index) {
      String attrName = attributeSet.getAttributeName(index);
      if ("layout".equals(attrName)) {
        layoutId = attributeSet.getAttributeResourceValue(index, 0);
      } else if ("popup_timing".equals(attrName)) {
        popupTiming =
            (PopupTiming) EnumUtil.valueOf(
                attributeSet.getAttributeValue(index),
                SoftKeyDef.PopupTiming.ON_GESTURE);
      } else if ("touch_action_repeat_interval".equals(attrName)) {
        touchActionRepeatInterval =
            attributeSet.getAttributeIntValue(index, 50);
      } else if ("touch_action_repeat_start_delay".equals(attrName)) {
        touchActionRepeatStartDelay =
            attributeSet.getAttributeIntValue(index, 400);
      } else if ("long_press_delay".equals(attrName)) {
        longPressDelay = attributeSet.getAttributeIntValue(index, -1);
      } else if ("slide_sensitivity".equals(attrName)) {
        // EnumUtil.valueOf is given NORMAL as its fallback, whereas a softkey without this
        // attribute keeps the NO_SLIDE initial value.
        slideSensitivity =
            (SlideSensitivity) EnumUtil.valueOf(
                attributeSet.getAttributeValue(index),
                SoftKeyDef.SlideSensitivity.NORMAL);
      } else if ("multi_touch".equals(attrName)) {
        multiTouchEnabled = attributeSet.getAttributeBooleanValue(index, false);
      } else if ("span".equals(attrName)) {
        span = attributeSet.getAttributeFloatValue(index, 1.0F);
      } else if ("content_description".equals(attrName)) {
        contentDescription = attributeSet.getAttributeValue(index);
      } else if ("alpha".equals(attrName)) {
        alpha = attributeSet.getAttributeIntValue(index, 255);
      }
    }

    /**
     * Three child tags are accepted; any other tag raises a parser exception, so a softkey cannot
     * carry unknown children.
     */
    @Override
    public void handleNode(SimpleXmlParser parser) {
      try {
        String tagName = parser.getNodeName();
        if ("action".equals(tagName)) {
          // Parse action
          ActionDef actionDef =
              actionDefBuilder
              .reset()
              .setCompact(validate)
              .setSplitter(splitter)
              .parse(parser)
              .build();
          // A null build result adds nothing to the key.
          if (actionDef != null) {
            addAction(actionDef);
          }
        } else if ("label".equals(tagName)) {
          // Parse label
          AttributeSet attributeSet = parser.getAttributeSet();
          // A label with no location attribute is stored at location 0, the same location
          // addLabel(CharSequence) uses.
          int location = attributeSet.getAttributeResourceValue(null, "location", 0);
          addLabel(
              location,
              AttributeReader.getString(attributeSet.getAttributeValue(null, "value")));
        } else if ("icon".equals(tagName)) {
          // Parse icon
          AttributeSet attributeSet = parser.getAttributeSet();
          int location = attributeSet.getAttributeResourceValue(null, "location", 0);
          addIcon(
              location,
              AttributeReader.getIcon(parser.getContext(), attributeSet, null, "value", 0));
        } else {
          // Unknown xml tag in the softkey def.
          throw parser.createException("Unexpected xml node");
        }
      } catch (Throwable throwable) {
        // Catching Throwable also passes runtime errors through unchanged.
        throw sneakyThrow(throwable);
      }
    }

    // Returns SoftKeyDefBuilder instead of ISoftKeyDefBuilder
    @Override
    public SoftKeyDefBuilder reset() {
      // validate and splitter are cleared too, so configure them again after every reset. The
      // shared ActionDef builder is not touched; it is reset on each use.
      keyId = 0;
      Arrays.fill(actionDefsByType, null);
      contentDescription = null;
      iconValues.clear();
      iconLocations.clear();
      labelValues.clear();
      labelLocations.clear();
      layoutId = 0;
      longPressDelay = -1;
      multiTouchEnabled = false;
      popupTiming = PopupTiming.ON_GESTURE;
      slideSensitivity = SlideSensitivity.NO_SLIDE;
      span = 1.0F;
      splitter = null;
      touchActionRepeatInterval = 50;
      touchActionRepeatStartDelay = 400;
      alpha = 255;
      validate = false;
      return this;
    }

    public SoftKeyDefBuilder withValidation(boolean validate) {
      this.validate = validate;
      return this;
    }

    public SoftKeyDefBuilder withSplitter(Splitter splitter) {
      this.splitter = splitter;
      return this;
    }

    /**
     * Replaces this builder's key data with the source's; validate and splitter are kept. Actions
     * are refilled through addAction, which sorts them back into their type slots.
     */
    public SoftKeyDefBuilder copyFrom(SoftKeyDef source) {
      this.keyId = source.keyId;
      Arrays.fill(actionDefsByType, null);
      addActions(source.actionDefs);
      this.contentDescription = source.contentDescription;
      // Note that label values and icon values order must match the positions for both
      iconValues.clear();
      Collections.addAll(iconValues, source.icons);
      iconLocations.clear();
      // The primitive location arrays are boxed one by one because the builder lists hold Integer
      // objects.
      for (int p : source.iconLocations) {
        iconLocations.add(p);
      }
      labelValues.clear();
      Collections.addAll(labelValues, source.labels);
      labelLocations.clear();
      for (int p : source.labelLocations) {
        labelLocations.add(p);
      }
      this.layoutId = source.layoutId;
      this.longPressDelay = source.longPressDelay;
      this.multiTouchEnabled = source.multiTouchEnabled;
      this.popupTiming = source.popupTiming;
      this.slideSensitivity = source.slideSensitivity;
      this.span = source.span;
      this.touchActionRepeatInterval = source.touchActionRepeatInterval;
      this.touchActionRepeatStartDelay = source.touchActionRepeatStartDelay;
      this.alpha = source.alpha;
      return this;
    }

    /**
     * Overlays the source onto current state: actions merge per type, labels and icons are
     * appended after existing ones, and each scalar is copied only when the source differs from
     * the initial value. Example: this span 2.0, source span 1.0 keeps 2.0; source span 0.5 gives
     * 0.5. keyId becomes 0 and contentDescription is left as it was.
     */
    public SoftKeyDefBuilder mergeFrom(SoftKeyDef source) {
      this.keyId = 0;
      addActions(source.actionDefs);
      iconValues.addAll(Arrays.asList(source.icons));
      iconLocations.addAll(Ints.asList(source.iconLocations));
      labelValues.addAll(Arrays.asList(source.labels));
      labelLocations.addAll(Ints.asList(source.labelLocations));
      if (source.layoutId != 0) {
        this.layoutId = source.layoutId;
      }
      if (source.longPressDelay != -1) {
        this.longPressDelay = source.longPressDelay;
      }
      // Multi-touch is ORed, so once either side enables it the merge keeps it on.
      multiTouchEnabled = (this.multiTouchEnabled || source.multiTouchEnabled);
      if (source.popupTiming != PopupTiming.ON_GESTURE) {
        this.popupTiming = source.popupTiming;
      }
      if (source.slideSensitivity != SlideSensitivity.NO_SLIDE) {
        this.slideSensitivity = source.slideSensitivity;
      }
      if (source.span != 1.0F) {
        this.span = source.span;
      }
      if (source.touchActionRepeatInterval != 50) {
        this.touchActionRepeatInterval = source.touchActionRepeatInterval;
      }
      if (source.touchActionRepeatStartDelay != 400) {
        this.touchActionRepeatStartDelay = source.touchActionRepeatStartDelay;
      }
      if (source.alpha != 255) {
        this.alpha = source.alpha;
      }
      return this;
    }

    public SoftKeyDefBuilder withKeyId(int keyId) {
      this.keyId = keyId;
      return this;
    }

    public SoftKeyDefBuilder withLayoutId(int layoutId) {
      this.layoutId = layoutId;
      return this;
    }

    public SoftKeyDefBuilder withPopupTiming(SoftKeyDef.PopupTiming popupTiming) {
      this.popupTiming = popupTiming;
      return this;
    }

    public SoftKeyDefBuilder withSlideSensitivity(SoftKeyDef.SlideSensitivity slideSensitivity) {
      this.slideSensitivity = slideSensitivity;
      return this;
    }

    public SoftKeyDefBuilder withTouchActionRepeatStartDelay(int touchActionRepeatStartDelay) {
      this.touchActionRepeatStartDelay = touchActionRepeatStartDelay;
      return this;
    }

    public SoftKeyDefBuilder withTouchActionRepeatInterval(int touchActionRepeatInterval) {
      this.touchActionRepeatInterval = touchActionRepeatInterval;
      return this;
    }

    public SoftKeyDefBuilder withLongPressDelay(int longPressDelay) {
      this.longPressDelay = longPressDelay;
      return this;
    }

    public SoftKeyDefBuilder withMultiTouch(boolean multiTouchEnabled) {
      this.multiTouchEnabled = multiTouchEnabled;
      return this;
    }

    public SoftKeyDefBuilder withSpan(float span) {
      this.span = span;
      return this;
    }

    public SoftKeyDefBuilder withContentDescription(String contentDescription) {
      this.contentDescription = contentDescription;
      return this;
    }

    public SoftKeyDefBuilder withAlpha(int alpha) {
      this.alpha = alpha;
      return this;
    }

    /**
     * action.action must be non-null because its ordinal picks the slot. A second def of a type
     * already present is combined with the first through a fresh ActionDef builder (copy old,
     * merge new), and the result replaces the slot.
     */
    public SoftKeyDefBuilder addAction(ActionDef action) {
      int p = action.action.ordinal();
      ActionDef oldDef = actionDefsByType[p];
      if (oldDef == null) {
        actionDefsByType[p] = action;
      } else {
        actionDefsByType[p] =
            ActionDef.newBuilder(intern)
                .copyFrom(oldDef)
                .merge(action)
                .build();
      }
      return this;
    }

    /**
     * Null entries are skipped because addAction would fail on them.
     */
    private void addActions(ActionDef[] actions) {
      for (ActionDef action : actions) {
        if (action != null) {
          addAction(action);
        }
      }
    }

    /**
     * Two passes over the type slots: count the non-null ones, then fill an exactly sized array in
     * Action ordinal order. Example: PRESS, LONG_PRESS and one other slot filled, validate on,
     * PRESS and LONG_PRESS with equal keyDatas: the count drops from 3 to 2 and LONG_PRESS is left
     * out.
     */
    ActionDef[] buildActions() {
      ActionDef[] list = actionDefsByType;
      int actionCount = 0;
      for (ActionDef action : list) {
        if (action != null) {
          ++actionCount;
        }
      }
      ActionDef press = actionDefsByType[Action.PRESS.ordinal()];
      ActionDef lp = actionDefsByType[Action.LONG_PRESS.ordinal()];
      boolean stripLongPress = false;
      // validate if the long press is redundant, remove it if so.
      if ( (validate) &&
           (press != null) &&
           (lp != null) &&
           (Arrays.equals(press.keyDatas, lp.keyDatas)) ) {
        stripLongPress = true;
        actionCount--;
      }
      ActionDef[] actionDefs = new ActionDef[actionCount];
      int pos = 0;
      for (ActionDef action : list) {
        if (action != null) {
          // skip the long press action if it is a duplicate
          if (!stripLongPress || action.action != Action.LONG_PRESS) {
            actionDefs[pos++] = action;
          }
        }
      }
      return actionDefs;
    }

    public SoftKeyDefBuilder clearActions() {
      Arrays.fill(actionDefsByType, null);
      return this;
    }

    /**
     * The duplicate check only logs, and only when debug flags are on; the duplicate label is
     * still stored, so one location can hold several labels.
     */
    public SoftKeyDefBuilder addLabel(int location, CharSequence labelValue) {
      if (DebugFlags.enabled) {
        for (Integer loc : (List<Integer>) labelLocations) {
          if (location == loc) {
            DebugLog.log(
                "Duplicated label location 0x%x in SoftKeyDef: 0x%x",
                new Object[] {Integer.valueOf(location), Integer.valueOf(keyId)});
          }
        }
      }
      labelValues.add(labelValue);
      labelLocations.add(location);
      return this;
    }

    public SoftKeyDefBuilder addLabel(CharSequence labelValue) {
      return addLabel(0, labelValue);
    }

    public SoftKeyDefBuilder clearLabels() {
      labelValues.clear();
      labelLocations.clear();
      return this;
    }

    /**
     * Resource icons are stored as Integer, the only icon form that survives parceling.
     */
    public SoftKeyDefBuilder addIconResource(int location, int resId) {
      addIcon(location, Integer.valueOf(resId));
      return this;
    }

    public SoftKeyDefBuilder addIconBitmap(int location, Bitmap image) {
      addIcon(location, image);
      return this;
    }

    /**
     * Icon values are Objects: resource ids as Integer, images as Bitmap, or whatever
     * AttributeReader.getIcon returns during parsing.
     */
    private SoftKeyDefBuilder addIcon(int location, Object iconValue) {
      if (DebugFlags.enabled) {
        for (Integer loc : (List<Integer>) iconLocations) {
          if (location == loc) {
            DebugLog.log(
                "Duplicated icon location 0x%x in SoftKeyDef: 0x%x",
                new Object[] {Integer.valueOf(location), Integer.valueOf(keyId)});
          }
        }
      }
      iconValues.add(iconValue);
      iconLocations.add(location);
      return this;
    }

    public SoftKeyDefBuilder clearIcons() {
      iconValues.clear();
      iconLocations.clear();
      return this;
    }

    /**
     * Without validation a SoftKeyDef is always returned. With validation, null comes back when no
     * action slot is filled, or when a label needed correcting and afterwards all labels and all
     * icons are null. The builder keeps its state, so it can build again or be reset.
     */
    public SoftKeyDef buildSoftKeyDef() {
      if (validate) {
        boolean allEmpty = true;
        for (ActionDef actionDef : actionDefsByType) {
          if (actionDef != null) {
            allEmpty = false;
            break;
          }
        }

        if (allEmpty) {
          return null;
        }

        // Validate label, make all invalid labels to empty
        boolean reset = false;
        // A validator is fetched on every validated build.
        LabelValidator validator = createValidator();
        List validLabels = new ArrayList(labelValues.size());
        for (Object l : labelValues) {
          CharSequence label = (CharSequence) l;
          if (!validator.isValid(label.toString())) {
            reset = true;
            validLabels.add(validator.correct(label.toString()));
          } else {
            validLabels.add(label);
          }
        }
        // Labels are replaced only when at least one needed correcting; valid labels keep their
        // original CharSequence.
        if (reset) {
          labelValues.clear();
          labelValues.addAll(validLabels);
        }

        // Example: one label that the validator corrects to null and no icons gives null; the same
        // key with a valid label is built.
        if (reset &&
            (allNull(labelValues)) && allNull(iconValues)) {
          return null;
        }
      }

      // The constructor copies the lists into new arrays, so later builder changes do not reach
      // this SoftKeyDef.
      SoftKeyDef softKeyDef = new SoftKeyDef(this);
      if (intern) {
        // Returns the pooled instance equal to this one, which may be an earlier object.
        softKeyDef = softKeyDef.intern();
      }
      return softKeyDef;
    }

    /**
     * Also true for an empty list, so a key with no icons counts as having all-null icons.
     */
    private static boolean allNull(List objects) {
      boolean empty = true;
      for (Object object : objects) {
        if (object != null) {
          empty = false;
          break;
        }
      }
      return empty;
    }

    public LabelValidator createValidator() {
      return LabelValidator.getInstance();
    }

    @Override
    public Object build() {
      return buildSoftKeyDef();
    }

    @Override
    public IBuilder parse(SimpleXmlParser parser) {
      return parseSoftKey(parser);
    }

    /**
     * The interface's rendering filter is this builder's validate flag.
     */
    @Override
    public ISoftKeyDefBuilder setRenderingFilter(boolean renderingFilter) {
      return withValidation(renderingFilter);
    }

    @Override
    public ISoftKeyDefBuilder setSpan(float span) {
      return withSpan(span);
    }

    @Override
    public IBuilderWithSplitter setSplitter(Splitter splitter) {
      return withSplitter(splitter);
    }

    // Rethrows checked parser exceptions from methods that do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }

  public static SoftKeyDefBuilder newBuilder() {
    return newBuilder(false);
  }

  public static SoftKeyDefBuilder newBuilder(boolean intern) {
    return new SoftKeyDefBuilder(intern);
  }

  /**
   * Common view of both builders, so parsing code can use either the direct or the template
   * builder.
   */
  public static interface ISoftKeyDefBuilder extends IBuilderWithSplitter {
    public abstract ISoftKeyDefBuilder reset();
    public abstract ISoftKeyDefBuilder setRenderingFilter(boolean renderingFilter);
    public abstract ISoftKeyDefBuilder setSpan(float span);
  }

  // Template applying builder
  public static final class TemplateSoftKeyDefBuilder extends AbstractTemplateBuilder
   implements SimpleXmlParser.INodeHandler, ISoftKeyDefBuilder {
    /**
     * Receives every collected value in buildSoftKeyDef; only its keyId is set during
     * parseSoftKey.
     */
    private final SoftKeyDefBuilder builder;
    /**
     * One ActionDef.TemplateBuilder per action node of the template. reset() resets each entry but
     * keeps them all in the list, so a template's actions serve every softkey built from it.
     */
    private final List actionBuilders = new ArrayList();
    private final boolean intern;

    // Attributes handled neither by the template nor by the action builders; they are
    // applied to the builder when the softkey def is built.
    // The format is alternating: [AttributeSet, Integer, AttributeSet, Integer, ...].
    private List deferredAttributes;

    // Value builders for the softkey's own attributes, labels and icons.
    private final TextValue contentDescriptionBuilder = new TextValue(null);
    /**
     * iconBuilders/iconLocationList and labelValues/labelLocationList are parallel lists, filled
     * only when a node has both a non-zero location and a value.
     */
    private final List iconBuilders = new ArrayList();
    private final List iconLocationList = new ArrayList();
    private final List labelValues = new ArrayList();
    private final List labelLocationList = new ArrayList();
    private final ResourceValue layoutBuilder = new ResourceValue(0);

    private final BooleanValue multiTouchBuilder = new BooleanValue(false);
    private final EnumValue popupTimingBuilder = new EnumValue(PopupTiming.ON_GESTURE);
    /**
     * Defaults to NORMAL, unlike SoftKeyDefBuilder, whose initial value is NO_SLIDE.
     */
    private final EnumValue slideSensitivityBuilder = new EnumValue(SlideSensitivity.NORMAL);
    private final IntValue touchActionRepeatIntervalBuilder = new IntValue(50);
    private final IntValue touchActionRepeatStartDelayBuilder = new IntValue(400);
    private final IntValue longPressDelayBuilder = new IntValue(-1);
    private final FloatValue spanBuilder = new FloatValue(1.0F);
    private final IntValue alphaBuilder = new IntValue(255);

    /**
     * Applied both to the action template builders and, as validation, to the inner builder.
     */
    private boolean renderingFilter;

    private Splitter splitter;

    public TemplateSoftKeyDefBuilder() {
      this(false);
    }

    public TemplateSoftKeyDefBuilder(boolean intern) {
      this.intern = intern;
      builder = new SoftKeyDefBuilder(intern);
    }

    /**
     * Reads only the softkey's attributes; its child nodes are not parsed, so actions, labels and
     * icons come from the template alone. Each attribute goes to the template's value holders and
     * to every action template builder; one that nobody claims is deferred.
     */
    public SoftKeyDef.TemplateSoftKeyDefBuilder parseSoftKey(SimpleXmlParser parser) {
      try {
        AttributeReader.expectTag(parser, "softkey");
        AttributeSet attrs = parser.getAttributeSet();
        Context ctx = parser.getContext();

        // Key id is basic needed field, so first determine element's id
        builder.withKeyId(attrs.getIdAttributeResourceValue(0));

        int c = attrs.getAttributeCount();
        // Apply attributes to the template and the action builders; defer unhandled ones.
        for (int i = 0; i < c; i++) {
          String attrName = attrs.getAttributeName(i);

          // Skip id and template_id attributes
          if ("id".equals(attrName) || "template_id".equals(attrName)) {
            continue;
          }

          try {
            // |= is not short-circuiting, so every action template builder sees the attribute even
            // after one has claimed it. The loop's local builder hides the field of the same name.
            boolean handled = parseAttributes(ctx, attrs, attrName, i, splitter);
            for (Object actionBuilder : actionBuilders) {
              ActionDef.TemplateBuilder builder = (ActionDef.TemplateBuilder) actionBuilder;
              handled |= builder.parseAttributes(ctx, attrs, attrName, i, splitter);
            }
            if (!handled) {
              if (deferredAttributes == null) {
                deferredAttributes = new ArrayList();
              }
              // Deferred pairs are replayed in stored order at build time, so a later attribute of
              // the same name wins.
              deferredAttributes.add(attrs);
              deferredAttributes.add(Integer.valueOf(i));
            }
          } catch (XmlPullParserException exception) {
            // Rewrapped through the parser so the error comes out as a parser exception with the
            // same message.
            throw parser.createException(exception.getMessage());
          }
        }

        return this;
      } catch (Throwable throwable) {
        throw sneakyThrow(throwable);
      }
    }

    /**
     * Order matters: template values first, then validation, actions, labels and icons, and the
     * deferred softkey attributes last so they override template values of the same name. Example:
     * template span 2.0 and a deferred softkey span of 0.5 build with span 0.5.
     */
    public SoftKeyDef buildSoftKeyDef() {
      SoftKeyDefBuilder burn = builder;
      burn.withAlpha(((Integer) alphaBuilder.get()).intValue());
      burn.withContentDescription((String) contentDescriptionBuilder.get());
      burn.withLayoutId(((Integer) layoutBuilder.get()).intValue());
      burn.withLongPressDelay(((Integer) longPressDelayBuilder.get()).intValue());
      burn.withMultiTouch(((Boolean) multiTouchBuilder.get()).booleanValue());
      burn.withPopupTiming( (PopupTiming) popupTimingBuilder.get());
      burn.withSlideSensitivity( (SlideSensitivity) slideSensitivityBuilder.get());
      burn.withSpan(((Float) spanBuilder.get()).floatValue());
      burn.withTouchActionRepeatInterval(
          ((Integer) touchActionRepeatIntervalBuilder.get()).intValue()).withTouchActionRepeatStartDelay(
          ((Integer) touchActionRepeatStartDelayBuilder.get()).intValue());
      burn.withValidation(renderingFilter);
      // Actions, labels and icons are cleared before refilling, so building the same template
      // again does not add duplicates to the inner builder.
      burn.clearActions();
      ActionDef.TemplateBuilder builder1;
      for (Object actionBuilder : actionBuilders) {
        builder1 = (ActionDef.TemplateBuilder) actionBuilder;
        // Compact mode is reapplied at build time, so the latest rendering filter wins even over
        // the one used while parsing.
        ActionDef def = builder1.setCompact(renderingFilter).build();
        if (def != null) {
          burn.addAction(def);
        }
      }

      burn.clearLabels();
      int count = labelValues.size();
      for (int i = 0; i < count; i++) {
        // Label i uses location i, matching how handleNode filled the two lists.
        burn.addLabel(((Integer)labelLocationList.get(i)).intValue(), (CharSequence) ((TextValue) labelValues.get(i)).get() );

      }

      burn.clearIcons();
      count = iconBuilders.size();
      for (int i = 0; i < count; i++) {
        // Template icons are always resource ids, so they go in as Integer.
        burn.addIconResource(((Integer)iconLocationList.get(i)).intValue(), ((Integer) ((ResourceValue)iconBuilders.get(i)).get()).intValue());
      }

      // Last, handle the parent fields
      if (deferredAttributes != null) {
        int l = deferredAttributes.size();
        // alternate set and integer
        AttributeSet attributeSet;
        int attrIndex;

        for (Iterator iterator = deferredAttributes.iterator(); iterator.hasNext();) {
          attributeSet = (AttributeSet) iterator.next();
          attrIndex = ((Integer) iterator.next()).intValue();
          // parseAttribute knows only the ten scalar names; any other deferred attribute has no
          // effect.
          burn.parseAttribute(attributeSet, attrIndex);
        }
      }

      // Null here means the inner builder's validation rejected the key.
      SoftKeyDef softKeyDef = this.builder.buildSoftKeyDef();
      if (softKeyDef == null) {
        return null;
      } else if (this.intern) {
        softKeyDef = softKeyDef.intern();
      }
      return softKeyDef;
    }

    @Override
    public SoftKeyDef.TemplateSoftKeyDefBuilder reset() {
      builder.reset();
      resetTemplateBuilder();
      Iterator iterator = actionBuilders.iterator();
      while (iterator.hasNext()) {
        ActionDef.TemplateBuilder actionBuilder = (ActionDef.TemplateBuilder) iterator.next();
        actionBuilder.reset();
      }
      renderingFilter = false;
      splitter = null;
      deferredAttributes = null;
      return this;
    }

    /**
     * Stricter than softkey parsing: any attribute except id and the ten scalar names throws.
     * Child nodes come last, and action nodes take the splitter and rendering filter set before
     * this call.
     */
    public void parseTemplate(SimpleXmlParser parser) throws XmlPullParserException {
      AttributeReader.expectTag(parser, "softkey_template");
      AttributeSet attrs = parser.getAttributeSet();
      Context ctx = parser.getContext();

      int c = attrs.getAttributeCount();
      for (int i = 0; i < c; i++) {
        String attrName = attrs.getAttributeName(i);
        if ("layout".equals(attrName)) {
          handleAttribute(ctx, attrs, i, layoutBuilder, null);
        } else if ("popup_timing".equals(attrName)) {
          handleAttribute(ctx, attrs, i, popupTimingBuilder, null);
        } else if ("touch_action_repeat_interval".equals(attrName)) {
          handleAttribute(ctx, attrs, i, touchActionRepeatIntervalBuilder, null);
        } else if ("touch_action_repeat_start_delay".equals(attrName)) {
          handleAttribute(ctx, attrs, i, touchActionRepeatStartDelayBuilder, null);
        } else if ("long_press_delay".equals(attrName)) {
          handleAttribute(ctx, attrs, i, longPressDelayBuilder, null);
        } else if ("slide_sensitivity".equals(attrName)) {
          handleAttribute(ctx, attrs, i, slideSensitivityBuilder, null);
        } else if ("multi_touch".equals(attrName)) {
          handleAttribute(ctx, attrs, i, multiTouchBuilder, null);
        } else if ("span".equals(attrName)) {
          handleAttribute(ctx, attrs, i, spanBuilder, null);
        } else if ("content_description".equals(attrName)) {
          handleAttribute(ctx, attrs, i, contentDescriptionBuilder, null);
        } else if ("alpha".equals(attrName)) {
          handleAttribute(ctx, attrs, i, alphaBuilder, null);
        } else if (!"id".equals(attrName)) {
          throw parser.createException("Unexpected attribute: " + attrName);
        }
      }

      parser.parseNodes(this);
    }

    /**
     * Action nodes become new template builders that persist across resets. Label and icon nodes
     * lacking a non-zero location or a value attribute are dropped without error.
     */
    @Override
    public void handleNode(SimpleXmlParser parser) {
      try {
        String tagName = parser.getNodeName();
        if ("action".equals(tagName)) {
          // Parse action
          ActionDef.TemplateBuilder costumeBuilder = new ActionDef.TemplateBuilder();
          costumeBuilder.setSplitter(splitter).setCompact(renderingFilter).parseAttributes(parser);
          actionBuilders.add(costumeBuilder);
        } else if ("label".equals(tagName)) {
          // Parse label tag
          AttributeSet attrs = parser.getAttributeSet();
          Context ctx = parser.getContext();
          int location = 0;
          TextValue labelBuilders = null;
          int c = attrs.getAttributeCount();
          for (int i = 0; i < c; i++) {
            String attrName = attrs.getAttributeName(i);
            if ("location".equals(attrName)) {
              location = attrs.getAttributeResourceValue(i, 0);
            } else if ("value".equals(attrName)) {
              labelBuilders = new TextValue(null);
              handleAttribute(ctx, attrs, i, labelBuilders, null);
            }
          }

          if (location != 0 && labelBuilders != null) {
            labelLocationList.add(Integer.valueOf(location));
            labelValues.add(labelBuilders);
          }
        } else if ("icon".equals(tagName)) {
          // Parse icon tag
          AttributeSet attrs = parser.getAttributeSet();
          Context ctx = parser.getContext();
          int location = 0;
          ResourceValue iconBuilder = null;
          int c = attrs.getAttributeCount();
          for (int i = 0; i < c; i++) {
            String attrName = attrs.getAttributeName(i);
            if ("location".equals(attrName)) {
              location = attrs.getAttributeResourceValue(i, 0);
            } else if ("value".equals(attrName)) {
              iconBuilder = new ResourceValue(0);
              handleAttribute(ctx, attrs, i, iconBuilder, null);
            }
          }

          if (location != 0 && iconBuilder != null) {
            iconLocationList.add(Integer.valueOf(location));
            iconBuilders.add(iconBuilder);
          }
        } else {
          // Unlike the direct builder's message, this one names the offending tag.
          throw parser.createException("Unexpected xml node:" + tagName);
        }
      } catch (Throwable throwable) {
        throw sneakyThrow(throwable);
      }
    }

    // Convenience overload to return TemplateSoftKeyDefBuilder instead of
    // ISoftKeyDefBuilder
    public SoftKeyDef.TemplateSoftKeyDefBuilder withSpan(float span) {
      spanBuilder.set(Float.valueOf(span));
      spanBuilder.resetValue();
      return this;
    }

    // Convenience setter to return TemplateSoftKeyDefBuilder instead of ISoftKeyDefBuilder
    public SoftKeyDef.TemplateSoftKeyDefBuilder withRenderingFilter(boolean renderingFilter) {
      this.renderingFilter = renderingFilter;
      return this;
    }

    // Convenience setter to return TemplateSoftKeyDefBuilder instead of
    // ISoftKeyDefBuilder
    public SoftKeyDef.TemplateSoftKeyDefBuilder withSplitter(Splitter splitter) {
      this.splitter = splitter;
      return this;
    }

    /**
     * Applies one name/value pair to the template holders and every action template builder.
     * Unlike parseSoftKey, nothing is deferred, so a pair no one handles is lost.
     */
    public SoftKeyDef.TemplateSoftKeyDefBuilder parseAttributes(
        Context ctx, String attr, String value) throws XmlPullParserException {
      parseAttributes(ctx, attr, value, splitter);
      for (Object actionBuilder : actionBuilders) {
        ActionDef.TemplateBuilder builder = (ActionDef.TemplateBuilder) actionBuilder;
        builder.parseAttributes(ctx, attr, value, splitter);
      }
      return this;
    }

    @Override
    public Object build() {
      return buildSoftKeyDef();
    }

    @Override
    public IBuilder parse(SimpleXmlParser parser) {
      return parseSoftKey(parser);
    }

    @Override
    public ISoftKeyDefBuilder setRenderingFilter(boolean renderingFilter) {
      return withRenderingFilter(renderingFilter);
    }

    @Override
    public ISoftKeyDefBuilder setSpan(float span) {
      return withSpan(span);
    }

    @Override
    public IBuilderWithSplitter setSplitter(Splitter splitter) {
      return withSplitter(splitter);
    }

    // Rethrows checked parser exceptions from methods that do not declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }

  /**
   * Built without validation, so it is never null: only the id is set, with no actions, labels or
   * icons and initial values everywhere else.
   */
  public static final SoftKeyDef DEFAULT =
    newBuilder(false).withKeyId(R.id.softkey_default).buildSoftKeyDef();

  public static final Parcelable.Creator CREATOR = new SoftKeyDefCreator();

  public static enum PopupTiming {
    NONE,
    ON_TOUCH,
    ON_GESTURE;

    private PopupTiming() {}
  }

  public static enum SlideSensitivity {
  ABSOLUTE,
  HIGH,
  NORMAL,
  LESS,
  NO_SLIDE;

  private SlideSensitivity() {}
  }

  /**
   * Stays 0 when the softkey had no id.
   */
  public final int keyId;
  /**
   * Ordered by Action ordinal with at most one def per type when built by SoftKeyDefBuilder.
   */
  public final ActionDef[] actionDefs;
  /**
   * Integer resource ids or other icon objects; after reading from a Parcel every entry is an
   * Integer.
   */
  public final Object[] icons;
  /**
   * iconLocations[i] is the location of icons[i]; labelLocations pairs with labels the same way.
   */
  public final int[] iconLocations;
  public final CharSequence[] labels;
  public final int[] labelLocations;
  public final boolean multiTouchEnabled;
  public final int layoutId;
  public final SoftKeyDef.PopupTiming popupTiming;
  public final int touchActionRepeatStartDelay;
  public final int touchActionRepeatInterval;
  public final int longPressDelay;
  public final SoftKeyDef.SlideSensitivity slideSensitivity;
  public final float span;
  public final int alpha;
  /**
   * Computed once from final fields; parceling carries it across instead of recomputing it.
   */
  private int hashValue;
  public final CharSequence contentDescription;

  /**
   * Snapshots the builder: lists become new arrays and actions are taken from buildActions, so the
   * validation filtering already applies.
   */
  SoftKeyDef(SoftKeyDef.SoftKeyDefBuilder builder) {
    this.keyId = builder.keyId;
    this.actionDefs = builder.buildActions();
    icons = builder.iconValues.toArray();
    iconLocations = (Ints.toArray(builder.iconLocations));
    labels = ((CharSequence[]) builder.labelValues.toArray(new CharSequence[builder.labelValues.size()]));

    labelLocations = Ints.toArray(builder.labelLocations);
    this.multiTouchEnabled = builder.multiTouchEnabled;
    this.layoutId = builder.layoutId;
    this.popupTiming = builder.popupTiming;
    this.touchActionRepeatStartDelay = builder.touchActionRepeatStartDelay;
    this.touchActionRepeatInterval = builder.touchActionRepeatInterval;
    this.longPressDelay = builder.longPressDelay;
    this.slideSensitivity = builder.slideSensitivity;
    this.span = builder.span;
    this.alpha = builder.alpha;
    // Converted to a String so equality and hashing compare characters, not the CharSequence
    // implementation.
    this.contentDescription =
        builder.contentDescription != null ? builder.contentDescription.toString() : null;
    // Covers every field equals compares, with arrays hashed by content, so equal defs hash alike
    // and interning works.
    this.hashValue =
        Arrays.hashCode(
            new Object[] {
              Integer.valueOf(Arrays.deepHashCode(this.actionDefs)),
              Integer.valueOf(this.alpha),
              this.contentDescription,
              Integer.valueOf(Arrays.hashCode(this.iconLocations)),
              Integer.valueOf(Arrays.deepHashCode(this.icons)),
              Integer.valueOf(this.keyId),
              Integer.valueOf(Arrays.hashCode(this.labelLocations)),
              Integer.valueOf(Arrays.deepHashCode(this.labels)),
              Integer.valueOf(this.layoutId),
              Integer.valueOf(this.longPressDelay),
              Boolean.valueOf(this.multiTouchEnabled),
              this.popupTiming,
              this.slideSensitivity,
              Float.valueOf(this.span),
              Integer.valueOf(this.touchActionRepeatInterval),
              Integer.valueOf(this.touchActionRepeatStartDelay)
            });
  }

  /**
   * Linear scan over at most one def per type; null or absent action gives null.
   */
  public ActionDef findAction(Action action) {
    ActionDef actionDef = null;
    if (action != null) {
      for (ActionDef def : actionDefs) {
        if (def.action == action) {
          actionDef = def;
          break;
        }
      }
    }
    return actionDef;
  }

  /**
   * Returns the exact match if present, otherwise the PRESS def, otherwise null. Example: asking
   * for LONG_PRESS on a key with only PRESS returns the PRESS def; asking with null returns null.
   */
  public ActionDef findActionWithFallback(Action action) {
    ActionDef fallback = null;
    if (action != null) {
      for (ActionDef def : actionDefs) {
        if (def.action == action) {
          fallback = def;
          break;
        }
        // Runs only for entries before an exact match; a match breaks out of the loop, so the
        // fallback never overrides it.
        if (def.action == Action.PRESS) {
          fallback = def;
        }
      }
    }
    return fallback;
  }

  public boolean hasAction(Action action) {
    return findAction(action) != null;
  }

  /**
   * Also handles a null array, which reading from a Parcel may produce.
   */
  public boolean hasActions() {
    return (actionDefs != null) && (actionDefs.length > 0);
  }

  /**
   * Scalars are compared first as a cheap reject, then the enums, then arrays by content;
   * hashValue is not compared.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SoftKeyDef)) {
      return false;
    }

    SoftKeyDef def = (SoftKeyDef) obj;
    // span uses float !=, so 0.0 and -0.0 compare equal.
    if ((keyId != def.keyId) ||
        (layoutId != def.layoutId) ||
        (longPressDelay != def.longPressDelay) ||
        (alpha != def.alpha) ||
        (multiTouchEnabled != def.multiTouchEnabled) ||
        (span != def.span) ||
        (touchActionRepeatInterval !=
            def.touchActionRepeatInterval) ||
        (touchActionRepeatStartDelay !=
            def.touchActionRepeatStartDelay) ||
        (!ObjectUtil.equal(contentDescription, def.contentDescription))) {
      return false;
    }
    else if (!ObjectUtil.equal(popupTiming, def.popupTiming) ||
            !ObjectUtil.equal(slideSensitivity, def.slideSensitivity)) {
      return false;
    }
    else  {
      return (Arrays.equals(iconLocations, def.iconLocations)) &&
             (Arrays.equals(labelLocations, def.labelLocations)) &&
             (Arrays.equals(actionDefs, def.actionDefs)) &&
             (Arrays.equals(icons, def.icons)) &&
             (Arrays.equals(labels, def.labels));
    }
  }

  @Override
  public int hashCode() {
    return hashValue;
  }

  @Override
  public String toString() {
    return ToStringHelper.of(this).add(
        "actionDefs", Arrays.toString(actionDefs)).add(
        "alpha", alpha).add(
        "contentDescription", contentDescription).add(
        "iconLocations", Arrays.toString(iconLocations)).add(
        "icons", Arrays.toString(icons)).add(
        "id", keyId).add(
        "labelLocations", Arrays.toString(labelLocations)).add(
        "labels", Arrays.toString(labels)).add(
        "layoutId", layoutId).add(
        "longPressDelay", longPressDelay).add(
        "multiTouchEnabled", multiTouchEnabled).add(
        "popupTiming", popupTiming).add(
        "slideSensitivity", slideSensitivity).add(
        "span", span).add(
        "touchActionRepeatInterval", touchActionRepeatInterval).add(
        "touchActionRepeatStartDelay", touchActionRepeatStartDelay).toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here must match the Parcel constructor exactly; adding a field means changing
   * both.
   */
  @Override
  public void writeToParcel(Parcel dest, int parcelableFlags) {
    String contDesc = (contentDescription == null ? null : contentDescription.toString());
    dest.writeInt(keyId);
    ParcelUtil.writeEnum(dest, slideSensitivity);
    dest.writeInt(layoutId);
    ParcelUtil.writeEnum(dest, popupTiming);
    dest.writeInt(touchActionRepeatStartDelay);
    dest.writeInt(touchActionRepeatInterval);
    dest.writeInt(longPressDelay);
    // -1 marks a null action array, separate from length 0.
    if (actionDefs == null) {
      dest.writeInt(-1);
    } else {
      dest.writeInt(actionDefs.length);
      for (ActionDef actionDef : actionDefs) {
        actionDef.writeToParcel(dest, parcelableFlags);
      }
    }

    // Labels are sent as plain strings, so any styling on a CharSequence label is lost.
    String[] stringLabels = new String[labels.length];
    for (int i = 0; i < labels.length; i++) {
      stringLabels[i] = (labels[i] == null ? null : labels[i].toString());
    }
    dest.writeStringArray(stringLabels);
    dest.writeIntArray(labelLocations);

    // Only Integer icons survive; any other icon, such as a Bitmap, is written as resource id 0.
    // Example: icons [Integer 7, Bitmap] becomes [7, 0].
    int[] iconRes = new int[icons.length];
    for (int i = 0; i < icons.length; i++) {
      iconRes[i] = (icons[i] instanceof Integer ? ((Integer) icons[i]).intValue() : 0);
    }
    dest.writeIntArray(iconRes);
    dest.writeIntArray(iconLocations);

    ParcelUtil.writeBoolean(dest, multiTouchEnabled);
    dest.writeFloat(span);
    dest.writeString(contDesc);
    dest.writeInt(alpha);
    // The sender's hash is written so the reader restores it without recomputing.
    dest.writeInt(hashValue);
  }

  /**
   * Reads fields in the order writeToParcel wrote them, giving String labels and Integer icons.
   */
  public SoftKeyDef(Parcel source) {
    keyId = source.readInt();
    slideSensitivity = ((SoftKeyDef.SlideSensitivity) ParcelUtil.readEnum(source, SoftKeyDef.SlideSensitivity.values()));
    layoutId = source.readInt();
    popupTiming = ((SoftKeyDef.PopupTiming) ParcelUtil.readEnum(source, SoftKeyDef.PopupTiming.values()));
    touchActionRepeatStartDelay = source.readInt();
    touchActionRepeatInterval = source.readInt();
    longPressDelay = source.readInt();
    actionDefs = (ActionDef[]) ParcelUtil.readParcelableArray(source, ActionDef.CREATOR);
    labels = source.createStringArray();
    labelLocations = source.createIntArray();
    int[] iconRes = source.createIntArray();
    icons = new Object[iconRes.length];
    for (int i = 0; i < iconRes.length; i++) {
      icons[i] = Integer.valueOf(iconRes[i]);
    }
    iconLocations = source.createIntArray();
    multiTouchEnabled = ParcelUtil.readBoolean(source);
    span = source.readFloat();
    contentDescription = source.readString();
    alpha = source.readInt();
    hashValue = source.readInt();
  }

  /**
   * The pool relies on equals and hashCode, so the returned instance may be an earlier equal one
   * and not this object.
   */
  public SoftKeyDef intern() {
    return InternPool.of(SoftKeyDef.class).intern(this);
  }
}
