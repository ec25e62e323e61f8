/*
 * Stand-in for the Flutter engine's argument lists of a message.
 */
package args;

import java.util.Arrays;
import java.util.List;

public abstract class ArgLists {
    public static List<Object> argsOf(Object... args) {
        return Arrays.asList(args);
    }
}
