package unnamed;

import java.util.HashMap;

/** A map from keys to values (the bundle's view-shown flags, the access points by id). */
public class ArrayMap<K, V> extends HashMap<K, V> {
}
