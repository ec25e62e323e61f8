/*
 * Masks a device address for log lines: all but its last five characters become '*', colons
 * kept.
 */
package text;

public abstract class StringUtils {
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
