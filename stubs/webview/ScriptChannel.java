/*
 * Stand-in for the Flutter web view plugin's JavaScript channel and the api it reports to.
 */
package webview;

public final class ScriptChannel {
    public final ChannelApi api;

    public ScriptChannel(ChannelApi api) {
        this.api = api;
    }
}
