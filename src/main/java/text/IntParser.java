/*
 * Parses a decimal int through Kotlin's toIntOrNull, giving null instead of throwing.
 */
package text;

import kotlin.text.StringsKt;

public abstract class IntParser {
    public static Integer parseIntOrNull(String text) {
        return StringsKt.toIntOrNull(text);
    }
}
