/*
 * Capacity hint for lists built from an Iterable: its size when it is a Collection, else 10.
 */
package collections;

import java.util.Collection;

public abstract class ListUtils {
    public static int sizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
