/*
 * Converts recent key histories to and from a JSON string array of their texts: serialize skips
 * histories without text, deserialize yields the texts in stored order.
 */
package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.RecentKeyDataManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stores the recent keys as a JSON array of their texts. */
public final class StringSerializer {
  private StringSerializer() {}

  /** The texts of the histories that have one, as a JSON array. */
  public static String serialize(Iterator<RecentKeyDataManager.KeyHistory> histories) {
    JSONArray texts = new JSONArray();
    while (histories.hasNext()) {
      String text = histories.next().getText();
      if (text != null) {
        texts.put(text);
      }
    }
    return texts.toString();
  }

  /** The stored texts, or none if the value is missing or not such an array. */
  public static List<Object> deserialize(String serialized) {
    // Always a new list, never null.
    List<Object> values = new ArrayList<Object>();
    // A null value gives an empty list without a warning.
    if (serialized != null) {
      try {
        JSONArray texts = new JSONArray(serialized);
        for (int i = 0; i < texts.length(); i++) {
          values.add(texts.getString(i));
        }
      } catch (JSONException e) {
        // The array is parsed before anything is added, so a malformed string is logged and yields
        // an empty list.
        Logger.warn("Unreadable recent keys: %s", serialized);
      }
    }
    return values;
  }
}
