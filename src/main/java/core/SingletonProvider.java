/*
 * Holds a value that is created by its initializer once, on the first call to getValue, through
 * Kotlin's lazy.
 */
package core;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class SingletonProvider {
    private final Lazy<?> lazy;

    public SingletonProvider(Function0<?> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public Object getValue() {
        return lazy.getValue();
    }
}
