/*
 * Static string helpers that hand on to Kotlin's StringsKt, plus the index ranges of split pieces
 * and the masking of device addresses for log lines.
 */
package text;

import kotlin.text.StringsKt;

import ranges.MatchRange;

import java.util.ArrayList;
import java.util.List;

public abstract class StringUtils {
    public static CharSequence trim(String text) {
        return StringsKt.trim((CharSequence) text);
    }

    public static String take(String text, int n) {
        return StringsKt.take(text, n);
    }

    public static String drop(String text, int n) {
        return StringsKt.drop(text, n);
    }

    public static String removePrefix(String text, String prefix) {
        return StringsKt.removePrefix(text, prefix);
    }

    public static List<String> split(CharSequence text, String delimiter, boolean ignoreCase, int limit) {
        return StringsKt.split(text, new String[]{delimiter}, ignoreCase, limit);
    }

    // The pieces of Kotlin's split; each next piece starts after the delimiter that ends this
    // one, and where several match there, after the one listed first, as split chooses.
    public static List<MatchRange> splitRanges(CharSequence text, String[] delimiters, boolean ignoreCase, int limit) {
        List<MatchRange> ranges = new ArrayList<>();
        int start = 0;
        for (String piece : StringsKt.split(text, delimiters, ignoreCase, limit)) {
            int end = start + piece.length();
            ranges.add(new MatchRange(start, end - 1));
            start = end;
            for (String delimiter : delimiters) {
                if (StringsKt.regionMatches(text, end, delimiter, 0, delimiter.length(), ignoreCase)) {
                    start = end + delimiter.length();
                    break;
                }
            }
        }
        return ranges;
    }

    public static String maskAddress(String address) {
        if (address == null) {
            return "";
        }
        char[] chars = address.toCharArray();
        for (int i = 0; i < chars.length - 5; i++) {
            if (chars[i] != ':') {
                chars[i] = '*';
            }
        }
        return new String(chars);
    }
}
