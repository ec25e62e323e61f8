/*
 * Runnable that performs one of several small deferred tasks, chosen by taskKind, and casts target
 * and payload to the types that task expects. Kinds 0 and 1 complete a call result with a map or a
 * PRINT_FAILED error. Kind 2 schedules a profile install, 3 forwards a script message over a
 * messaging handle, 4 applies a typeface, and any other kind passes the payload to a delegate
 * result.
 */
package app.alerts;

import bridge.ChannelMessenger;
import bridge.Codec;

import callbacks.TaskCallback;

import handles.MessagingHandle;

import profileinstall.ProfileInstallTask;

import results.CallResult;

import webview.ApiRegistrar;
import webview.ChannelApi;
import webview.ReplyCallback;
import webview.ScriptChannel;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.res.ResourcesCompat;

import kotlin.collections.CollectionsKt;

import java.util.Map;
import java.util.Random;

public final class DispatchRunnable implements Runnable {
    /**
     * Must agree with the real types of target and payload; a mismatch fails with
     * ClassCastException when run executes.
     */
    public final int taskKind;
    public final Object target;
    public final Object payload;

    public DispatchRunnable(int taskKind, Object target, Object payload) {
        this.taskKind = taskKind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        Object target = this.target;
        switch (taskKind) {
            case 0: {
                CallResult result = (CallResult) target;
                Map map = (Map) payload;
                result.success(map);
                return;
            }
            case 1: {
                CallResult result = (CallResult) target;
                Exception error = (Exception) payload;
                // Only the exception's message is sent, and it may be null; no details object is
                // attached.
                result.error("PRINT_FAILED", error.getMessage(), null);
                return;
            }
            case 2: {
                Context context = (Context) payload;
                int delayMs = 5000;
                int minDelayMs = 1000;
                // From API 28 the handler is an asynchronous one; older versions use a plain
                // main-looper Handler.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                ProfileInstallTask installer = new ProfileInstallTask(context, 0);
                Random random = new Random();
                // nextInt(1000) gives 0 to 999, so the install runs 5000 to 5999 ms after posting;
                // Math.max keeps the bound positive, as nextInt requires.
                int jitter = random.nextInt(Math.max(minDelayMs, 1));
                handler.postDelayed(installer, jitter + delayMs);
                return;
            }
            case 3: {
                ReplyCallback reply = new ReplyCallback(0);
                ScriptChannel channel = (ScriptChannel) target;
                ChannelApi api = channel.api;
                String message = (String) payload;
                ApiRegistrar registrar = api.registrar;
                Codec codec = registrar.codec();
                // Each message builds a fresh handle on the registrar's messenger and codec for
                // the postMessage channel.
                MessagingHandle handle = new MessagingHandle((ChannelMessenger) registrar.messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null, 4);
                // The channel and the message are sent together as arguments, and the reply goes
                // to a new ReplyCallback wrapped in a TaskCallback.
                handle.send(CollectionsKt.listOf(channel, message), new TaskCallback(17, reply));
                return;
            }
            case 4: {
                ResourcesCompat.FontCallback fontCallback = (ResourcesCompat.FontCallback) target;
                fontCallback.onFontRetrieved((Typeface) payload);
                return;
            }
            default: {
                CallResult result = (CallResult) target;
                ((CallResult) result.delegate).success(payload);
                return;
            }
        }
    }
}
