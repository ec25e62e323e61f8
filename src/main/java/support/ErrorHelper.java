/*
 * Static helpers for failures: wraps a caught throwable as an ErrorResult, and turns a fired
 * Bluetooth deadline into an exception that says whether writing had started.
 */
package support;

import core.ErrorResult;
import internal.CancellationFlag;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ErrorHelper {
    public static ErrorResult toErrorResult(Throwable thrown) {
        return new ErrorResult(thrown);
    }

    public static void throwIfCancelled(AtomicBoolean cancelled, CancellationFlag flag) {
        // The flag is set by the 18-second deadline timer, which has already closed the socket.
        if (cancelled.get()) {
            throw new IllegalStateException(flag.active
                    ? "Bluetooth printer stopped responding while printing (18 s timeout)."
                    : "Bluetooth printer did not connect within 18 s.");
        }
    }
}
