/*
 * Holds a mutable list of views that callers add to and remove from directly; nothing here guards
 * the list.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The popup views showing, which take touches beside the keyboard area. */
public final class TouchableRegionProvider {
  public final List<View> touchableViews = new ArrayList<View>();
}
