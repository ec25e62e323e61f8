/*
 * Stand-in for the Flutter engine's plugin: attached to the engine, then to the activity, and
 * detached from both in turn.
 */
package enginehooks;

import handles.MessagingHandle;

import pluginbinding.ActivityBinding;

public interface EnginePlugin {
    void attach(MessagingHandle binding);

    void detach(MessagingHandle binding);

    void attachToActivity(ActivityBinding binding);

    void reattachToActivity(ActivityBinding binding);

    void detachFromActivity();

    void detachForConfigChanges();
}
