/*
 * Stand-in for the Flutter engine's reply to one method call: it keeps the answer for the sender
 * of the call. delegate is the reply that this one answers for, where there is one.
 */
package results;

public class CallResult {
    public Object delegate;
    public int answers;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    public synchronized void success(Object value) {
        this.value = value;
        answers++;
    }

    public synchronized void error(String code, String message, Object details) {
        errorCode = code;
        errorMessage = message;
        answers++;
    }

    public synchronized void notImplemented() {
        notImplemented = true;
        answers++;
    }
}
