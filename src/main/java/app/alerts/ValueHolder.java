/*
 * Holds a target and a detail chosen by kind. Kind 0 holds a Bluetooth printer socket in target
 * and its address in detail; the deadline timer reads target to close it.
 */
package app.alerts;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public final class ValueHolder {
    public final int kind;
    public final Object target;
    public final Object detail;

    public ValueHolder(int kind, Object target, Object detail) {
        this.kind = kind;
        this.target = target;
        this.detail = detail;
    }

    public void connect() throws IOException {
        ((BluetoothSocket) target).connect();
    }
}
