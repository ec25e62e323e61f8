/*
 * Stand-in for the Flutter engine: its messenger, and the plugins it attaches to itself and to
 * the activity, tells of new intents and detaches again.
 */
package host;

import activityhooks.ActivityListener;

import bridge.ChannelMessenger;

import enginehooks.EnginePlugin;

import handles.MessagingHandle;

import pluginbinding.ActivityBinding;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class HostEngine {
    public final ChannelMessenger messenger = new ChannelMessenger();
    private final MessagingHandle binding = new MessagingHandle(messenger, null, null, null, 0);
    private final ActivityBinding activityBinding;
    private final List<EnginePlugin> plugins = new ArrayList<>();

    public HostEngine(Activity activity) {
        activityBinding = new ActivityBinding(activity);
    }

    /**
     * Adding a plugin again attaches it twice in this stub, unlike Flutter's engine, which skips a
     * plugin whose class was already added.
     */
    public void add(EnginePlugin plugin) {
        plugins.add(plugin);
        plugin.attach(binding);
        plugin.attachToActivity(activityBinding);
    }

    public void onNewIntent(Intent intent) {
        for (Object listener : new ArrayList<>(activityBinding.listeners)) {
            if (listener instanceof ActivityListener) {
                ((ActivityListener) listener).onNewIntent(intent);
            }
        }
    }

    public void detach() {
        for (EnginePlugin plugin : plugins) {
            plugin.detachFromActivity();
            plugin.detach(binding);
        }
        plugins.clear();
    }
}
