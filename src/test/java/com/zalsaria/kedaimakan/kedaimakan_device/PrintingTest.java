package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bridge.PlatformCall;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printerservice.BuiltInPrinter;

import results.CallResult;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    private static final String BT = "'printerSelection': {'profile': 'bluetooth_escpos', 'address': '00:11:22:33:44:55'}";
    private static final String LAN = "'printerSelection': {'profile': 'network_escpos', 'address': 'tcp://127.0.0.1:PORT'}";
    private static final String RECEIPT = "{'outletName': 'Kedai Test', 'orderNumber': 'A-12', "
        + "'lines': [{'name': 'Nasi Lemak', 'quantity': 2, 'unitPriceCents': 850}, "
        + "{'name': 'Teh Tarik', 'quantity': 1, 'unitPriceCents': 300, 'notes': 'Less sugar'}]";
    private static final String SENT = "Receipt sent to printer";
    private static final String PAGE = "Print command sent";
    private BuiltInPrinter printer;
    private AppHost host;

    @Before
    public void launch() {
        printer = AppHost.installBuiltInPrinter();
        host = new AppHost();
    }

    @Test
    public void printTestPageThroughTheChannel() {
        ok(PAGE, "printTestPage", "{'source': 'Till 3'}");
        has(printer.takePrinted(), "SAMPLE DINER\nSUNMI PRODUCTION TEST\n", "Source : Till 3\n", "bridge is installed.\n");
    }

    @Test
    public void printReceiptThroughTheChannel() {
        ok(SENT, "printReceipt", RECEIPT + ", 'paymentMethod': 'Cash', 'subtotalCents': 2000, 'totalCents': 2000, "
            + "'amountPaidCents': 2500, 'changeCents': 500, 'paidAt': '2026-12-18T08:20:30.999999'}");
        has(printer.takePrinted(), "Kedai Test\nPAYMENT RECEIPT\n", "Order   : A-12\nPayment : Cash\nPaid    : 18/12/2026 08:20:30\n",
            "2x Nasi Lemak\nRM 17.00\n1x Teh Tarik\n   Note: Less sugar\nRM 3.00\n", "Subtotal     RM 20.00\n----",
            "TOTAL RM 20.00\nCASH PAID RM 25.00\nCHANGE RM 5.00\n\nTerima kasih\n");
    }

    @Test
    public void printShiftReportThroughTheChannel() {
        ok("Shift report sent to printer", "printShiftReport", shift(2, ""));
        has(printer.takePrinted(), "KedaiMakan\nSHIFT CLOSED REPORT\n", "Station : Front\nShift   : shift-2026-1\n",
            "-\nSALES\nGross: RM 120.00\n-", "Opening float RM 100.00\n", "Payments      9\n", "\nManager copy\n");
    }

    @Test
    public void builtInPrinterErrorFailsEachJob() {
        printer.paperOut = true;
        String paperOut = "Printer error 2: Out of paper";
        failed(paperOut, call("printTestPage", "{}"));
        failed(paperOut, call("printReceipt", RECEIPT + "}"));
        failed(paperOut, call("printShiftReport", shift(2, "")));
    }

    @Test
    public void printFailedMessages() {
        failed("Receipt payload is required", call("printReceipt", null));
        failed("Shift report payload is required", call("printShiftReport", null));
        for (String method : new String[] {"printTestPage", "printReceipt", "printShiftReport"}) {
            failed("Local Hub printing is handled by printer-agent jobs.", call(method, "{'printerSelection': {'profile': ' Local_Hub '}}"));
        }
        AppHost.pairBluetoothPrinter("00:11:22:33:44:55", "Kitchen-BT");
        failed("Bluetooth permission is required before printing.", call("printTestPage", "{" + BT + "}"));
        AppHost.grantBluetooth(true);
        failed("Bluetooth printer address is required.", call("printReceipt", "{" + BT.replace("00:11:22:33:44:55", " ") + "}"));
        failed("LAN printer host is required.", call("printReceipt", "{" + LAN.replace("tcp://127.0.0.1:PORT", "") + "}"));
        failed("LAN printer host is required.", call("printShiftReport", "{" + LAN.replace("127.0.0.1", " ") + "}"));
    }

    @Test
    public void bluetoothReceiptGoesOutInSlices() {
        AppHost.SocketRecorder recorder = bluetooth();
        ok(SENT, "printReceipt", RECEIPT + ", " + BT + "}");
        List<Integer> writes = recorder.writes;
        assertTrue(writes.toString(), writes.size() > 1 && writes.stream().allMatch(size -> size <= 256));
        assertEquals(recorder.bytes.size(), writes.stream().mapToInt(Integer::intValue).sum());
        has(recorder.text(), "\u001b@\u001bt\u0000", "2x Nasi Lemak\n\u001ba\u0002RM 17.00\n", "Terima kasih\n");
    }

    @Test
    public void bluetoothDeadlineClosesAHungSocket() {
        AppHost.SocketRecorder recorder = bluetooth();
        shadowOf(recorder.socket).blockConnect();
        long start = System.currentTimeMillis();
        failed("Bluetooth printer did not connect within 18 s.", call("printTestPage", "{" + BT + "}"));
        assertTrue(System.currentTimeMillis() - start >= 17_500);
        assertEquals(0, recorder.bytes.size());
    }

    @Test
    public void secondJobWhileOneRunsIsBusy() {
        AppHost.SocketRecorder recorder = bluetooth();
        shadowOf(recorder.socket).blockConnect();
        boolean[] onMain = {false};
        CallResult first = new CallResult() {
            @Override
            public synchronized void success(Object value) {
                onMain[0] = Looper.getMainLooper().isCurrentThread();
                super.success(value);
            }
        };
        // send returns while the job hangs in connect: the job runs off the caller's thread.
        host.activity.engine.messenger.send(MainActivity.CHANNELS[3], new PlatformCall("printTestPage", args("{" + BT + "}")), first);
        AppHost.idle();
        assertEquals(0, first.answers);
        CallResult busy = call("printReceipt", RECEIPT + ", " + BT + "}");
        assertEquals("PRINT_BUSY", busy.errorCode);
        assertEquals("A print job is still running. Wait before printing again.", busy.errorMessage);
        shadowOf(recorder.socket).unblockConnect();
        assertTrue(AppHost.await(() -> first.answers > 0));
        assertEquals(PAGE, ((Map<?, ?>) first.value).get("message"));
        assertTrue(onMain[0]);
        AppHost.SocketRecorder next = AppHost.nextBluetoothSocket();
        ok(SENT, "printReceipt", RECEIPT + ", " + BT + "}");
        has(next.text(), "1x Teh Tarik\n");
    }

    @Test
    public void lanPrinterWithoutPortListensOn9100() throws Exception {
        String page = lan(9100, "printTestPage", "{" + LAN.replace("tcp://127.0.0.1:PORT", " 127.0.0.1 ") + "}");
        has(page, "PRINTER TEST\n", "Source : OrderHub Device\nAdapter: network_escpos\n");
    }

    @Test
    public void ticketOrReceipt() throws Exception {
        String ticket = lan(0, "printReceipt", RECEIPT + ", 'paymentMethod': 'Bar Ticket', " + LAN + "}");
        has(ticket, "SERVICE TICKET\n", "Purpose : Send/check items\n", "[ ] 2x Nasi Lemak\n[ ] 1x Teh Tarik\n", "CHECK BEFORE SERVING\n");
        lacks(ticket, "RM ", "Payment");
        ok(SENT, "printReceipt", RECEIPT + ", 'paymentMethod': 'KITCHEN ticket'}");
        has(printer.takePrinted(), "SERVICE TICKET\n", "[ ] 2x Nasi Lemak\n", "CHECK BEFORE SERVING\n");
        // The built-in path takes only the exact Kitchen Ticket as a ticket.
        ok(SENT, "printReceipt", RECEIPT + ", 'paymentMethod': 'Bar Ticket'}");
        has(printer.takePrinted(), "PAYMENT RECEIPT\n", "Payment : Bar Ticket\n", "\nRM 17.00\n");
    }

    @Test
    public void totalsShowOnlyWhatThePayloadHolds() throws Exception {
        String totals = RECEIPT + ", 'totalCents': 1850, 'discountCents': 150, 'taxCents': 0, 'changeCents': 0";
        String escPos = lan(0, "printReceipt", totals + ", " + LAN + "}");
        has(escPos, "\nDiscount                -RM 1.50\n", "TOTAL                   RM 18.50\n", "CHANGE                   RM 0.00\n");
        lacks(escPos, "Subtotal", "Tax", "CASH PAID");
        ok(SENT, "printReceipt", totals + "}");
        String builtIn = printer.takePrinted();
        has(builtIn, "\nDiscount    -RM 1.50\n--------------------------------\nTOTAL RM 18.50\nCHANGE RM 0.00\n");
        lacks(builtIn, "Subtotal", "Tax", "CASH PAID");
    }

    @Test
    public void shiftReportSectionsFollowSummaryVersion() throws Exception {
        String detail = lan(0, "printShiftReport", shift(2, ", " + LAN));
        has(detail, "-\n\u001ba\u0001SALES\n\u001ba\u0000Gross                  RM 120.00\n");
        lacks(detail, "UNAVAILABLE");
        String old = lan(0, "printShiftReport", shift(1, ", " + LAN));
        has(old, "-\n\u001ba\u0001SALES DETAIL UNAVAILABLE\n\u001ba\u0000Historical shift\n\u001ba\u0002Cash summary only\n");
        lacks(old, "Gross", "SALES\n");
    }

    @Test
    public void escPosWrapsLinesToThePaper() throws Exception {
        String json = "{'customerName': 'Siti Nurhaliza binti Abdullah Catering Services Sdn Bhd', " + LAN + "}";
        String narrow = lan(0, "printReceipt", json);
        has(narrow, "\nCustomer: Siti Nurhaliza binti\n  Abdullah Catering Services Sdn\n  Bhd\n", "\n" + "-".repeat(32) + "\n");
        String wide = lan(0, "printReceipt", json.replace("PORT'", "PORT', 'paperWidth': ' 80MM '"));
        has(wide, "\nCustomer: Siti Nurhaliza binti Abdullah Catering\n  Services Sdn Bhd\n", "\n" + "-".repeat(48) + "\n");
    }

    @Test
    public void logoFromAnotherHostIsNotFetched() throws Exception {
        try (ServerSocket other = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            ok(SENT, "printReceipt", RECEIPT + ", 'restaurantLogoUrl': 'https://127.0.0.1:" + other.getLocalPort() + "/logo.png'}");
            lacks(printer.takePrinted(), "[logo]");
            other.setSoTimeout(200);
            try (Socket fetched = other.accept()) {
                throw new AssertionError("the logo was fetched");
            } catch (SocketTimeoutException expected) {
            }
        }
    }

    private static AppHost.SocketRecorder bluetooth() {
        AppHost.grantBluetooth(true);
        AppHost.pairBluetoothPrinter("00:11:22:33:44:55", "Kitchen-BT");
        return AppHost.nextBluetoothSocket();
    }

    private static String shift(int version, String more) {
        return "{'stationLabel': 'Front', 'shiftId': 'shift-2026-12-18-a', 'summaryVersion': " + version + ", "
            + "'financialLines': [{'heading': 'SALES'}, {'label': 'Gross', 'value': 'RM 120.00'}], "
            + "'openingFloatCents': 10000, 'paymentCount': 9" + more + "}";
    }

    private String lan(int port, String method, String json) throws Exception {
        try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress())) {
            CallResult result = call(method, json.replace("PORT", String.valueOf(server.getLocalPort())));
            assertNull(result.errorMessage, result.errorCode);
            server.setSoTimeout(5_000);
            try (Socket socket = server.accept()) {
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            }
        }
    }

    private CallResult call(String method, String json) {
        return host.call(3, method, json == null ? null : args(json));
    }

    private void ok(String message, String method, String json) {
        CallResult result = call(method, json);
        assertNull(result.errorMessage, result.errorCode);
        assertEquals(message, ((Map<?, ?>) result.value).get("message"));
    }

    private static void failed(String message, CallResult result) {
        assertEquals(message, "PRINT_FAILED", result.errorCode);
        assertEquals(message, result.errorMessage);
    }

    private static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in:\n" + text, text.contains(part));
        }
    }

    private static void lacks(String text, String... parts) {
        for (String part : parts) {
            assertFalse(part + " in:\n" + text, text.contains(part));
        }
    }

    private static Map<String, Object> args(String json) {
        try {
            return (Map<String, Object>) AppHost.plain(new JSONObject(json));
        } catch (Exception e) {
            throw new IllegalArgumentException(json, e);
        }
    }
}
