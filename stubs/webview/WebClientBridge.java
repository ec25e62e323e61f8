/*
 * Stand-in for one of the Flutter web view plugin's web clients and the api it reports to.
 */
package webview;

public final class WebClientBridge {
    public final WebClientApi api;

    public WebClientBridge(WebClientApi api) {
        this.api = api;
    }
}
