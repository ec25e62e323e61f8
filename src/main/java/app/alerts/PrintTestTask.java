/*
 * Runs one printer test print, chosen by the printer adapter resolved from params. Network and
 * Bluetooth adapters get an ESC/POS byte buffer from EscPosWriter, which is handed to
 * MainActivity.sendToPrinter. Other adapters use the bound printer service through
 * AidlPrinterProxy, issuing a fixed series of text and setting commands. Errors are then taken
 * from a PrinterCallback. Both paths return a map with the "message" key on success. A "local_hub"
 * adapter throws instead of printing.
 */
package app.alerts;

import android.os.Build;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

import java.util.Date;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import printer.aidl.AidlPrinterProxy;
import printer.aidl.PrinterService;

public final class PrintTestTask extends Lambda<Object> implements Function0<Object> {
  @Override
  public Object invoke() {
    return printForSetup(source, params);
  }

  private Map printForSetup(String source, Map params) {
    String adapter = MainActivity.printerProfile(params);
    // Local Hub printing is rejected here and always throws. Only the two ESC/POS adapters and the
    // service path print.
    if ("local_hub".equals(adapter)) {
      throw new IllegalStateException("Local Hub printing is handled by printer-agent jobs.");
    }
    if ("network_escpos".equals(adapter) || "bluetooth_escpos".equals(adapter)) {
      return printNativeEscPos(source, params);
    }

    // Set by PrinterServiceConnection. It is null until the service connects and again after it
    // disconnects.
    PrinterService printerService = activity.printerService;
    if (printerService == null) {
      throw new IllegalStateException("Printer service is not bound");
    }

    // A fresh callback per print means lastError reflects only this job's commands.
    PrinterCallback PrinterCallback = new PrinterCallback();
    String timestamp = MainActivity.timestampFormat().format(new Date());

    AidlPrinterProxy printerProxy = (AidlPrinterProxy) printerService;
    printerProxy.registerCallback(PrinterCallback);
    printerProxy.setAlignment(1, PrinterCallback);
    printerProxy.printText("SAMPLE DINER\n", PrinterCallback);
    printerProxy.printText("SUNMI PRODUCTION TEST\n", PrinterCallback);
    printerProxy.setAlignment(0, PrinterCallback);
    printerProxy.printText("-------------------------------\n", PrinterCallback);
    printerProxy.printText("Source : " + source + "\n", PrinterCallback);
    printerProxy.printText(
        "Device : " + Build.MANUFACTURER + " " + Build.MODEL + "\n",
        PrinterCallback
    );
    printerProxy.printText(
        "Android: " + Build.VERSION.RELEASE + " SDK " + Build.VERSION.SDK_INT + "\n",
        PrinterCallback
    );
    printerProxy.printText("Time   : " + timestamp + "\n", PrinterCallback);
    printerProxy.printText("-------------------------------\n", PrinterCallback);
    printerProxy.printText("Production native printer\n", PrinterCallback);
    printerProxy.printText("bridge is installed.\n", PrinterCallback);
    // Last command in the sequence. The error check below follows it.
    printerProxy.feedLines(3, PrinterCallback);

    // Sees only errors the callback has already recorded when this line runs. Any error arriving
    // later does not fail the task.
    String error = PrinterCallback.lastError;
    if (error != null) {
      throw new IllegalStateException(error);
    }

    return MapsKt.mapOf(new Pair<>("message", "Print command sent"));
  }

  private Map printNativeEscPos(String source, Map params) {
    // Line width comes from params, so dividers and wrapping match the selected printer.
    EscPosWriter writer = new EscPosWriter(MainActivity.paperColumns(params));
    writer.initialize();
    writer.setBold(true);
    writer.printCentered("SAMPLE DINER");
    writer.setBold(false);
    writer.printCentered("PRINTER TEST");
    writer.writeDivider();
    writer.writeLine("Source : ".concat(source));
    writer.writeLine("Adapter: ".concat(MainActivity.printerProfile(params)));
    writer.writeLine("Device : " + Build.MANUFACTURER + " " + Build.MODEL);
    writer.writeLine("Android: " + Build.VERSION.RELEASE + " SDK " + Build.VERSION.SDK_INT);
    writer.writeLine("Time   : " + MainActivity.timestampFormat().format(new Date()));
    writer.writeDivider();
    writer.writeLine("Native ESC/POS path ready.");
    // finish adds three blank lines before the bytes are sent.
    activity.sendToPrinter(writer.finish(), params);
    return MapsKt.mapOf(new Pair<>("message", "Print command sent"));
  }

  public final MainActivity activity;

  /**
   * Passed through to the adapter, line-width and send helpers.
   */
  public final Map params;

  public final String source;

  public PrintTestTask(MainActivity activity, String source, Map params)
  {
    super(0);
    this.activity = activity;
    this.source = source;
    this.params = params;
  }
}
