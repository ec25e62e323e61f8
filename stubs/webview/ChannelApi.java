/*
 * Stand-in for the Flutter web view plugin's JavaScript-channel api, made by a registrar.
 */
package webview;

public final class ChannelApi {
    public final ApiRegistrar registrar;

    public ChannelApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
