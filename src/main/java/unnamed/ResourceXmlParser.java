/*
 * Wraps an XmlResourceParser opened from a resource id. next and getEventType let their checked
 * parse errors escape through sneakyThrow, and the other methods delegate directly. The caller
 * must call close when done.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

/**
 * Walks an XML resource for {@link
 * com.google.android.apps.inputmethod.libs.framework.core.SimpleXmlParser}. Parse errors are
 * rethrown unchecked-looking, so the walker needs no throws clause; its callers still catch them.
 */
public final class ResourceXmlParser {
  public final XmlResourceParser parser;

  public ResourceXmlParser(Context context, int resId) {
    parser = context.getResources().getXml(resId);
  }

  public int getEventType() {
    try {
      return parser.getEventType();
    } catch (Exception e) {
      // The type argument RuntimeException makes the compiler treat the throw as unchecked, while
      // the original exception object is thrown unchanged; the outer throw is never reached.
      throw ResourceXmlParser.<RuntimeException>sneakyThrow(e);
    }
  }

  public int getDepth() {
    return parser.getDepth();
  }

  public int next() {
    try {
      return parser.next();
    } catch (Exception e) {
      throw ResourceXmlParser.<RuntimeException>sneakyThrow(e);
    }
  }

  public String getPositionDescription() {
    return parser.getPositionDescription();
  }

  public void close() {
    parser.close();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
