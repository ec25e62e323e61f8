/*
 * Builds a fixed-size list view of its arguments through Kotlin's listOf; null items are kept.
 */
package collections;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class ListFactory {
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return CollectionsKt.listOf(items);
    }
}
