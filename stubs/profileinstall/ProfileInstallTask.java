/*
 * Stand-in for the profile installer's task, which writes an ahead-of-time compilation profile
 * for the app. This host compiles nothing ahead of time, so the task has nothing to write.
 */
package profileinstall;

import android.content.Context;

public final class ProfileInstallTask implements Runnable {
    public ProfileInstallTask(Context context, int kind) {
    }

    @Override
    public void run() {
    }
}
