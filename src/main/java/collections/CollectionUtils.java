/*
 * Copies an Iterable into a read-only list through Kotlin's toList, keeping iteration order.
 */
package collections;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class CollectionUtils {
    public static List toList(Iterable items) {
        return CollectionsKt.toList(items);
    }
}
