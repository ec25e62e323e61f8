/*
 * Stand-in for the Flutter web view plugin's reply callback; kind names which api call it
 * answers, which this host has no use for.
 */
package webview;

public final class ReplyCallback {
    public ReplyCallback(int kind) {
    }
}
