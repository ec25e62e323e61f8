/*
 * Closes a resource through Kotlin's closeFinally: a failing close is added as suppressed to the
 * cause when there is one, otherwise it is thrown.
 */
package resources;

import kotlin.io.CloseableKt;

import java.io.Closeable;

public abstract class CloseHelper {
    public static void closeWithFailure(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
