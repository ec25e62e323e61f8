/*
 * Stand-in for the Flutter engine's activity binding: the activity a plugin is attached to and
 * the listeners that get the activity's new intents.
 */
package pluginbinding;

import android.app.Activity;

import java.util.HashSet;

public final class ActivityBinding {
    public final Activity activity;
    public final HashSet<Object> listeners = new HashSet<>();

    public ActivityBinding(Activity activity) {
        this.activity = activity;
    }
}
