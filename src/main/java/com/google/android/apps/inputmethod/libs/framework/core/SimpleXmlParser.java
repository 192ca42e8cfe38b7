package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ResourceXmlParser;

/**
 * SimpleXmlParser is a convenience layer on top of ResourceXmlParser.
 *
 * This simplified walker will only notify about the immediate children of the
 * current node, and it will not traverse backwards into the parents of the
 * current node.
 */
public class SimpleXmlParser {
  private ResourceXmlParser xmlParser = null;
  public Context context;

  /** Interface implemented by clients of SimpleXmlParser. */
  public static interface INodeHandler {
    /**
     * Handles the current node.
     *
     * @param simpleXmlParser The parser.
     */
    void handleNode(SimpleXmlParser simpleXmlParser);
  }

  /**
   * Creates a simple xml parser.
   *
   * @param context The application's resource interface.
   * @param resId The resource identifier of the XML resource to parse.
   *
   * @throws java.lang.IllegalArgumentException If the context is null or the
   *         resource identifier is 0.
   */
  public static SimpleXmlParser create(Context context, int resId) {
    // A resource id of 0 is never valid, so it is rejected up front.
    if (context == null || resId == 0) {
      throw new IllegalArgumentException();
    }

    SimpleXmlParser simpleXmlParser = new SimpleXmlParser();
    simpleXmlParser.xmlParser = new ResourceXmlParser(context, resId);
    simpleXmlParser.context = context;
    return simpleXmlParser;
  }

  private SimpleXmlParser() {}

  /** Gets the underlying {@link ResourceXmlParser}. */
  public final ResourceXmlParser getXmlParser() {
    if (xmlParser == null) {
      throw new IllegalStateException("The parser has been closed.");
    }
    return xmlParser;
  }

  /**
   * Closes the parser. <code>SimpleXmlParser</code> cannot be used afterwards.
   */
  public final void close() {
    if (xmlParser != null) {
      xmlParser.close();
      xmlParser = null;
    }
  }

  /**
   * Processes the XML nodes and calls a callback for every on-tag-open event.
   *
   * <p>If nodeHandler is null, this will only walk over the XML tree and it
   * will not notify any consumers that an event has occurred.
   *
   * @param nodeHandler The callback method that is called on every tag start.
   *      Can be {@code null}.
   */
  public final void parseNodes(INodeHandler nodeHandler) {
    ResourceXmlParser parser = getXmlParser();
    // -1 means the entry tag has not been seen yet; afterwards it holds that tag's depth.
    int depth = -1;
    int eventType = parser.getEventType();
    while (eventType != XmlPullParser.END_DOCUMENT) {
      switch (eventType) {
        case XmlPullParser.START_TAG:
          if (depth == -1) {
            // First event is the entry point tag.
            depth = parser.getDepth();
          }
          // Consumers are notified when the start tag of an immediate
          // child of the entry point tag is reached.
          if (nodeHandler != null && depth == parser.getDepth() - 1) {
            nodeHandler.handleNode(this);
          }
          break;
        case XmlPullParser.END_TAG:
          // The entry tag's end ends the walk, leaving the parser positioned there for the caller.
          if (depth == parser.getDepth()) {
            return;
          }
          break;
      }
      eventType = parser.next();
    }
  }

  /**
   * Creates a new {@code XmlPullParserException} with a formatted message that
   * includes the parser state.
   */
  public final XmlPullParserException createException(String message) {
    // Locale.US keeps the message format independent of the device locale.
    return new XmlPullParserException(String.format(Locale.US, "%s (%s)",
        message, getXmlParser().getPositionDescription()));
  }

  // The names below are the ones other parts of the program call this parser by.

  public static SimpleXmlParser newInstance(Context context, int resId) {
    return create(context, resId);
  }

  public static SimpleXmlParser fromResource(Context context, int resId) {
    return create(context, resId);
  }

  public static SimpleXmlParser forResource(Context context, int resId) {
    return create(context, resId);
  }

  /** The pull parser (also the attribute set) positioned at the current node. */
  public final XmlResourceParser getParser() {
    return getXmlParser().parser;
  }

  public final XmlResourceParser getAttributeSet() {
    return getParser();
  }

  public final XmlResourceParser getAttributes() {
    return getParser();
  }

  public final String getNodeName() {
    return getParser().getName();
  }

  public final Context getContext() {
    return context;
  }

  public final void parse(INodeHandler nodeHandler) throws XmlPullParserException, IOException {
    parseNodes(nodeHandler);
  }

  public final void parseNode(INodeHandler nodeHandler) {
    parseNodes(nodeHandler);
  }

  public final void parseChildren(INodeHandler nodeHandler) {
    parseNodes(nodeHandler);
  }

  public final void parseSubNodes(INodeHandler nodeHandler) {
    parseNodes(nodeHandler);
  }

  public final void handleChildNodes(INodeHandler nodeHandler) {
    parseNodes(nodeHandler);
  }

  public final void readChildren(INodeHandler nodeHandler) {
    parseNodes(nodeHandler);
  }

  public final XmlPullParserException newParseException(String message) {
    return createException(message);
  }

  public final XmlPullParserException error(String message) {
    return createException(message);
  }
}
