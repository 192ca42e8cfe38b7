/*
 * Holds one module's definition as read from a "module" XML element. parseModule reads the
 * element's attributes into the Builder, then handleNode processes its children, accepting only
 * "keyboard_group" and "extra_values" and raising a parse exception for anything else. buildModule
 * copies the scalar fields into an immutable ModuleDef, and the Builder can be reused after reset.
 * ExtensionManager reads the id, icon, label, languages and preference key from it.
 */
package com.google.android.apps.inputmethod.libs.framework.module;

import android.util.AttributeSet;
import android.util.Xml;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.IBuilder;
import com.google.android.apps.inputmethod.libs.framework.core.metadata.KeyboardGroupDef;

import unnamed.BitmapUtils;
import unnamed.ExtraValuesBuilder;
import unnamed.ExtraValuesFactory;
import unnamed.KeyboardGroupBuilder;

/**
 * A data structure for module definitions
 */
public class ModuleDef {
    /**
     * A builder for ModuleDef
     */
    public static final class Builder implements SimpleXmlParser.INodeHandler, IBuilder {

        /**
         * Fields are public and mutable; parseModule and reset set them, and the ModuleDef
         * constructor copies them.
         */
        public String className;
        public KeyboardGroupBuilder keyboardGroupBuilder = KeyboardGroupDef.newBuilder();
        public int languagesResId;
        public final ExtraValuesBuilder extraValuesBuilder = ExtraValuesFactory.create();
        public String id;
        public int iconResId;
        public String label;
        public String contentDescription;
        public String prefKey;

        /**
         * Clears the fields and both nested builders so one Builder can parse several modules in
         * turn.
         */
        public Builder reset() {
            this.className = null;
            this.id = null;
            this.iconResId = 0;
            this.label = null;
            this.contentDescription = null;
            this.languagesResId = 0;
            this.extraValuesBuilder.resetBuilder();
            this.keyboardGroupBuilder.reset();
            return this;
        }

        public Builder parseModule(SimpleXmlParser parser) {
            // Fails unless the parser is positioned on a "module" node.
            BitmapUtils.expectNode(parser, "module");
            AttributeSet attrs = Xml.asAttributeSet(parser.getParser());
            // Attributes are read without a namespace; icon and languages default to 0 when
            // absent, which ExtensionManager treats as having no icon and no language filter.
            this.id =
                    BitmapUtils.getStringAttribute(parser.context, attrs, null, "id");
            this.iconResId =
                    BitmapUtils.getResourceIdAttribute(parser.context, attrs, null, "icon", 0);
            this.label =
                    BitmapUtils.getStringAttribute(parser.context, attrs, null, "label");
            this.contentDescription =
                    BitmapUtils.getStringAttribute(parser.context, attrs, null, "content_description");
            this.languagesResId =
                    BitmapUtils.getResourceIdAttribute(parser.context, attrs, null, "languages", 0);
            this.className =
                    BitmapUtils.getStringAttribute(parser.context, attrs, null, "class");
            this.prefKey =
                    BitmapUtils.getStringAttribute(parser.context, attrs, null, "pref-key");
            // Children are handled only after all attributes are read, calling back into
            // handleNode for each one.
            parser.handleChildNodes(this);
            return this;
        }

        @Override
        public void handleNode(SimpleXmlParser parser) {
            // Every throwable, including checked parser exceptions, passes through rethrow so it
            // escapes handleNode without being declared.
            try {
                String nodeName = parser.getParser().getName();
                if ("keyboard_group".equals(nodeName)) {
                    keyboardGroupBuilder.reset().parseGroup(parser);
                } else if ("extra_values".equals(nodeName)) {
                    extraValuesBuilder.resetBuilder().parse(parser);
                } else {
                    String unexpectedName = String.valueOf(parser.getParser().getName());
                    throw parser
                            .newParseException(unexpectedName.length() != 0 ? "Unexpected xml node:".concat(unexpectedName)
                                    : new String("Unexpected xml node:"));
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        public IBuilder resetBuilder() {
            return reset();
        }

        @Override
        public Object build() {
            return buildModule();
        }

        @Override
        public IBuilder parse(SimpleXmlParser parser) {
            return parseModule(parser);
        }

        public ModuleDef buildModule() {
            return new ModuleDef(this);
        }

        // Rethrows parser exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // Generic erasure makes the cast a no-op, so the original throwable is thrown
            // unchanged while the compiler treats it as unchecked; the RuntimeException return
            // type lets callers write throw rethrow(...).
            throw (T) thrown;
        }
    }

    /** The id of this module */
    public final String id;

    /** The fully-qualified class name to identify the module */
    public final String className;

    /** The resource id for the module's icon */
    public final int iconResId;

    /** The label of the module */
    public final String label;

    /**
     * The content description to describe the module's functionality
     */
    public final String contentDescription;

    /** The resource id of the languages for which this module is enabled */
    public final int languagesResId;

    /** The preference key to check if this module is enabled */
    public final String prefKey;

    /**
     * Values are copied at build time, so resetting or reparsing the builder afterwards leaves
     * this definition unchanged.
     */
    ModuleDef(Builder builder) {
        this.id = builder.id;
        this.className = builder.className;
        this.iconResId = builder.iconResId;
        this.label = builder.label;
        this.contentDescription = builder.contentDescription;
        this.prefKey = builder.prefKey;
        builder.keyboardGroupBuilder.buildGroup();
        this.languagesResId = builder.languagesResId;
        builder.extraValuesBuilder.buildExtraValues();
    }
}
