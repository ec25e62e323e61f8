/*
 * Stand-in for the Flutter engine's method call: the method name and the arguments that came
 * with it.
 */
package bridge;

import java.util.Map;

public final class PlatformCall {
    public final String method;
    public final Object arguments;

    public PlatformCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * One entry of map arguments; null when the call has no arguments.
     */
    public Object argument(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
