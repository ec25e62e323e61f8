/*
 * Stand-in for the Flutter engine's new-intent listener: a plugin that is told of each intent
 * the running activity receives.
 */
package activityhooks;

import android.content.Intent;

public interface ActivityListener {
    boolean onNewIntent(Intent intent);
}
