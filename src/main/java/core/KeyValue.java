/*
 * Immutable pair of a key and its value, used as one entry by the map builders.
 */
package core;

public final class KeyValue {
    public final Object key;
    public final Object value;

    public KeyValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
