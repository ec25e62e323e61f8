/*
 * Static wrappers that hand null checks and null-safe equality on to Kotlin's Intrinsics.
 */
package internal;

import kotlin.jvm.internal.Intrinsics;

public abstract class KotlinIntrinsics {
    public static void checkNotNullExpressionValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static boolean areEqual(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }
}
