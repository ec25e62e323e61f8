/*
 * Stand-in for the Flutter web view plugin's api registrar: the messenger and codec its apis
 * send with.
 */
package webview;

import bridge.Codec;

public final class ApiRegistrar {
    public final Object messenger;
    private final Codec codec;

    public ApiRegistrar(Object messenger, Codec codec) {
        this.messenger = messenger;
        this.codec = codec;
    }

    public Codec codec() {
        return codec;
    }
}
