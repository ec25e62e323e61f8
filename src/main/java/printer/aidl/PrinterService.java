/*
 * Type of the built-in printer service as seen by the app; AidlPrinterProxy implements it over
 * the service's binder.
 */
package printer.aidl;

import android.os.IInterface;

public interface PrinterService extends IInterface {
}
