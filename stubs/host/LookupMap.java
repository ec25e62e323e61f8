/*
 * Stand-in for a map the Flutter engine hands over for lookups by name.
 */
package host;

import java.util.HashMap;

public class LookupMap extends HashMap<String, Object> {
}
