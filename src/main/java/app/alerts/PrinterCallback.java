/*
 * Binder callback for the printer service that records the first error it is told about. Any later
 * messages are ignored. A print job creates one instance, passes it with each command, and reads
 * lastError afterwards.
 */
package app.alerts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class PrinterCallback extends Binder implements IInterface {
  /**
   * Written from Binder threads and read by the printing thread. Only the first error is kept.
   */
  public volatile String lastError;

  public PrinterCallback() {
    attachInterface(this, "woyou.aidlservice.jiuiv5.ICallback");
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Applies only to the user transaction range. Binder's interface-descriptor query (1598968902)
    // needs no token check.
    if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
      data.enforceInterface("woyou.aidlservice.jiuiv5.ICallback");
    }
    if (code == IBinder.INTERFACE_TRANSACTION) {
      reply.writeString("woyou.aidlservice.jiuiv5.ICallback");
      return true;
    } else {
      if (code == 1) {
        // Code 1 reports a failure when its int is 0.
        if (data.readInt() == 0 && lastError == null) {
          lastError = "Printer command was not accepted";
        }
      } else if (code == 2) {
        data.readString();
      } else if (code == 3) {
        int result = data.readInt();
        String detail = data.readString();
        String message = "Printer error " + result + (detail != null ? ": ".concat(detail) : "");
        if (lastError == null) {
          lastError = message;
        }
      } else if (code != 4) {
        return super.onTransact(code, data, reply, flags);
      } else {
        int result = data.readInt();
        String detail = data.readString();
        // Code 4 counts only negative result codes as errors. Zero and positive results are
        // ignored.
        if (result < 0) {
          String message = "Printer result " + result + (detail != null ? ": ".concat(detail) : "");
          if (lastError == null) {
            lastError = message;
          }
        }
      }
    }
    return true;
  }
}
