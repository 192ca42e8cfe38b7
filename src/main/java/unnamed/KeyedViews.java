/*
 * Keeps two parallel lists, keys and views, whose entries at the same index belong together; every
 * method changes both lists at once so their indexes stay aligned.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.ArrayList;
import java.util.List;

/** The key views of the access points bar by access point id, in the order they were put. */
public final class KeyedViews {
  private final List<String> keys = new ArrayList<>();
  private final List<SoftKeyView> views = new ArrayList<>();

  public int size() {
    return keys.size();
  }

  public String keyAt(int index) {
    return keys.get(index);
  }

  public SoftKeyView viewAt(int index) {
    return views.get(index);
  }

  public SoftKeyView get(String key) {
    int index = keys.indexOf(key);
    return index < 0 ? null : views.get(index);
  }

  /**
   * Removing first keeps each key at most once and moves a re-put key to the end, so the order
   * follows the latest put: putting a, b, then a again gives b, a.
   */
  public void put(String key, SoftKeyView view) {
    remove(key);
    keys.add(key);
    views.add(view);
  }

  public SoftKeyView remove(String key) {
    int index = keys.indexOf(key);
    if (index < 0) {
      return null;
    }
    keys.remove(index);
    return views.remove(index);
  }

  public void clear() {
    keys.clear();
    views.clear();
  }
}
