/*
 * Stand-in for the Flutter engine's method-call handler: answers the calls of one channel.
 */
package bridge;

import results.CallResult;

public interface CallHandler {
    void onCall(PlatformCall call, CallResult result);
}
