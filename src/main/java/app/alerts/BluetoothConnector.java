/*
 * Connects a Bluetooth printer socket. Kind 0 holds the socket in target and its address in
 * detail; the deadline timer reads target to close it.
 */
package app.alerts;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public final class BluetoothConnector {
    public final int kind;
    public final Object target;
    public final Object detail;

    public BluetoothConnector(int kind, Object target, Object detail) {
        this.kind = kind;
        this.target = target;
        this.detail = detail;
    }

    public void connect() throws IOException {
        ((BluetoothSocket) target).connect();
    }
}
