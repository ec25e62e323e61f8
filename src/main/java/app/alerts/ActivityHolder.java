/*
 * Pairs a fixed activity with a call result that stays reassignable after construction.
 */
package app.alerts;

import results.CallResult;

import android.app.Activity;

public final class ActivityHolder {
    public final Activity activity;
    public CallResult pendingResult;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
