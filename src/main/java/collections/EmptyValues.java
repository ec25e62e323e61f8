/*
 * Shared empty values; EMPTY is Kotlin's immutable empty list.
 */
package collections;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class EmptyValues {
    public static final List EMPTY = CollectionsKt.emptyList();
}
