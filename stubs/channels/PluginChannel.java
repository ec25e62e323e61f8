/*
 * Stand-in for the Flutter engine's method and event channels: a named channel on a messenger,
 * whose call handler answers method calls, or whose stream handler starts and stops events.
 */
package channels;

import bridge.CallHandler;
import bridge.ChannelMessenger;
import bridge.EventOutput;

public final class PluginChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventOutput events);

        void onCancel(Object arguments);
    }

    public final ChannelMessenger messenger;
    public final String name;

    public PluginChannel(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setCallHandler(CallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }
}
