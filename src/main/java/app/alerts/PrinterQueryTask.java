/*
 * Runs one string query against the printer service as a Function0. Each query is a raw Binder
 * transaction on the proxy's remote binder. A token is written, the call is made, any remote
 * exception is rethrown, and the string is read from the reply. The result is null when no service
 * is bound. Exceptions, including RemoteException, propagate unchecked.
 */
package app.alerts;

import android.os.Parcel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import printer.aidl.AidlPrinterProxy;
import printer.aidl.PrinterService;

public final class PrinterQueryTask extends Lambda<Object> implements Function0<Object> {
  public final PrinterService service;

  /**
   * 0 selects transaction 3. Every other value selects transaction 7.
   */
  public final int queryType;

  public PrinterQueryTask(PrinterService printerService, int n) {
    super(0);
    queryType = n;
    service = printerService;
  }

  // Reads a string from the printer service: transaction 3 for query type 0, transaction 7 otherwise.
  @Override
  public Object invoke() {
    try {
      switch (queryType) {
        case 0:
          {
            PrinterService service = this.service;
            String result;
            if (service != null) {
              AidlPrinterProxy proxy = (AidlPrinterProxy) service;
              Parcel data = Parcel.obtain();
              Parcel reply = Parcel.obtain();
              try {
                // The interface token must match the service descriptor or the remote side rejects
                // the call.
                data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                proxy.binder.transact(3, data, reply, 0);
                // Rethrows an exception that the remote method wrote into the reply, before the
                // string is read.
                reply.readException();
                result = reply.readString();
              } finally {
                reply.recycle();
                data.recycle();
              }
            } else {
              result = null;
            }
            return result;
          }
        default:
          {
            PrinterService service = this.service;
            String result;
            if (service != null) {
              AidlPrinterProxy proxy = (AidlPrinterProxy) service;
              Parcel data = Parcel.obtain();
              Parcel reply = Parcel.obtain();
              try {
                data.writeInterfaceToken("woyou.aidlservice.jiuiv5.IWoyouService");
                proxy.binder.transact(7, data, reply, 0);
                reply.readException();
                result = reply.readString();
              } finally {
                reply.recycle();
                data.recycle();
              }
            } else {
              result = null;
            }
            return result;
          }
      }
    } catch (Throwable undeclared) {
      // invoke cannot declare RemoteException, so it escapes unchecked and unwrapped to the
      // caller.
      throw rethrowUnchecked(undeclared);
    }
  }

  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
    throw (T) th;
  }
}
