/*
 * Wraps a deferred callback in a Runnable, with kind choosing how the three stored objects are
 * cast and used. Kind 0 runs a print job producer and reports its map or exception back on the UI
 * thread. Kind 1 forwards a key event with its ids and time. Kinds 2 to 5 pass web view
 * certificate or resource requests to a bridge's api along with a ReplyCallback.
 */
package app.alerts;

import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

import kotlin.jvm.functions.Function0;

import keyboard.KeyIds;
import keyboard.KeyResponder;

import results.CallResult;

import webview.ReplyCallback;
import webview.WebClientBridge;
import webview.WebClientCompatBridge;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object receiver;
    public final Object context;
    /**
     * The three fields are cast by position only when run() executes, so each kind needs the
     * matching object types or run() throws ClassCastException.
     */
    public final Object completion;

    public CallbackRunnable(Object obj, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.receiver = obj;
        this.context = obj2;
        this.completion = obj3;
    }

    @Override
    public final void run() {
        Object completion = this.completion;
        Object context = this.context;
        Object receiver = this.receiver;
        switch (this.kind) {
            case 0:
                Function0 producer = (Function0) receiver;
                MainActivity activity = (MainActivity) context;
                AtomicBoolean atomicBoolean = activity.printInProgress;
                CallResult result = (CallResult) completion;
                // The print job runs off the UI thread; its outcome is reported back on the UI thread.
                try {
                    // invoke() runs on the thread executing this runnable; only the reply is
                    // posted, as DispatchRunnable kind 0 with the map on success or kind 1 with
                    // the exception on failure.
                    Map map = (Map) producer.invoke();
                    activity.runOnUiThread(new DispatchRunnable(0, result, map));
                    return;
                } catch (Exception e) {
                    // Only the exception class name is logged, not its message.
                    Log.w("OrderHubPrinter", "Print job failed: ".concat(e.getClass().getSimpleName()));
                    activity.runOnUiThread(new DispatchRunnable(1, result, e));
                    return;
                } finally {
                    // Cleared in finally so a failed job still lets the next print job start; this
                    // can happen before the posted reply has reached the caller.
                    atomicBoolean.set(false);
                }
            case 1:
                KeyResponder keyResponder = (KeyResponder) receiver;
                KeyIds keyIds = (KeyIds) context;
                // The event time of the KeyEvent is passed on unchanged with the stored physical
                // and logical key ids.
                keyResponder.sendKeyEvent(false, keyIds.physicalKey, keyIds.logicalKey, ((KeyEvent) completion).getEventTime());
                return;
            case 2:
                ((WebClientBridge) receiver).api.onClientCertRequest((WebClientBridge) receiver, (WebView) context, (ClientCertRequest) completion, new ReplyCallback(2));
                return;
            case 3:
                ((WebClientBridge) receiver).api.onResourceRequest((WebClientBridge) receiver, (WebView) context, (WebResourceRequest) completion, new ReplyCallback(2));
                return;
            case 4:
                ((WebClientCompatBridge) receiver).api.onClientCertRequest((WebClientCompatBridge) receiver, (WebView) context, (ClientCertRequest) completion, new ReplyCallback(3));
                return;
            default:
                ((WebClientCompatBridge) receiver).api.onResourceRequest((WebClientCompatBridge) receiver, (WebView) context, (WebResourceRequest) completion, new ReplyCallback(3));
                return;
        }
    }

    /**
     * Shortcut for kind 0 that fixes the field order to producer, activity, result.
     */
    public CallbackRunnable(Function0 producer, MainActivity mainActivity, CallResult callResult) {
        this.kind = 0;
        this.receiver = producer;
        this.context = mainActivity;
        this.completion = callResult;
    }
}
