/*
 * Script runner. It reads the calls file named by the calls system property, where # starts a
 * comment, @ lines set up or act on the host, and every other line is a call written as channel,
 * method and optional JSON. Device setup lines (@builtin, @bluetooth, @lan, @launch) are handled
 * by hostLine and never start the activity; the first other line launches it with the chosen
 * intent. After every line, report prints late answers to parked calls, the bytes each printer
 * received and any new speech.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import printerservice.BuiltInPrinter;

import results.CallResult;

/**
 * The README's start: plays the host for MainActivity and runs the calls of the file named by
 * -Dcalls, printing each reply, what the printers received and what was spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample {
    /**
     * Stays null until the first line that needs the activity, so the setup lines before it can
     * still change devices and the launch intent.
     */
    private AppHost host;
    private BuiltInPrinter builtIn;
    private AppHost.SocketRecorder bluetooth;
    /**
     * Filled by the LAN reader thread, so every access is synchronized on it.
     */
    private final ByteArrayOutputStream lan = new ByteArrayOutputStream();
    private Intent launch = new Intent(Intent.ACTION_MAIN);
    /**
     * Parked calls with their method names, in the order sent, kept until report sees them
     * answered.
     */
    private final Map<CallResult, String> waiting = new LinkedHashMap<>();
    /**
     * Index of the next spoken sentence to print; it is reset when the engine is gone, because a
     * new engine starts a fresh list.
     */
    private int spokenSeen;

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The split keeps at most three parts so the JSON argument keeps its spaces: ch m
            // {"a": 1} splits into ch, m and {"a": 1}.
            String[] words = line.split("\\s+", 3);
            // hostLine is tried first for every @ line, even after launch; only the @ lines it
            // rejects and the plain calls need the host.
            if (!line.startsWith("@") || !hostLine(words, line)) {
                if (host == null) {
                    start();
                }
                if (line.startsWith("@")) {
                    afterLaunch(words);
                } else {
                    // The JSON text is parsed and then made plain, so an object arrives as a map
                    // and an array as a list.
                    CallResult result = host.call(words[0], words[1], words.length > 2 ? AppHost.plain(new JSONTokener(words[2]).nextValue()) : null);
                    answer(result, words[1]);
                }
            }
            report();
        }
    }

    /**
     * Host lines that come before the launch; false for the others.
     */
    private boolean hostLine(String[] words, String line) throws Exception {
        // For @bluetooth ADDRESS NAME, the name is the whole rest of the line, because the split
        // keeps three parts.
        switch (words[0]) {
            case "@builtin":
                builtIn = AppHost.installBuiltInPrinter();
                return true;
            case "@bluetooth":
                AppHost.pairBluetoothPrinter(words[1], words.length > 2 ? words[2] : null);
                bluetooth = AppHost.nextBluetoothSocket();
                return true;
            case "@lan":
                listen(Integer.parseInt(words[1]));
                return true;
            case "@launch":
                // Only matters before the host starts; once launched, the stored intent is no
                // longer read.
                launch = new Intent(Intent.ACTION_VIEW, Uri.parse(words[1]));
                return true;
            default:
                return false;
        }
    }

    private void afterLaunch(String[] words) {
        ShadowActivity activity = shadowOf(host.activity);
        switch (words[0]) {
            case "@intent":
                host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])));
                break;
            case "@pick":
                Intent data = null;
                if (words.length > 1) {
                    // Rejoins everything after @pick and splits it on whitespace into URIs. The
                    // first URI becomes both the data and the clip's first item, and the rest are
                    // added to the clip.
                    String[] uris = String.join(" ", List.of(words).subList(1, words.length)).split("\\s+");
                    data = new Intent().setData(Uri.parse(uris[0]));
                    ClipData clip = ClipData.newRawUri("picked", Uri.parse(uris[0]));
                    for (int i = 1; i < uris.length; i++) {
                        clip.addItem(new ClipData.Item(Uri.parse(uris[i])));
                    }
                    data.setClipData(clip);
                }
                // Answers the next activity started for a result: with no URIs the result is
                // cancelled, otherwise it is OK with the data.
                activity.receiveResult(activity.getNextStartedActivityForResult().intent,
                    data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                break;
            case "@grant":
            case "@deny":
                boolean granted = words[0].equals("@grant");
                AppHost.grantBluetooth(granted);
                // 0 and -1 are the package manager's granted and denied codes, one for each
                // permission in AppHost.BLUETOOTH.
                int[] results = {granted ? 0 : -1, granted ? 0 : -1};
                host.activity.onRequestPermissionsResult(4317, AppHost.BLUETOOTH, results);
                break;
            case "@destroy":
                host.controller.pause().stop().destroy();
                break;
            default:
                System.out.println("  unknown host line");
        }
    }

    private void start() {
        // The link-event listener is attached right after launch, so only intents sent later print
        // events.
        host = new AppHost(launch);
        host.activity.engine.messenger.listen("com.llfbandit.app_links/events", null,
            event -> System.out.println("  link event: " + event));
    }

    private void answer(CallResult result, String label) {
        // No answer yet means the call was parked, so report prints it once it is answered.
        if (result.answers == 0) {
            System.out.println("  (waiting)");
            waiting.put(result, label);
        } else {
            System.out.println("  " + reply(result));
        }
    }

    private static String reply(CallResult result) {
        if (result.notImplemented) {
            return "not implemented";
        }
        if (result.errorCode != null) {
            return "error " + result.errorCode + ": " + result.errorMessage;
        }
        // JSONObject.wrap turns maps and lists into JSON values for printing.
        return String.valueOf(JSONObject.wrap(result.value));
    }

    /**
     * What happened since the last line: late replies, printed output and speech.
     */
    private void report() throws Exception {
        if (host == null) {
            return;
        }
        // Lets any running alert end and reports status 0, TextToSpeech.SUCCESS, to a new engine,
        // so its speech is on the list before that list is read below.
        host.finishAlert(0);
        for (Iterator<Map.Entry<CallResult, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<CallResult, String> entry = it.next();
            if (entry.getKey().answers > 0) {
                System.out.println("  " + entry.getValue() + " answered: " + reply(entry.getKey()));
                it.remove();
            }
        }
        if (builtIn != null) {
            // The printed text is turned into bytes so it takes the same formatting path as the
            // socket output.
            print("built-in printer", builtIn.takePrinted().getBytes("UTF-8"));
        }
        if (bluetooth != null && bluetooth.bytes.size() > 0) {
            print("bluetooth printer", bluetooth.bytes.toByteArray());
            // A fresh socket is installed after its output is printed, so the next job's bytes
            // start from empty.
            bluetooth = AppHost.nextBluetoothSocket();
        }
        // Reading and resetting happen under the reader thread's lock, so no chunk can arrive
        // between the two and be lost.
        synchronized (lan) {
            print("LAN printer", lan.toByteArray());
            lan.reset();
        }
        List<String> spoken = host.spoken();
        for (; spokenSeen < spoken.size(); spokenSeen++) {
            System.out.println("  spoken: " + spoken.get(spokenSeen));
        }
        if (host.activity.textToSpeech == null) {
            spokenSeen = 0;
        }
    }

    private static void print(String printer, byte[] data) {
        if (data.length == 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            int c = b & 0xff;
            // A newline starts an indented line, printable ASCII shows as itself and every other
            // byte shows as two hex digits; for example, 0x1B prints as <1B>.
            text.append(c == '\n' ? "\n    " : c >= 32 && c < 127 ? String.valueOf((char) c) : String.format("<%02X>", c));
        }
        System.out.println("  " + printer + " received:\n    " + text.toString().stripTrailing());
    }

    private void listen(int port) throws Exception {
        // Listens on loopback only, with a backlog of 5; the port must be free or the constructor
        // throws.
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                // Connections are read one after another until each one closes; any error ends the
                // thread.
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        synchronized (lan) {
                            lan.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        // A daemon thread, so the blocked accept loop does not keep the JVM running after the
        // test.
        thread.setDaemon(true);
        thread.start();
    }
}
