/*
 * Static one-line wrappers, each forwarding to a single platform or host call with fixed
 * arguments, so callers need no direct reference to the wrapped API.
 */
package app.compat;

import host.LookupMap;

import android.security.keystore.KeyGenParameterSpec;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.function.BiConsumer;

public abstract class ApiCompat {
    public static void enableBiometricInvalidation(KeyGenParameterSpec.Builder builder) {
        builder.setInvalidatedByBiometricEnrollment(true);
    }

    public static void disableImportantForAccessibility(AccessibilityNodeInfo info) {
        info.setImportantForAccessibility(false);
    }

    public static Object getOrDefaultValue(LookupMap value, String key) {
        // Passes the boxed Integer 1000 as the default to the host map's lookup.
        return value.getOrDefault(key, 1000);
    }

    public static void acceptWithOneKey(BiConsumer acceptor, Object value) {
        acceptor.accept(1, value);
    }

    public static void acceptWithZeroKey(BiConsumer acceptor, Integer value) {
        acceptor.accept(0, value);
    }
}
