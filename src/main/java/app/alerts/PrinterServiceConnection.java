/*
 * Keeps MainActivity's printerService and printerServiceBound in step with the printer service's
 * bind state. On connect it uses an in-process implementation when the binder offers one.
 * Otherwise it wraps the binder in an AidlPrinterProxy. On disconnect it clears both fields.
 */
package app.alerts;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

import printer.aidl.AidlPrinterProxy;
import printer.aidl.PrinterService;

public final class PrinterServiceConnection implements ServiceConnection {
  public PrinterServiceConnection(MainActivity mainActivity) {
    this.activity = mainActivity;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    PrinterService service;
    if (iBinder == null) {
      service = null;
    } else {
      // queryLocalInterface returns an object only when the service lives in this process under
      // that descriptor. Otherwise it returns null and calls must cross process through the proxy.
      IInterface local = iBinder.queryLocalInterface("woyou.aidlservice.jiuiv5.IWoyouService");
      if (local != null && local instanceof PrinterService) {
        service = (PrinterService) local;
      } else {
        // No in-process implementation: talk to the remote service through a proxy.
        AidlPrinterProxy proxy = new AidlPrinterProxy();
        service = proxy;
        proxy.binder = iBinder;
      }
    }

    this.activity.printerService = service;
    // Derived from the service field, so a null binder leaves the activity marked unbound.
    this.activity.printerServiceBound = this.activity.printerService != null;
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    // Clears the service so later print tasks fail with "Printer service is not bound" rather than
    // calling a dead binder.
    this.activity.printerService = null;
    this.activity.printerServiceBound = false;
  }

  public final MainActivity activity;
}
