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

    // Same pieces as Kotlin's split; ties between delimiters go to the one listed first.
    public static List<MatchRange> splitRanges(CharSequence text, String[] delimiters, boolean ignoreCase, int limit) {
        List<MatchRange> ranges = new ArrayList<>();
        int start = 0;
        int search = 0;
        int count = 0;
        while (true) {
            int found = -1;
            int foundLength = 0;
            if (!(limit > 0 && ++count >= limit) && search <= text.length()) {
                for (String delimiter : delimiters) {
                    int index = StringsKt.indexOf(text, delimiter, search, ignoreCase);
                    if (index >= 0 && (found < 0 || index < found)) {
                        found = index;
                        foundLength = delimiter.length();
                    }
                }
            }
            if (found < 0) {
                ranges.add(new MatchRange(start, text.length() - 1));
                return ranges;
            }
            ranges.add(new MatchRange(start, found - 1));
            start = found + foundLength;
            // An empty delimiter moves the search on by one so it cannot match the same place again.
            search = foundLength == 0 ? start + 1 : start;
        }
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
