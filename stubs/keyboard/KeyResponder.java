/*
 * Stand-in for the Flutter engine's key event responder.
 */
package keyboard;

public interface KeyResponder {
    void sendKeyEvent(boolean down, long physicalKey, long logicalKey, long eventTime);
}
