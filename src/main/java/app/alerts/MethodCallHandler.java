/*
 * Dispatches platform channel calls to one of four feature groups, chosen once by the kind passed
 * to the constructor: 0 opens the system document picker, 1 toggles keep-awake, 2 starts an alert
 * sound, and any other value handles printer and Bluetooth requests. Each branch first checks the
 * method name and answers notImplemented on a mismatch, so one handler instance serves one
 * channel. Long-running or deferred work is handed to the shared MainActivity, whose fields
 * (pickerRegistry, alertPlaying, pendingResult, printerService) hold the state between
 * calls. Every path answers the CallResult exactly once, either at once or by storing it for
 * later.
 */
package app.alerts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import bridge.CallHandler;
import bridge.PlatformCall;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

import printer.aidl.AidlPrinterProxy;
import printer.aidl.PrinterService;

import results.CallResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Stateless apart from the two constructor values, so the same activity can back several handlers
 * that differ only in kind.
 */
public final class MethodCallHandler implements CallHandler {
    public final int kind;
    public final MainActivity activity;

    public MethodCallHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onCall(PlatformCall call, CallResult result) {
        switch (this.kind) {
            case 0:
                MainActivity pickerActivity = this.activity;
                if (!Objects.equals(call.method, "pickFiles")) {
                    result.notImplemented();
                    return;
                }
                // The picker holder keeps the CallResult of an open picker, and that field is what
                // blocks a second concurrent pickFiles call.
                ActivityHolder activityHolder = (ActivityHolder) pickerActivity.pickerRegistry.getValue();
                Iterable iterable = (List) call.argument("acceptTypes");
                // A missing acceptTypes argument becomes an empty collection, which leads to a
                // picker that accepts any type.
                if (iterable == null) {
                    iterable = CollectionsKt.emptyList();
                }
                Boolean bool = (Boolean) call.argument("multiple");
                if (bool == null) {
                    bool = Boolean.FALSE;
                }
                // Checked after the arguments are read but before any intent work, so a busy
                // picker replies PICKER_BUSY and leaves the stored result untouched.
                if (activityHolder.pendingResult != null) {
                    result.error("PICKER_BUSY", "A file selection is already open.", null);
                    return;
                }
                // Each accept type may itself be a comma-separated list.
                ArrayList arrayList = new ArrayList();
                for (String acceptType : (Iterable<String>) iterable) {
                    char[] separators = {','};
                    arrayList.addAll(StringsKt.split(acceptType, separators, false, 0));
                }
                // Extensions such as ".pdf" are mapped to MIME types; anything that is neither is dropped.
                ArrayList arrayList2 = new ArrayList();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String trim = StringsKt.trim((String) it.next()).toString();
                    Locale ROOT = Locale.ROOT;
                    String lowerCase = trim.toLowerCase(ROOT);
                    String mimeTypeFromExtension = lowerCase.startsWith(".") ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(StringsKt.drop(lowerCase, 1)) : Pattern.compile("[a-z0-9!#$&^_.+-]+/[a-z0-9!#$&^_.+*-]+").matcher(lowerCase).matches() ? lowerCase : null;
                    if (mimeTypeFromExtension != null) {
                        arrayList2.add(mimeTypeFromExtension);
                    }
                }
                // The LinkedHashSet removes duplicates while keeping first-seen order, so ".pdf"
                // and "application/pdf" together count as one type.
                List mimeTypes = CollectionsKt.toList(new LinkedHashSet(arrayList2));
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                String str = (String) (mimeTypes.size() == 1 ? mimeTypes.get(0) : null);
                intent.setType(str == null ? "*/*" : str);
                if (mimeTypes.size() > 1) {
                    intent.putExtra("android.intent.extra.MIME_TYPES", (String[]) mimeTypes.toArray(new String[0]));
                }
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", bool.booleanValue());
                // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which grants read access
                // to the chosen document URIs.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Stored before launching so the stored result is present by the time the picker
                // returns; if the launch throws, it is cleared again so later calls are not
                // rejected as busy.
                activityHolder.pendingResult = result;
                try {
                    activityHolder.activity.startActivityForResult(intent, MainActivity.PICK_FILES_REQUEST_CODE);
                    return;
                } catch (Exception unused) {
                    activityHolder.pendingResult = null;
                    result.error("PICKER_UNAVAILABLE", "No document picker is available on this device.", null);
                    return;
                }
            case 1:
                MainActivity keepAwakeActivity = this.activity;
                if (!Objects.equals(call.method, "setKeepAwake")) {
                    result.notImplemented();
                    return;
                }
                Boolean bool2 = (Boolean) call.argument("enabled");
                // A missing or null "enabled" argument turns keep-awake off.
                boolean booleanValue = bool2 == null ? false : bool2.booleanValue();
                // The window change is posted to the UI thread, and success is sent at once,
                // before that runnable has run.
                keepAwakeActivity.runOnUiThread(new ScreenFlagRunnable(booleanValue, keepAwakeActivity));
                result.success(null);
                return;
            case 2:
                MainActivity alertActivity = this.activity;
                if (!Objects.equals(call.method, "playAlert")) {
                    result.notImplemented();
                    return;
                }
                String rawType = (String) call.argument("type");
                if (rawType == null) {
                    // Defaults mean a bare playAlert call plays a new-order alert with the "chime"
                    // profile; both values are trimmed and lowercased with Locale.US before they
                    // are compared. The label is passed on as given and may be null.
                    rawType = "new_order";
                }
                String rawProfile = (String) call.argument("profile");
                if (rawProfile == null) {
                    rawProfile = "chime";
                }
                String label = (String) call.argument("label");
                String type = StringsKt.trim(rawType).toString().toLowerCase(Locale.US);
                String profile = StringsKt.trim(rawProfile).toString().toLowerCase(Locale.US);
                // The "urgent_only" profile stays silent for new orders; only one alert plays at a time.
                if ((!"urgent_only".equals(profile) || !"new_order".equals(type)) && !alertActivity.alertPlaying) {
                    // The flag is set here on the calling thread before the playback thread
                    // starts, so a call arriving while an alert is in progress is skipped.
                    alertActivity.alertPlaying = true;
                    new Thread(new AlertRunnable(alertActivity, type, profile, label, 0)).start();
                }
                // The reply is the same success map even when the alert was skipped because of the
                // profile or because another alert was already playing.
                result.success(MapsKt.mapOf(new Pair("message", "Alert started")));
                return;
            default:
                MainActivity printerActivity = this.activity;
                String str6 = call.method;
                if (str6 != null) {
                    // The switch on hashCode only narrows the candidates; each case still checks
                    // equals, and a name that matches no case or a null method falls through to
                    // notImplemented.
                    switch (str6.hashCode()) {
                        case -1844233367:
                            if (str6.equals("printShiftReport")) {
                                Object obj = call.arguments;
                                // Arguments that are absent or not a Map are rejected with
                                // PRINT_FAILED before any print job is queued.
                                Map map = obj instanceof Map ? (Map) obj : null;
                                if (map == null) {
                                    result.error("PRINT_FAILED", "Shift report payload is required", null);
                                    return;
                                } else {
                                    // Shift reports and receipts share ReceiptPrintTask and differ
                                    // only in its last argument (1 here, 0 for printReceipt).
                                    printerActivity.runPrintJob(result, new ReceiptPrintTask(printerActivity, map, 1));
                                    return;
                                }
                            }
                            break;
                        case -1413125526:
                            if (str6.equals("requestBluetoothPrinterPermission")) {
                                // When no runtime permission is needed, the caller gets the device
                                // list directly and no request is recorded.
                                if (!printerActivity.lacksBluetoothPermission()) {
                                    result.success(printerActivity.listPrinters());
                                    return;
                                }
                                // Only one permission request may be pending at a time; the stored
                                // result is the marker.
                                if (printerActivity.pendingResult != null) {
                                    result.error("PERMISSION_IN_PROGRESS", "Bluetooth permission request is already open.", null);
                                    return;
                                }
                                printerActivity.pendingResult = result;
                                // Below API 31 the BLUETOOTH_CONNECT and BLUETOOTH_SCAN runtime
                                // permissions do not exist, so the reply is sent at once and the
                                // pending slot is cleared again.
                                if (Build.VERSION.SDK_INT < 31) {
                                    result.success(printerActivity.listPrinters());
                                    printerActivity.pendingResult = null;
                                    return;
                                } else {
                                    // On API 31 and above the result stays in
                                    // pendingResult, so this call gets no reply here.
                                    printerActivity.requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, MainActivity.MULTIPLE_PERMISSIONS_REQUEST_CODE);
                                    return;
                                }
                            }
                            break;
                        case -1102406642:
                            if (str6.equals("printTestPage")) {
                                Object obj2 = call.arguments;
                                Map map2 = obj2 instanceof Map ? (Map) obj2 : null;
                                // Arguments may be missing or not a Map; in that case the source
                                // label falls back to the default and printerSelection receives
                                // null.
                                Object obj3 = map2 == null ? null : map2.get("source");
                                String str7 = obj3 instanceof String ? (String) obj3 : null;
                                if (str7 == null) {
                                    str7 = "OrderHub Device";
                                }
                                printerActivity.runPrintJob(result, new PrintTestTask(printerActivity, str7, MainActivity.printerSelection(map2)));
                                return;
                            }
                            break;
                        case -903509049:
                            if (str6.equals("openBluetoothSettings")) {
                                try {
                                    // startActivity throws when no activity handles the settings
                                    // action; that is caught and reported as SETTINGS_UNAVAILABLE.
                                    printerActivity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                                    result.success(null);
                                    return;
                                } catch (Exception unused2) {
                                    result.error("SETTINGS_UNAVAILABLE", "Open Android Bluetooth settings manually.", null);
                                    return;
                                }
                            }
                            break;
                        case -880841443:
                            if (str6.equals("bindPrinter")) {
                                boolean bindRequested = printerActivity.bindPrinterService();
                                Pair[] pairs = new Pair[3];
                                pairs[0] = new Pair("bindRequested", Boolean.valueOf(bindRequested));
                                // printerBound reports the service field as it is at this moment,
                                // so it can be false even when bindRequested is true.
                                pairs[1] = new Pair("printerBound", Boolean.valueOf(printerActivity.printerService != null));
                                pairs[2] = new Pair("message", bindRequested ? "Printer bind requested" : "SUNMI printer service package not found");
                                result.success(MapsKt.mapOf(pairs));
                                return;
                            }
                            break;
                        case 492603564:
                            if (str6.equals("printerStatus")) {
                                PrinterService printerService = printerActivity.printerService;
                                Pair manufacturerEntry = new Pair("manufacturer", Build.MANUFACTURER);
                                Pair modelEntry = new Pair("model", Build.MODEL);
                                Pair androidVersionEntry = new Pair("androidVersion", Build.VERSION.RELEASE);
                                Pair sdkIntEntry = new Pair("sdkInt", Integer.valueOf(Build.VERSION.SDK_INT));
                                // Each probe below is wrapped in its own try, so a failing probe
                                // turns into false, -2 or null in the map instead of failing the
                                // whole reply.
                                boolean packageInstalled = false;
                                try {
                                    // getPackageInfo throws NameNotFoundException when the package
                                    // is absent, which leaves packageInstalled false.
                                    printerActivity.getPackageManager().getPackageInfo("woyou.aidlservice.jiuiv5", 0);
                                    packageInstalled = true;
                                } catch (PackageManager.NameNotFoundException unused3) {
                                }
                                Pair packageEntry = new Pair("printerPackageInstalled", Boolean.valueOf(packageInstalled));
                                Pair boundEntry = new Pair("printerBound", Boolean.valueOf(printerService != null));
                                // -2 marks a device without the setting.
                                int printerFlag = -2;
                                try {
                                    printerFlag = Settings.Global.getInt(printerActivity.getContentResolver(), "sunmi_printer", -2);
                                } catch (Exception unused4) {
                                }
                                Pair flagEntry = new Pair("sunmiPrinterFlag", Integer.valueOf(printerFlag));
                                // The query task is built even when printerService is null; any
                                // exception it throws then just leaves serviceVersion null.
                                PrinterQueryTask serviceVersionQuery = new PrinterQueryTask(printerService, 0);
                                String serviceVersion = null;
                                try {
                                    serviceVersion = (String) serviceVersionQuery.invoke();
                                } catch (Exception unused5) {
                                }
                                Pair serviceVersionEntry = new Pair("serviceVersion", serviceVersion);
                                String serial;
                                // Serial and model are read through the AIDL proxy only when a
                                // service is bound; otherwise they are reported as null.
                                if (printerService != null) {
                                    try {
                                        serial = ((AidlPrinterProxy) printerService).getPrinterId();
                                    } catch (Exception unused6) {
                                        serial = null;
                                    }
                                } else {
                                    serial = null;
                                }
                                Pair serialEntry = new Pair("printerSerial", serial);
                                PrinterQueryTask printerVersionQuery = new PrinterQueryTask(printerService, 1);
                                String printerVersion = null;
                                try {
                                    printerVersion = (String) printerVersionQuery.invoke();
                                } catch (Exception unused7) {
                                }
                                Pair printerVersionEntry = new Pair("printerVersion", printerVersion);
                                String model;
                                if (printerService != null) {
                                    model = null;
                                    try {
                                        model = ((AidlPrinterProxy) printerService).getPrinterModel();
                                    } catch (Exception unused8) {
                                    }
                                } else {
                                    model = null;
                                }
                                // The reply always carries all eleven keys, with null values for
                                // probes that failed or could not run.
                                result.success(MapsKt.mapOf(manufacturerEntry, modelEntry, androidVersionEntry, sdkIntEntry, packageEntry, boundEntry, flagEntry, serviceVersionEntry, serialEntry, printerVersionEntry, new Pair("printerModel", model)));
                                return;
                            }
                            break;
                        case 800201633:
                            if (str6.equals("listPrinterDevices")) {
                                result.success(printerActivity.listPrinters());
                                return;
                            }
                            break;
                        case 1222273739:
                            if (str6.equals("printReceipt")) {
                                Object obj4 = call.arguments;
                                Map map3 = obj4 instanceof Map ? (Map) obj4 : null;
                                if (map3 == null) {
                                    result.error("PRINT_FAILED", "Receipt payload is required", null);
                                    return;
                                } else {
                                    printerActivity.runPrintJob(result, new ReceiptPrintTask(printerActivity, map3, 0));
                                    return;
                                }
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
