/*
 * Stand-in for two Flutter engine handles: the binding a plugin is attached with (kind 0, the
 * engine's messenger) and a message channel (kind 4) that sends messages to a named channel.
 */
package handles;

import bridge.ChannelMessenger;
import bridge.Codec;
import bridge.PlatformCall;

import callbacks.TaskCallback;

public final class MessagingHandle {
    public final Object messenger;
    public final String name;

    public MessagingHandle(ChannelMessenger messenger, String name, Codec codec, Object taskQueue, int kind) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * The handler of the channel receives the message; its answer goes to callback.
     */
    public void send(Object message, TaskCallback callback) {
        ((ChannelMessenger) messenger).send(name, new PlatformCall(name, message), callback);
    }
}
