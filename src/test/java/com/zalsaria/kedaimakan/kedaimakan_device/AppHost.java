/*
 * Test host for MainActivity under Robolectric. Static helpers prepare the printer service
 * package, a paired Bluetooth device with its recording socket, and the Bluetooth permissions; the
 * constructor then builds and runs the activity. Calls go through the activity engine's messenger
 * into a CallResult, and the main looper is pumped until an answer arrives or the call is parked
 * on the activity or on the picker holder. All waiting goes through await, which gives up after 25
 * seconds and returns false instead of failing, so callers check the result's state themselves.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.alerts.ActivityHolder;

import bridge.PlatformCall;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import printerservice.BuiltInPrinter;

import results.CallResult;

/**
 * The host's part under Robolectric: the devices, the launch of MainActivity, and calls sent
 * through the engine's messenger with their replies awaited.
 */
final class AppHost {
    /**
     * Package of the printer service; the bind intent built from it must equal the one the
     * activity binds with for the returned printer to be reached.
     */
    static final String PRINTER_PACKAGE = "woyou.aidlservice.jiuiv5";
    /**
     * Both Bluetooth runtime permissions, always granted or denied together and passed in this
     * order to onRequestPermissionsResult.
     */
    static final String[] BLUETOOTH = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppHost(Intent launch) {
        // setup() takes the activity through create, start and resume, so its onCreate work, such
        // as binding the printer service, is done before the constructor returns.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Runs main-looper tasks posted during launch, so tests start from a settled state.
        idle();
    }

    AppHost() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Installs the printer service package, whose service is the returned stand-in.
     */
    static BuiltInPrinter installBuiltInPrinter() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PRINTER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Serial number, model and two version strings the printer reports; MainActivityTest reads
        // the model back through the proxy.
        BuiltInPrinter printer = new BuiltInPrinter("SN-0042", "T2 Lite", "5.1.0", "3.2.7");
        Intent bind = new Intent(PRINTER_PACKAGE + ".IWoyouService").setPackage(PRINTER_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, new ComponentName(PRINTER_PACKAGE, PRINTER_PACKAGE + ".PrinterService"), printer);
        return printer;
    }

    static BluetoothDevice pairBluetoothPrinter(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setEnabled(true);
        // The adapter is switched on and this device becomes the only bonded one, replacing any
        // earlier pairing.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    static void grantBluetooth(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BLUETOOTH);
        }
    }

    /**
     * The socket the next Bluetooth connection gets, recording what is written to it.
     */
    static SocketRecorder nextBluetoothSocket() {
        // A socket with no real connection. Its output goes to the recorder, and putting it in the
        // shadow's static bluetoothSocket field makes it the socket the next connection gets.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        SocketRecorder recorder = new SocketRecorder(socket);
        shadowOf(socket).setOutputStream(recorder);
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
        return recorder;
    }

    /**
     * Sends a call on a MainActivity channel and waits for its reply, or until it is parked.
     */
    CallResult call(int kind, String method, Object arguments) {
        // kind indexes MainActivity.CHANNELS; MainActivityTest pairs 0 to 3 with pickFiles,
        // setKeepAwake, playAlert and listPrinterDevices.
        return call(MainActivity.CHANNELS[kind], method, arguments);
    }

    CallResult call(String channel, String method, Object arguments) {
        CallResult result = new CallResult();
        // The CallResult is the reply sink; its answers count rises each time the handler replies.
        activity.engine.messenger.send(channel, new PlatformCall(method, arguments), result);
        // Parked calls are held for a later result and never answer here, so without the parked
        // check they would wait out the full 25 s.
        await(() -> result.answers > 0 || parked(result));
        return result;
    }

    boolean parked(CallResult result) {
        // Uses identity: a call counts as parked only if this very CallResult object is held by
        // the activity or by the picker holder.
        return activity.pendingResult == result
            || ((ActivityHolder) activity.pickerRegistry.getValue()).pendingResult == result;
    }

    /**
     * Waits for a running alert to end, then lets a speech engine it made report status.
     */
    void finishAlert(int ttsStatus) {
        await(() -> !activity.alertPlaying);
        TextToSpeech tts = activity.textToSpeech;
        // ttsReady means the engine has already reported, so onInit is not called twice; a null
        // engine means no speech was attempted.
        if (tts != null && !activity.ttsReady) {
            shadowOf(tts).getOnInitListener().onInit(ttsStatus);
        }
    }

    List<String> spoken() {
        TextToSpeech tts = activity.textToSpeech;
        // Returns an empty list when there is no engine, so callers can compare against an
        // expected list directly.
        return tts == null ? new ArrayList<>() : ((ShadowTextToSpeech) Shadow.extract(tts)).getSpokenTextList();
    }

    /**
     * JSON as the engine hands arguments over: maps, lists, strings, numbers and booleans.
     */
    static Object plain(Object json) {
        // Converts recursively: arrays become lists, objects become insertion-ordered maps,
        // JSONObject.NULL becomes null and other values pass through; for example, {"a":[1,null]}
        // becomes a map from a to the list 1, null.
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).opt(i)));
            }
            return list;
        }
        if (!(json instanceof JSONObject)) {
            return json == JSONObject.NULL ? null : json;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        ((JSONObject) json).keys().forEachRemaining(key -> map.put(key, plain(((JSONObject) json).opt(key))));
        return map;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, for at most 25 s.
     */
    static boolean await(BooleanSupplier done) {
        // done is checked before the deadline, so a condition that holds on the last pump still
        // returns true; the 10 ms sleep gives background threads time to progress.
        long end = System.currentTimeMillis() + 25_000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked exception, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A Bluetooth socket's output: the bytes and the size of each write.
     */
    static final class SocketRecorder extends PipedOutputStream {
        final BluetoothSocket socket;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final List<Integer> writes = new ArrayList<>();

        SocketRecorder(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public synchronized void write(byte[] data, int offset, int length) {
            bytes.write(data, offset, length);
            writes.add(length);
        }

        @Override
        public synchronized void write(int b) {
            // A single byte takes the array path, so it counts as a one-byte write.
            write(new byte[]{(byte) b}, 0, 1);
        }

        /**
         * Nothing is buffered, so flush has nothing to do.
         */
        @Override
        public void flush() {
        }

        String text() {
            // ISO-8859-1 maps each byte to exactly one char, so control and high bytes survive
            // unchanged.
            return bytes.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }
}
