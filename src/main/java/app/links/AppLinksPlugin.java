/*
 * Takes link data from the activity's intents and exposes it to the engine side through two plugin
 * channels. handleIntent pulls a link from an intent, keeps the first link ever seen and the most
 * recent one, and pushes each new link to linkListener when one is set. onCall answers queries for
 * those two stored values. attach must run before detach, and attachToActivity is where the launch
 * intent is processed.
 */
package app.links;

import activityhooks.ActivityListener;

import bridge.CallHandler;
import bridge.PlatformCall;
import bridge.ChannelMessenger;
import bridge.EventOutput;

import channels.PluginChannel;

import enginehooks.EnginePlugin;

import handles.MessagingHandle;

import pluginbinding.ActivityBinding;

import results.CallResult;

import android.content.Intent;
import android.util.Log;

public class AppLinksPlugin implements EnginePlugin, CallHandler, ActivityListener, PluginChannel.StreamHandler {
    public String initialLink;
    public String latestLink;
    public EventOutput linkListener;
    public PluginChannel messageChannel;
    public PluginChannel eventChannel;

    /**
     * Set once a link has been pushed to the listener; never cleared here.
     */
    public boolean linkEmitted = false;

    public ActivityBinding activityBinding;

    @Override
    public final void attach(MessagingHandle pluginBinding) {
        messageChannel = new PluginChannel((ChannelMessenger) pluginBinding.messenger, "com.llfbandit.app_links/messages");
        messageChannel.setCallHandler(this);

        eventChannel = new PluginChannel((ChannelMessenger) pluginBinding.messenger, "com.llfbandit.app_links/events");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public final void detach(MessagingHandle binding) {
        messageChannel.setCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public final void onCall(PlatformCall call, CallResult result) {
        // Either stored link may still be null if no intent has carried data, and null is then
        // returned as a successful result.
        if (call.method.equals("getLatestLink")) {
            result.success(latestLink);
        } else if (call.method.equals("getInitialLink")) {
            result.success(initialLink);
        } else {
            result.notImplemented();
        }
    }

    /**
     * A listener of the event channel receives every link handled from now on.
     */
    @Override
    public final void onListen(Object arguments, EventOutput events) {
        linkListener = events;
    }

    @Override
    public final void onCancel(Object arguments) {
        linkListener = null;
    }

    /**
     * Intents delivered to the running activity; a link among them becomes the latest link.
     */
    @Override
    public final boolean onNewIntent(Intent intent) {
        return handleIntent(intent);
    }

    @Override
    public final void attachToActivity(ActivityBinding binding) {
        // Registers for activity events and processes the launch intent at once, so a link that
        // started the activity becomes initialLink.
        activityBinding = binding;
        binding.listeners.add(this);
        handleIntent(binding.activity.getIntent());
    }

    @Override
    public final void reattachToActivity(ActivityBinding binding) {
        // Unlike attachToActivity, this does not re-read the intent, so the same launch link is
        // not recorded twice after a configuration change.
        activityBinding = binding;
        binding.listeners.add(this);
    }

    @Override
    public final void detachFromActivity() {
        ActivityBinding binding = activityBinding;
        // The null check lets detach run even when no activity was attached.
        if (binding != null) {
            binding.listeners.remove(this);
        }
        activityBinding = null;
    }

    @Override
    public final void detachForConfigChanges() {
        detachFromActivity();
    }

    public final boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        Log.d("com.llfbandit.app_links", intent.toString());

        // Intents relaunched from the recents list are skipped, so an old link is not delivered
        // again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            return false;
        }

        String action = intent.getAction();
        String link = null;
        if (Intent.ACTION_SEND.equals(action)
                || Intent.ACTION_SEND_MULTIPLE.equals(action)
                || Intent.ACTION_SENDTO.equals(action)) {
            // Share intents are not treated as links
        } else {
            final String dataString = intent.getDataString();
            if (dataString != null) {
                Log.d("com.llfbandit.app_links", "Handled intent: action: "
                        + action
                        + " / data: "
                        + dataString);
                link = dataString;
            }
        }
        if (link == null) {
            return false;
        }

        // Example: intents carrying "a" then "b" leave initialLink as "a" and latestLink as "b".
        if (initialLink == null) {
            initialLink = link;
        }
        latestLink = link;
        if (linkListener != null) {
            linkEmitted = true;
            linkListener.emit(link);
        }
        return true;
    }
}
