/*
 * Clamps an int to an inclusive range through Kotlin's coerceIn, which throws when min > max.
 */
package ranges;

import kotlin.ranges.RangesKt;

public abstract class MathUtils {
    public static int coerceIn(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
