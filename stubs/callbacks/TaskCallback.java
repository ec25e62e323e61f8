/*
 * Stand-in for the Flutter engine's reply callback of a message channel: a CallResult that
 * answers for the reply handed to it.
 */
package callbacks;

import results.CallResult;

public final class TaskCallback extends CallResult {
    public TaskCallback(int kind, Object reply) {
        this.delegate = reply;
    }
}
