/*
 * Turns a fired Bluetooth deadline into an exception that says whether writing had started.
 */
package support;

import kotlin.jvm.internal.Ref;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ErrorHelper {
    public static void throwIfCancelled(AtomicBoolean cancelled, Ref.BooleanRef writing) {
        // The flag is set by the 18-second deadline timer, which has already closed the socket.
        if (cancelled.get()) {
            throw new IllegalStateException(writing.element
                    ? "Bluetooth printer stopped responding while printing (18 s timeout)."
                    : "Bluetooth printer did not connect within 18 s.");
        }
    }
}
