/*
 * Turns each child of a soft keys resource into either a template or a soft key. A key is built
 * with one reused plain builder, or with the template its template_id names, so a template must
 * appear before the keys that use it. After each handled child, the whole SoftKeysDef is put into
 * the manager's cache again under resId.
 */
package com.google.android.apps.inputmethod.libs.framework.core.metadata;

import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser;

/**
 * Reads the children of a soft keys resource's root into a {@link SoftKeysDef}, which it stores in
 * the manager's cache under the resource id. A {@code <softkey_template id="@id/...">} is kept for
 * the {@code <softkey template_id="@id/..." ...>} nodes after it, whose other attributes fill the
 * template's {@code $name$} values; a {@code <softkey id="@id/...">} without a template is read as
 * it is.
 */
final class SoftKeysDefParser implements SimpleXmlParser.INodeHandler {
  private final SoftKeysDefManager manager;
  private final int resId;
  private final SoftKeysDef softKeysDef = new SoftKeysDef();
  /**
   * Reused for every key without a template, and reset before each one.
   */
  private final SoftKeyDef.SoftKeyDefBuilder softKeyBuilder = SoftKeyDef.newBuilder();

  SoftKeysDefParser(SoftKeysDefManager manager, int resId) {
    this.manager = manager;
    this.resId = resId;
  }

  @Override
  public void handleNode(SimpleXmlParser parser) {
    try {
      String nodeName = parser.getNodeName();
      AttributeSet attrs = parser.getAttributeSet();
      if ("softkey_template".equals(nodeName)) {
        // Reads the node's id attribute as a resource id; a template without one is stored under
        // 0.
        int id = attrs.getIdAttributeResourceValue(0);
        SoftKeyDef.TemplateSoftKeyDefBuilder template = new SoftKeyDef.TemplateSoftKeyDefBuilder();
        template.parseTemplate(parser);
        // A template whose id was already seen replaces the earlier one for the keys that follow.
        softKeysDef.templates.put(id, template);
      } else if ("softkey".equals(nodeName)) {
        // 0 when there is no template_id or it is not a resource reference, which selects the
        // plain builder.
        int templateId = attrs.getAttributeResourceValue(null, "template_id", 0);
        SoftKeyDef softKey;
        if (templateId == 0) {
          softKey = softKeyBuilder.reset().parseSoftKey(parser).buildSoftKeyDef();
        } else if (softKeysDef.templates.get(templateId) != null) {
          // The stored template builder is reused for every key that names it and is reset before
          // each parse.
          softKey = softKeysDef.templates.get(templateId).reset().parseSoftKey(parser)
              .buildSoftKeyDef();
        } else {
          throw parser.createException("Undefined softkey template");
        }
        // A null result from buildSoftKeyDef stores nothing.
        if (softKey != null) {
          // Stored by keyId, so a later key with the same id replaces the earlier one.
          softKeysDef.softKeys.put(softKey.keyId, softKey);
        }
      } else {
        throw parser.createException("Unexpected xml node:" + nodeName);
      }
      // This runs after every node and stores the same object each time, so the cache holds the
      // definition even while parsing is still in progress.
      manager.defCache.put(Integer.valueOf(resId), softKeysDef);
    } catch (Exception e) {
      // This method declares no checked exceptions, so any failure, including the parser's own
      // exceptions, is rethrown unchanged.
      throw SoftKeysDefParser.<RuntimeException>sneakyThrow(e);
    }
  }

  // Lets the parser's checked exception reach the caller of the walk.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
