/*
 * Wraps a String-to-Object map in an m33 subclass, with factories for an empty ArrayMap-backed
 * instance or a key-by-key copy of another m33.
 */
package unnamed;

import android.util.ArrayMap;

import java.util.Map;

public class ArgumentMap extends m33 {
    public ArgumentMap(Map<String, Object> map) {
        super(map);
    }

    public static ArgumentMap empty() {
        return new ArgumentMap(new ArrayMap<>());
    }

    public static ArgumentMap copyOf(m33 source) {
        Map<String, Object> map = new ArrayMap<>();
        for (String key : source.d()) {
            map.put(key, source.c(key));
        }
        return new ArgumentMap(map);
    }

    public void putAll(m33 other) {
        // Merging is skipped without error when either side's a is null.
        if (this.a == null || other.a == null) {
            return;
        }
        this.a.putAll(other.a);
    }

    public void putValue(String key, Object value) {
        a.put(key, value);
    }
}
