/*
 * Stand-in for the Flutter web view plugin's reply callback; kind names which api call it
 * answers.
 */
package webview;

public final class ReplyCallback {
    public final int kind;

    public ReplyCallback(int kind) {
        this.kind = kind;
    }
}
