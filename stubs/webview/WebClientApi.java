/*
 * Stand-in for the Flutter web view plugin's web-client api, which the web clients report
 * certificate and resource requests to.
 */
package webview;

import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface WebClientApi {
    void onClientCertRequest(Object client, WebView view, ClientCertRequest request, ReplyCallback reply);

    void onResourceRequest(Object client, WebView view, WebResourceRequest request, ReplyCallback reply);
}
