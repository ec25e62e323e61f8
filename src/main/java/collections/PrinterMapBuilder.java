/*
 * Builds a new LinkedHashMap from KeyValue entries, keeping insertion order; a later entry with
 * the same key replaces the earlier value.
 */
package collections;

import core.KeyValue;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PrinterMapBuilder {
    public static Map ofOne(KeyValue entry) {
        return ofMany(entry);
    }

    public static Map ofMany(KeyValue... entries) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
