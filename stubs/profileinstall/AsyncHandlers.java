/*
 * Stand-in for the profile installer's handler factory: an asynchronous handler on a looper.
 */
package profileinstall;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncHandlers {
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
