package unnamed;

import androidx.collection.ArrayMap;

/** The app's name for androidx ArrayMap (parsed server replies). */
public class ResponseMap<K, V> extends ArrayMap<K, V> {
}
