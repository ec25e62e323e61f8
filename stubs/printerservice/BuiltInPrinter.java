/*
 * Stand-in for the built-in printer service (package woyou.aidlservice.jiuiv5): a Binder that
 * answers each transaction the printer proxy sends, keeps what it was asked to print, and reports
 * each command's outcome through the ICallback binder that came with it.
 */
package printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BuiltInPrinter extends Binder {
    private static final String SERVICE = "woyou.aidlservice.jiuiv5.IWoyouService";
    private static final String CALLBACK = "woyou.aidlservice.jiuiv5.ICallback";
    /**
     * The error code this printer raises when it has no paper.
     */
    public static final int PAPER_OUT = 2;

    public final String serial;
    public final String model;
    public final String serviceVersion;
    public final String printerVersion;
    /**
     * A printer without paper refuses every printing command and raises PAPER_OUT.
     */
    public volatile boolean paperOut;
    private final StringBuilder printed = new StringBuilder();

    public BuiltInPrinter(String serial, String model, String serviceVersion, String printerVersion) {
        this.serial = serial;
        this.model = model;
        this.serviceVersion = serviceVersion;
        this.printerVersion = printerVersion;
    }

    /**
     * What was printed since the last call: text, a line break for each fed line, and [logo]
     * for each bitmap.
     */
    public synchronized String takePrinted() {
        String text = printed.toString();
        printed.setLength(0);
        return text;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(SERVICE);
            return true;
        }
        data.enforceInterface(SERVICE);
        switch (code) {
            case 3: // service version
            case 6: // serial number
            case 7: // printer version
            case 8: // printer model
                reply.writeNoException();
                reply.writeString(code == 3 ? serviceVersion : code == 6 ? serial : code == 7 ? printerVersion : model);
                return true;
            case 4: // initialise
                report(data.readStrongBinder(), null);
                break;
            case 10: // feed lines
                int lines = data.readInt();
                report(data.readStrongBinder(), "\n".repeat(Math.max(lines, 0)));
                break;
            case 12: // alignment
                data.readInt();
                report(data.readStrongBinder(), null);
                break;
            case 15: // text
                String text = data.readString();
                report(data.readStrongBinder(), text);
                break;
            case 18: // bitmap
                data.readInt();
                Bitmap.CREATOR.createFromParcel(data);
                report(data.readStrongBinder(), "[logo]\n");
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }

    /**
     * Prints output, if any, and tells the callback: success (code 1 with 1), or, without paper
     * for output, the raised error (code 3 with its code and message).
     */
    private void report(IBinder callback, String output) throws RemoteException {
        boolean refused = output != null && paperOut;
        if (output != null && !refused) {
            synchronized (this) {
                printed.append(output);
            }
        }
        if (callback == null) {
            return;
        }
        Parcel message = Parcel.obtain();
        try {
            message.writeInterfaceToken(CALLBACK);
            if (refused) {
                message.writeInt(PAPER_OUT);
                message.writeString("Out of paper");
            } else {
                message.writeInt(1);
            }
            callback.transact(refused ? 3 : 1, message, null, FLAG_ONEWAY);
        } finally {
            message.recycle();
        }
    }
}
