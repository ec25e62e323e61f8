/*
 * Timer task that marks a shared flag as cancelled and then closes the Bluetooth socket held in
 * socketHolder.
 */
package app.alerts;

import kotlin.ResultKt;

import android.bluetooth.BluetoothSocket;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CloseSocketTask extends TimerTask {
    public final AtomicBoolean cancelled;
    public final BluetoothConnector socketHolder;

    public CloseSocketTask(AtomicBoolean cancelled, BluetoothConnector socketHolder) {
        this.cancelled = cancelled;
        this.socketHolder = socketHolder;
    }

    @Override
    public final void run() {
        // The flag is set first, so it is already true by the time the close takes effect.
        cancelled.set(true);
        BluetoothConnector holder = socketHolder;
        try {
            ((BluetoothSocket) holder.target).close();
        } catch (Throwable thrown) {
            // A failing close, or a null or non-socket target, is caught and dropped.
            ResultKt.createFailure(thrown);
        }
    }
}
