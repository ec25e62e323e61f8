/*
 * Robolectric tests for the printer-control methods on MainActivity.CHANNELS[3]: listing the
 * built-in and paired Bluetooth printers, asking for Bluetooth permission, opening Bluetooth
 * settings, binding the printer service, reading its status, and cleanup when the activity is
 * destroyed. Most tests set up the environment through AppHost's static helpers before they build
 * the AppHost, and then read the reply maps. A permission request can be parked on the activity
 * until its result arrives, and destroying the activity answers it.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import results.CallResult;

@RunWith(RobolectricTestRunner.class)
public class PrinterControlTest {
    /**
     * Used both as the paired device address and as the expected id and address in replies.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String NO_PERMISSION = "Bluetooth permission is required to list paired printers.";

    /**
     * Every printer method here is called with null arguments.
     */
    private static CallResult printer(AppHost host, String method) {
        return host.call(MainActivity.CHANNELS[3], method, null);
    }

    /**
     * Assumes the reply is a map whose "devices" entry is a list of maps; any other shape fails
     * with a ClassCastException.
     */
    private static Map<?, ?> device(Object list, int index) {
        return (Map<?, ?>) ((List<?>) ((Map<?, ?>) list).get("devices")).get(index);
    }

    private static int deviceCount(Object list) {
        return ((List<?>) ((Map<?, ?>) list).get("devices")).size();
    }

    /**
     * Registers only the printer package with no service behind it, so the package is found but no
     * service gets bound.
     */
    private static void installPackageOnly() {
        PackageInfo info = new PackageInfo();
        info.packageName = AppHost.PRINTER_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listPrinterDevicesListsBuiltInAndPairedPrinters() {
        AppHost.installBuiltInPrinter();
        AppHost.pairBluetoothPrinter(ADDRESS, "Kitchen-BT");
        AppHost.grantBluetooth(true);
        Map<?, ?> list = (Map<?, ?>) printer(new AppHost(), "listPrinterDevices").value;
        assertEquals(2, deviceCount(list));
        // The built-in printer comes first, with its id and model read from the bound service.
        assertEquals("sunmi_builtin", device(list, 0).get("profile"));
        assertEquals("SN-0042", device(list, 0).get("id"));
        assertEquals("T2 Lite", device(list, 0).get("model"));
        assertEquals("bluetooth_escpos", device(list, 1).get("profile"));
        assertEquals(ADDRESS, device(list, 1).get("address"));
        assertEquals("Kitchen-BT", device(list, 1).get("label"));
        assertEquals(false, list.get("bluetoothPermissionRequired"));
        assertEquals(true, list.get("bluetoothEnabled"));
        assertNull(list.get("bluetoothError"));
    }

    @Test
    public void listPrinterDevicesFallsBackWithoutBoundServiceOrPermission() {
        // Bluetooth is never granted here, so the paired printer is left out and the reply flags
        // the missing permission.
        installPackageOnly();
        AppHost.pairBluetoothPrinter(ADDRESS, "Kitchen-BT");
        Map<?, ?> list = (Map<?, ?>) printer(new AppHost(), "listPrinterDevices").value;
        assertEquals(1, deviceCount(list));
        // With no bound service the built-in entry falls back to the profile name as id and
        // Build.MODEL as model.
        assertEquals("sunmi_builtin", device(list, 0).get("id"));
        assertEquals(Build.MODEL, device(list, 0).get("model"));
        assertEquals(true, list.get("bluetoothPermissionRequired"));
        assertEquals(NO_PERMISSION, list.get("bluetoothError"));
    }

    @Test
    public void listPrinterDevicesWithoutPackageOrAdapter() {
        // With no adapter, even a granted permission yields no Bluetooth devices and an adapter
        // error.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AppHost.grantBluetooth(true);
        Map<?, ?> list = (Map<?, ?>) printer(new AppHost(), "listPrinterDevices").value;
        assertEquals(0, deviceCount(list));
        assertEquals(false, list.get("bluetoothEnabled"));
        assertEquals("Bluetooth adapter is not available on this device.", list.get("bluetoothError"));
    }

    @Test
    public void requestBluetoothPrinterPermissionRepliesOnceAnswered() {
        AppHost.pairBluetoothPrinter(ADDRESS, "Kitchen-BT");
        AppHost host = new AppHost();
        CallResult request = printer(host, "requestBluetoothPrinterPermission");
        // No permission is held, so the call is parked rather than answered.
        assertTrue(host.parked(request));
        PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(4317, asked.requestCode);
        assertArrayEquals(AppHost.BLUETOOTH, asked.requestedPermissions);
        CallResult second = printer(host, "requestBluetoothPrinterPermission");
        // A second request while one is parked is refused at once.
        assertEquals("PERMISSION_IN_PROGRESS", second.errorCode);

        // A result under another request code is ignored and the parked call stays open.
        host.activity.onRequestPermissionsResult(1, AppHost.BLUETOOTH, new int[]{0, 0});
        assertEquals(0, request.answers);
        // Granted in the environment before the matching result arrives, so the reply lists the
        // paired printer.
        AppHost.grantBluetooth(true);
        host.activity.onRequestPermissionsResult(4317, AppHost.BLUETOOTH, new int[]{0, 0});
        // The reply is expected only after the main looper runs, and then exactly once.
        AppHost.idle();
        assertEquals(1, request.answers);
        assertEquals(ADDRESS, device(request.value, 0).get("id"));
        // Answering clears the parked call.
        assertNull(host.activity.pendingResult);
    }

    @Test
    public void requestBluetoothPrinterPermissionRepliesAtOnceWhenGranted() {
        AppHost.grantBluetooth(true);
        AppHost.pairBluetoothPrinter(ADDRESS, "Kitchen-BT");
        AppHost host = new AppHost();
        CallResult request = printer(host, "requestBluetoothPrinterPermission");
        assertEquals(1, request.answers);
        assertEquals(ADDRESS, device(request.value, 0).get("id"));
        // When permission is already held, no system permission request is made.
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
    }

    @Test
    public void openBluetoothSettingsStartsSettingsOrReportsUnavailable() {
        AppHost host = new AppHost();
        CallResult opened = printer(host, "openBluetoothSettings");
        assertEquals(1, opened.answers);
        assertNull(opened.errorCode);
        assertEquals("android.settings.BLUETOOTH_SETTINGS",
            shadowOf(host.activity).getNextStartedActivity().getAction());

        // With activity checks on, the settings intent resolves to nothing and the call replies
        // with an error code.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CallResult failed = printer(host, "openBluetoothSettings");
        assertEquals("SETTINGS_UNAVAILABLE", failed.errorCode);
    }

    @Test
    public void bindPrinterReportsTheBoundService() {
        AppHost.installBuiltInPrinter();
        Map<?, ?> reply = (Map<?, ?>) printer(new AppHost(), "bindPrinter").value;
        // With the full built-in printer installed, the bind request is made and the service is
        // bound by the time the reply is read.
        assertEquals(true, reply.get("bindRequested"));
        assertEquals(true, reply.get("printerBound"));
        assertEquals("Printer bind requested", reply.get("message"));
    }

    @Test
    public void bindPrinterWithoutPackageOrService() {
        AppHost host = new AppHost();
        Map<?, ?> missing = (Map<?, ?>) printer(host, "bindPrinter").value;
        assertEquals(false, missing.get("bindRequested"));
        // Without the package no bind is attempted.
        assertEquals("SUNMI printer service package not found", missing.get("message"));

        installPackageOnly();
        // The same host reads the package manager again on this call, so the package installed
        // above is now found.
        Map<?, ?> unbound = (Map<?, ?>) printer(host, "bindPrinter").value;
        assertEquals(true, unbound.get("bindRequested"));
        assertEquals(false, unbound.get("printerBound"));
    }

    @Test
    public void printerStatusReadsTheBoundServiceUntilItDisconnects() {
        AppHost.installBuiltInPrinter();
        AppHost host = new AppHost();
        Map<?, ?> status = (Map<?, ?>) printer(host, "printerStatus").value;
        // Eleven keys are expected both before and after the disconnect, so fields that cannot be
        // read stay in the map as null.
        assertEquals(11, status.size());
        assertEquals(Build.VERSION.SDK_INT, status.get("sdkInt"));
        assertEquals(true, status.get("printerPackageInstalled"));
        assertEquals(true, status.get("printerBound"));
        // The flag is checked as the built-in printer setup reports it.
        assertEquals(-2, status.get("sunmiPrinterFlag"));
        assertEquals("5.1.0", status.get("serviceVersion"));
        assertEquals("3.2.7", status.get("printerVersion"));
        assertEquals("SN-0042", status.get("printerSerial"));
        assertEquals("T2 Lite", status.get("printerModel"));

        // Calling the connection directly stands for the service dropping; the next status finds
        // nothing bound.
        host.activity.serviceConnection.onServiceDisconnected(null);
        Map<?, ?> gone = (Map<?, ?>) printer(host, "printerStatus").value;
        assertEquals(11, gone.size());
        assertEquals(false, gone.get("printerBound"));
        assertNull(gone.get("serviceVersion"));
        assertNull(gone.get("printerSerial"));
    }

    @Test
    public void onDestroyAnswersParkedCallUnbindsAndShutsSpeechDown() {
        AppHost.installBuiltInPrinter();
        AppHost host = new AppHost();
        // Gives the activity a speech engine, so destroy has one to shut down.
        TextToSpeech tts = new TextToSpeech(host.activity, status -> { });
        host.activity.textToSpeech = tts;
        CallResult request = printer(host, "requestBluetoothPrinterPermission");
        assertTrue(host.parked(request));

        // One destroy must unbind the printer connection, answer the parked permission call with
        // the current list, shut speech down and clear the bound flag.
        host.controller.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(host.activity.serviceConnection));
        assertEquals(1, request.answers);
        assertEquals("SN-0042", device(request.value, 0).get("id"));
        assertTrue(shadowOf(tts).isShutdown());
        assertFalse(host.activity.printerServiceBound);
    }
}
