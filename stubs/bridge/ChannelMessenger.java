/*
 * Stand-in for the Flutter engine's messenger, in one process: each channel name has one handler,
 * a method call goes to the handler of its channel and the handler's answer goes back to the
 * sender through its CallResult; an event channel's listener gets what the stream handler emits.
 */
package bridge;

import channels.PluginChannel;

import results.CallResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();

    public void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A channel without a call handler answers not implemented, as the engine does.
     */
    public void send(String channel, PlatformCall call, CallResult reply) {
        Object handler = handlers.get(channel);
        if (handler instanceof CallHandler) {
            ((CallHandler) handler).onCall(call, reply);
        } else {
            reply.notImplemented();
        }
    }

    /**
     * Starts (listener set) or stops (listener null) the events of a channel; false when the
     * channel has no stream handler.
     */
    public boolean listen(String channel, Object arguments, EventOutput listener) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof PluginChannel.StreamHandler)) {
            return false;
        }
        if (listener != null) {
            ((PluginChannel.StreamHandler) handler).onListen(arguments, listener);
        } else {
            ((PluginChannel.StreamHandler) handler).onCancel(arguments);
        }
        return true;
    }
}
