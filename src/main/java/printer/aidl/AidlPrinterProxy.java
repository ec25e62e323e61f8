/*
 * Client-side binder proxy that turns printer calls into synchronous transactions. Every method
 * writes the same interface token, then its arguments in a fixed order, and sends them under a
 * numeric transaction code. It then rethrows any service-side exception through readException and
 * reads the result. The transaction code and the argument order must match what the remote service
 * expects, the binder field must be assigned before any call, and both parcels are recycled in
 * finally blocks on every path.
 */
package printer.aidl;

import app.alerts.PrinterCallback;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AidlPrinterProxy implements PrinterService {
    /**
     * Remote service binder, used both as the transaction target and as asBinder's return value.
     */
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final String getPrinterModel() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
            // Flags 0 makes this a two-way call that waits for the reply.
            binder.transact(8, data, reply, 0);
            // Must come before reading the string, because a service-side exception is written
            // ahead of the return value.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The printer's serial number, which identifies the built-in printer in the printer list.
     */
    public final String getPrinterId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
            binder.transact(6, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final String getServiceVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
            binder.transact(6, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The catch-all passes RemoteException through sneakyThrow unchecked, so this method needs no
     * throws clause; callers still receive the original exception object.
     */
    public final void registerCallback(PrinterCallback callback) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                // The callback is passed as a live binder so the service can call back into this
                // process.
                data.writeStrongInterface(callback);
                binder.transact(4, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void feedLines(int lines, PrinterCallback callback) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                // The line count is written before the callback; swapping them changes what the
                // service decodes.
                data.writeInt(lines);
                data.writeStrongInterface(callback);
                binder.transact(10, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void setAlignment(int alignment, PrinterCallback callback) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                data.writeInt(alignment);
                data.writeStrongInterface(callback);
                binder.transact(12, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void printText(String text, PrinterCallback callback) {
        try {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                data.writeString(text);
                data.writeStrongInterface(callback);
                binder.transact(15, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike the text and feed calls, this method declares RemoteException and lets it propagate
     * directly.
     */
    public final void printBitmap(Bitmap bitmap, PrinterCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
            // This int comes before the bitmap's flattened form as part of the layout the service
            // reads; removing it would shift the bitmap and callback fields.
            data.writeInt(1);
            bitmap.writeToParcel(data, 0);
            data.writeStrongInterface(callback);
            binder.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
