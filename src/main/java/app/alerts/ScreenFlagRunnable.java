/*
 * Runnable that turns the keep-screen-on window flag on or off for the activity, depending on the
 * boolean captured at construction.
 */
package app.alerts;

import android.view.WindowManager;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

public final class ScreenFlagRunnable implements Runnable {
    public final boolean keepScreenOn;
    public final MainActivity activity;

    public ScreenFlagRunnable(boolean keepScreenOn, MainActivity activity) {
        this.keepScreenOn = keepScreenOn;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (keepScreenOn) {
            // The window is fetched when run executes, not when the runnable is built.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
