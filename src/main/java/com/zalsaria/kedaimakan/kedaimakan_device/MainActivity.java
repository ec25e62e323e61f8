/*
 * Hosts the device-side printing, alert and content-picking logic behind an activity. Static
 * helpers read loosely typed configuration maps by trimming strings and coercing numbers to int,
 * and instance methods use them to list printers, send ESC/POS byte payloads over Bluetooth RFCOMM
 * or a TCP socket, play synthesized tones, vibrate and raise volume. A CallResult is
 * either answered at once or parked in pendingResult or the picker handler until an activity
 * result, a permission result or onDestroy completes it. The built-in printer service is bound in
 * onCreate and unbound in onDestroy, and printInProgress lets only one print job run at a time.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import support.ErrorHelper;

import app.compat.VibrationLocaleCompat;

import app.alerts.AlertPulse;
import app.alerts.BluetoothConnector;
import app.alerts.CallbackRunnable;
import app.alerts.CloseSocketTask;
import app.alerts.ActivityHolder;
import app.alerts.PickerHolderFactory;
import app.alerts.PrinterServiceConnection;

import printer.aidl.AidlPrinterProxy;
import printer.aidl.PrinterService;

import host.BaseActivity;
import host.HostEngine;

import app.alerts.MethodCallHandler;
import app.links.AppLinksPlugin;

import channels.PluginChannel;

import results.CallResult;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import text.StringUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MainActivity extends BaseActivity {
    /**
     * Package whose presence decides whether the built-in printer is listed and whether
     * bindPrinterService tries to bind at all.
     */
    private static final String SUNMI_PACKAGE = "woyou.aidlservice.jiuiv5";
    /**
     * Intent action used with setPackage(SUNMI_PACKAGE) so the bind targets that one package only.
     */
    private static final String SUNMI_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    /**
     * Request code that onActivityResult treats as the content-pick result; every other code goes
     * to the superclass.
     */
    public static final int PICK_FILES_REQUEST_CODE = 4318;
    /**
     * Request code that onRequestPermissionsResult answers by completing the parked printer-list
     * callback.
     */
    public static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 4317;

    /**
     * Bluetooth payloads are written in slices of at most this many bytes, with a pause between
     * slices.
     */
    private static final int BLUETOOTH_SOCKET_CHUNK_BYTES = 256;

    /**
     * Pause after each slice except the last; five times this value is also waited after
     * connecting, before the first write.
     */
    private static final long BLUETOOTH_CHUNK_PAUSE_MS = 20L;

    /**
     * Deadline for the whole Bluetooth transfer, connect included, after which CloseSocketTask
     * fires.
     */
    private static final long BLUETOOTH_TOTAL_TIMEOUT_MS = 18_000L;

    /**
     * Remote printer service; listPrinters casts it to AidlPrinterProxy to read the id and model,
     * and onDestroy clears it.
     */
    public PrinterService printerService;
    /**
     * Checked by onDestroy so unbindService is called only when this flag is set; onDestroy resets
     * it to false.
     */
    public boolean printerServiceBound;
    /**
     * Volatile so that a write on one thread is seen by reads on other threads.
     */
    public volatile boolean alertPlaying;
    public TextToSpeech textToSpeech;
    /**
     * Reset to false in onDestroy after the engine in textToSpeech is stopped and shut down.
     */
    public volatile boolean ttsReady;
    /**
     * Parked printer-list callback, completed with listPrinters() by a permission result or by
     * onDestroy and then set to null so it is answered once.
     */
    public CallResult pendingResult;
    /**
     * Set by runPrintJob through compareAndSet; nothing in this class sets it back to false.
     */
    public final AtomicBoolean printInProgress = new AtomicBoolean(false);

    /**
     * Provides the ActivityHolder whose pendingResult holds the callback waiting for a
     * content-pick result.
     */
    public final Lazy pickerRegistry =
            LazyKt.lazy(new PickerHolderFactory(0, this));

    public final PrinterServiceConnection serviceConnection = new PrinterServiceConnection(this);

    /**
     * Checks "address" first, then "deviceId". Non-String values are skipped and the rest are
     * trimmed, and the first non-empty one wins. Example: address "  " and deviceId " AA " gives
     * "AA". Returns null for a null map or when no candidate is non-empty.
     */
    public static String resolveAddress(Map<?, ?> connectionConfig) {
        Iterable candidates = CollectionsKt.listOf(connectionConfig != null ? connectionConfig.get("address") : null, connectionConfig != null ? connectionConfig.get("deviceId") : null);
        ArrayList<String> candidateStrings = new ArrayList<>();
        for (Object candidate : candidates) {
            String candidateStr = candidate instanceof String ? (String)candidate : null;
            if (candidateStr != null) candidateStrings.add(candidateStr);
        }
        ArrayList<String> addresses = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(candidateStrings, 10));
        for (String string : candidateStrings) addresses.add(StringsKt.trim(string).toString());
        for (Object address : addresses) {
            if (((String)address).length() > 0) {
                return (String)address;
            }
        }
        return null;
    }

    /**
     * Maps the "paperWidth" text to a character count per printed line. The value is trimmed and
     * lower-cased with Locale.US, so " 80MM " matches "80mm" and gives 48. A missing, non-String
     * or other value gives 32.
     */
    public static int paperColumns(Map<?, ?> connectionConfig) {
        Object paperWidthObj = connectionConfig != null ? connectionConfig.get("paperWidth") : null;
        String paperWidthStr = paperWidthObj instanceof String ? (String)paperWidthObj : null;
        String paperWidth = paperWidthStr != null ? StringsKt.trim(paperWidthStr).toString() : null;
        if (paperWidth != null) {
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            paperWidth = paperWidth.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(paperWidth, "toLowerCase(...)");
        }
        return Intrinsics.areEqual(paperWidth, "80mm") || Intrinsics.areEqual(paperWidth, "mm80") ? 48 : 32;
    }

    /**
     * Returns the trimmed, lower-cased "profile" text, which sendToPrinter compares with
     * "bluetooth_escpos" and "network_escpos". A missing or non-String value falls back to the
     * built-in profile name. An empty string is returned as is, not replaced.
     */
    public static String printerProfile(Map<?, ?> connectionConfig) {
        Object profileObj = connectionConfig != null ? connectionConfig.get("profile") : null;
        String profileStr = profileObj instanceof String ? (String)profileObj : null;
        String profile = profileStr != null ? StringsKt.trim(profileStr).toString() : null;
        if (profile != null) {
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            String raw = profile.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(raw, "toLowerCase(...)");
            return raw;
        }
        return "sunmi_builtin";
    }

    /**
     * Returns the "printerSelection" entry only when it is a Map, otherwise null; there is no
     * copy, so it is the caller's map.
     */
    public static Map printerSelection(Map<?, ?> connectionConfig) {
        Object selectionObj = connectionConfig != null ? connectionConfig.get("printerSelection") : null;
        return selectionObj instanceof Map ? (Map)selectionObj : null;
    }

    /**
     * A new instance on every call, which matters because SimpleDateFormat keeps mutable state and
     * is not safe to share across threads.
     */
    public static SimpleDateFormat timestampFormat() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("ms", "MY"));
    }

    /**
     * The named presets take priority over ringerKey: ringerKey is consulted only when soundPreset
     * matches none of the three, and any other key gets the last pattern. Each AlertPulse holds a
     * frequency in Hz, a tone length and a trailing gap in ms, which is how playTones reads them;
     * the last pulse has no gap.
     */
    public static List buildTonePattern(String soundPreset, String ringerKey) {
        if (soundPreset.equals("waiter_call")) {
            return CollectionsKt.listOf(new AlertPulse(1480.0, 240, 90), new AlertPulse(1020.0, 300, 140), new AlertPulse(1480.0, 240, 90), new AlertPulse(1020.0, 420, 120), new AlertPulse(1320.0, 260, 0));
        } else if (soundPreset.equals("pickup_call")) {
            return CollectionsKt.listOf(new AlertPulse(1040.0, 260, 90), new AlertPulse(1320.0, 280, 120), new AlertPulse(1560.0, 260, 90), new AlertPulse(1320.0, 480, 0));
        } else if (soundPreset.equals("overdue")) {
            return CollectionsKt.listOf(new AlertPulse(1180.0, 210, 90), new AlertPulse(760.0, 210, 90), new AlertPulse(1180.0, 210, 90), new AlertPulse(760.0, 260, 140), new AlertPulse(1180.0, 360, 0));
        } else if (ringerKey.equals("bell")) {
            return CollectionsKt.listOf(new AlertPulse(1320.0, 190, 90), new AlertPulse(1320.0, 210, 150), new AlertPulse(1660.0, 230, 90), new AlertPulse(1660.0, 260, 180), new AlertPulse(1320.0, 420, 0));
        } else {
            return CollectionsKt.listOf(new AlertPulse(880.0, 260, 100), new AlertPulse(1175.0, 260, 100), new AlertPulse(1320.0, 340, 160), new AlertPulse(1175.0, 260, 100), new AlertPulse(1320.0, 520, 0));
        }
    }

    /**
     * Divides by 100.0 and formats with two decimals using Locale.US, so the separator is always a
     * dot: 1234 gives "RM 12.34" and -5 gives "RM -0.05".
     */
    public static String formatCents(int amountCents) {
        double amount = amountCents / 100.0;
        Locale locale = Locale.US;
        Object[] args = {amount};
        return String.format(locale, "RM %.2f", Arrays.copyOf(args, args.length));
    }

    /**
     * Patterns are tried in order, and the first one that parses wins. The 'Z' patterns come first
     * and are read as UTC, because DateFormat.parse accepts a matching prefix and ignores trailing
     * text: a shorter local pattern tried earlier would read a UTC value as local time. Output
     * uses timestampFormat in the device's default time zone. A fraction longer than three digits
     * is cut to milliseconds first, since SSS would read all of its digits as milliseconds.
     */
    public static String formatPaidAt(String raw) {
        String value = StringsKt.trim(raw).toString().replaceFirst("(\\.\\d{3})\\d+", "$1");
        SimpleDateFormat output = timestampFormat();
        List<String> patterns = CollectionsKt.listOf(new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"});
        for (String pattern : patterns) {
            DateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            // Only the patterns with a literal 'Z' get a UTC parser; the others parse in the
            // device's default zone.
            if (StringsKt.contains(pattern, "'Z'", false)) {
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            Object parseResult;
            try {
                parseResult = parser.parse(value);
            } catch (Throwable e1) {
                // A parse failure becomes a Result failure, which the next line maps to null so the
                // loop moves on to the next pattern.
                parseResult = ResultKt.createFailure(e1);
            }
            Date parsed = (Date) (parseResult instanceof Result.Failure ? null : parseResult);
            if (parsed != null) {
                String formatted = output.format(parsed);
                Intrinsics.checkNotNullExpressionValue(formatted, "output.format(parsed)");
                return formatted;
            }
        }
        // When no pattern fits, the first 19 characters are kept and every 'T' becomes a space,
        // giving a readable date-time shape without conversion. Shorter input is kept whole.
        return StringsKt.replace(StringsKt.take(value, 19), 'T', ' ', false);
    }

    /**
     * Converts numeric types by truncating toward zero, so 7.9 becomes 7, and a Long above the int
     * range wraps. Any other type is converted through toString and parsed, and defaultValue is
     * returned when the key is missing or the parse yields null.
     */
    public static int intParam(Map<?, ?> source, String key, int defaultValue) {
        Object rawValue = source.get(key);
        if (rawValue == null) {
            return defaultValue;
        }
        if (rawValue instanceof Integer) {
            return (Integer) rawValue;
        } else if (rawValue instanceof Long) {
            return (int) (long) (Long) rawValue;
        } else if (rawValue instanceof Double) {
            return (int) (double) (Double) rawValue;
        } else if (rawValue instanceof Float) {
            return (int) (float) (Float) rawValue;
        } else {
            Integer parsed = StringsKt.toIntOrNull(rawValue.toString());
            return parsed != null ? parsed : defaultValue;
        }
    }

    /**
     * Returns the trimmed text only when the value is a String with at least one character left;
     * blanks, non-Strings and missing keys all give null.
     */
    public static String stringParam(Map<?, ?> source, String key) {
        Object rawValue = source.get(key);
        String stringValue;
        if (rawValue instanceof String) {
            stringValue = (String) rawValue;
        } else {
            stringValue = null;
        }
        if (stringValue != null) {
            String trimmed = StringsKt.trim(stringValue).toString();
            if (trimmed != null && trimmed.length() > 0) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Renders every pulse into one buffer and plays it in a single pass, blocking the calling
     * thread until playback should have finished. Sample counts use integer math at 44100 Hz: a
     * 240 ms tone with a 90 ms gap gives 330 * 44100 / 1000 = 14553 samples. The waiter_call
     * pattern sums to 83790 samples, about 1.9 s.
     */
    public static void playTones(List pulses) throws InterruptedException {
        Iterator iterator = pulses.iterator();
        int totalSamples = 0;
        while (iterator.hasNext()) {
            AlertPulse pulse = (AlertPulse) iterator.next();
            totalSamples += (pulse.durationMs + pulse.gapMs) * 44100 / 1000;
        }
        // Play at least half a second of audio.
        if (totalSamples < 22050) {
            // 22050 samples is half a second at 44100 Hz; the padding stays zero and so plays as
            // silence.
            totalSamples = 22050;
        }
        short[] samples = new short[totalSamples];
        // Shared write cursor across all pulses, so each tone starts where the previous gap ended.
        int position = 0;
        for (AlertPulse pulse : (List<AlertPulse>) pulses) {
            int toneSamples = pulse.durationMs * 44100 / 1000;
            int gapSamples = pulse.gapMs * 44100 / 1000;
            double sampleRate = 44100;
            // 0.018 s gives a 793-sample fade-in, and 0.035 s below gives a 1543-sample fade-out;
            // the floors of 1 keep the divisions below from using zero.
            int attackSamples = (int) (0.018 * sampleRate);
            if (attackSamples < 1) {
                attackSamples = 1;
            }
            int releaseSamples = (int) (0.035 * sampleRate);
            if (releaseSamples < 1) {
                releaseSamples = 1;
            }
            // Stops early if the buffer is full, so position never indexes past totalSamples.
            for (int index = 0; index < toneSamples && position < totalSamples; position++, index++) {
                double sampleIndex = index;
                double time = sampleIndex / sampleRate;
                // Fade in and out at the edges of each tone to avoid clicks.
                double envelope;
                if (index < attackSamples) {
                    envelope = sampleIndex / attackSamples;
                } else {
                    // Counts samples left in this tone, so the fade-out ramps toward zero over the
                    // final releaseSamples samples.
                    int remaining = toneSamples - index;
                    if (remaining < releaseSamples) {
                        envelope = (double) remaining / releaseSamples;
                    } else {
                        envelope = 1.0;
                    }
                }
                // Clamps the envelope to the 0 to 1 range; values above 1 keep the initial gain of
                // 1.0.
                double gain = 1.0;
                if (envelope < 0.0) {
                    gain = 0.0;
                } else if (!(envelope > 1.0)) {
                    gain = envelope;
                }
                // Scales the sine by envelope, pulse volume and 0.86 of full scale, so peaks stay
                // below the 16-bit limit; coerceIn still clamps to the short range before the
                // narrowing cast.
                samples[position] = (short) RangesKt.coerceIn((int) (Math.sin(pulse.frequencyHz * 6.283185307179586 * time) * gain * pulse.gain * 0.86 * 32767),
                        -32768, 32767);
            }
            // Skips over the gap samples, which stay zero, and clamps the cursor to the buffer
            // end.
            position += gapSamples;
            if (position > totalSamples) {
                position = totalSamples;
            }
        }
        // Usage 4 is the alarm usage and content type 4 is sonification; the format is 16-bit PCM
        // (encoding 2), mono (mask 4), matching the short samples.
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build();
        // Transfer mode 0 is static mode, so the whole clip is written before play; the buffer
        // size is two bytes per short sample.
        AudioTrack track = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(format)
                .setBufferSizeInBytes(totalSamples * 2).setTransferMode(AudioTrack.MODE_STATIC).build();
        try {
            track.write(samples, 0, totalSamples);
            track.play();
            // Sleeps for the clip length plus 180 ms before stopping, because play() returns
            // immediately and stop() in the finally block would otherwise cut the sound off.
            Thread.sleep(totalSamples * 1000L / 44100 + 180L);
        } finally {
            // Runs even when write, play or the sleep throws, so the track is always released; an
            // interrupt surfaces as InterruptedException.
            track.stop();
            track.release();
        }
    }

    /**
     * Scales the image down to fit within 220 by 96 pixels, never enlarging it, because the scale
     * is capped at 1.0. Example: 440x120 gives scales 0.5 and 0.8, so 0.5 applies and the result
     * is 220x60. The input bitmap is always recycled, whether or not it was scaled, so callers
     * must not use it afterwards.
     */
    public static Bitmap prepareLogo(Bitmap bitmap) {
        int width = bitmap.getWidth();
        // A width or height of 0 is treated as 1, so the division never runs on zero.
        float widthScale = (float) 220 / (width < 1 ? 1 : width);
        int height = bitmap.getHeight();
        float scale = Math.min(1.0F, Math.min(widthScale, (float) 96 / (height < 1 ? 1 : height)));
        int targetWidth = (int) (bitmap.getWidth() * scale);
        if (targetWidth < 1) {
            targetWidth = 1;
        }
        int targetHeight = (int) (bitmap.getHeight() * scale);
        if (targetHeight < 1) {
            targetHeight = 1;
        }
        if (targetWidth != bitmap.getWidth() || targetHeight != bitmap.getHeight()) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // Frees the original as soon as the scaled copy exists; bitmap now refers to the copy,
            // which is recycled after drawing.
            bitmap.recycle();
            bitmap = scaled;
        }
        // Draw onto a white background so transparent areas print as blank paper.
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        if (bitmap != output) {
            bitmap.recycle();
        }
        return output;
    }

    /**
     * Same conversion rules as intParam, but a missing or unparseable value gives null instead of
     * a default.
     */
    public static final Integer numberParam(Map<?, ?> source, String key) {
        Object rawValue = source.get(key);
        if (rawValue == null) {
            return null;
        } else if (rawValue instanceof Integer) {
            return (Integer) rawValue;
        } else if (rawValue instanceof Long) {
            return (int) (long) (Long) rawValue;
        } else if (rawValue instanceof Double) {
            return (int) (double) (Double) rawValue;
        } else if (rawValue instanceof Float) {
            return (int) (float) (Float) rawValue;
        } else {
            return StringsKt.toIntOrNull(rawValue.toString());
        }
    }

    /**
     * Returns the trimmed text, or null for a missing, non-String or blank value.
     */
    public static final String getTrimmedText(Map<?, ?> source, String key) {
        Object rawText = source.get(key);
        String rawString;
        if (rawText instanceof String) {
            rawString = (String) rawText;
        } else {
            rawString = null;
        }
        if (rawString != null) {
            String trimmed = StringsKt.trim(rawString).toString();
            if (trimmed != null && trimmed.length() > 0) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Truncates numbers to int, parses other values through toString, and falls back to 0 when the
     * key is missing or the parse yields null.
     */
    public static final int centsParam(Map<?, ?> source, String key) {
        Object rawValue = source.get(key);
        if (rawValue == null) return 0;
        if (rawValue instanceof Integer) return (Integer) rawValue;
        if (rawValue instanceof Long) return (int) (long) (Long) rawValue;
        if (rawValue instanceof Double) return (int) (double) (Double) rawValue;
        if (rawValue instanceof Float) return (int) (float) (Float) rawValue;
        Integer parsed = StringsKt.toIntOrNull(rawValue.toString());
        return parsed != null ? parsed : 0;
    }

    /**
     * Same result as centsParam for every input: 0 on a missing or unparseable value,
     * truncation for floating-point values.
     */
    public static final int getIntOrZero(Map<?, ?> source, String key) {
        Object rawValue = source.get(key);
        if (rawValue == null) {
            return 0;
        } else if (rawValue instanceof Integer) {
            return (Integer) rawValue;
        } else if (rawValue instanceof Long) {
            return (int) (long) (Long) rawValue;
        } else if (rawValue instanceof Double) {
            return (int) (double) (Double) rawValue;
        } else if (rawValue instanceof Float) {
            return (int) (float) (Float) rawValue;
        } else {
            Integer parsed = StringsKt.toIntOrNull(rawValue.toString());
            return parsed != null ? parsed : 0;
        }
    }

    /**
     * Returns the trimmed String value, or null when it is missing, not a String or blank after
     * trimming.
     */
    public static final String findTrimmedText(Map<?, ?> source, String key) {
        Object value = source.get(key);
        String textValue;
        if (value instanceof String) {
            textValue = (String) value;
        } else {
            textValue = null;
        }
        if (textValue != null) {
            String trimmed = StringsKt.trim(textValue).toString();
            if (trimmed != null && trimmed.length() > 0) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * Builds the reply for a printer-list request: a map with "devices",
     * "bluetoothPermissionRequired", "bluetoothEnabled" and "bluetoothError". Each device entry
     * carries the profile that printerProfile later reads back and the "address" that
     * resolveAddress reads, so an entry can be passed to sendToPrinter as its connection map.
     * Failures are reported in bluetoothError instead of being thrown.
     */
    public final Map<?, ?> listPrinters() {
        ArrayList devices = new ArrayList<>();
        String str = "profile";
        PrinterService printerService = this.printerService;
        boolean sunmiInstalled = false;
        try {
            // Throws NameNotFoundException when the package is absent, which leaves sunmiInstalled
            // false and omits the built-in entry.
            getPackageManager().getPackageInfo(SUNMI_PACKAGE, 0);
            sunmiInstalled = true;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        if (sunmiInstalled) {
            String sunmiId;
            if (printerService != null) {
                try {
                    // Id and model queries are each guarded, so an unbound service or a failing
                    // remote call only falls back to defaults.
                    sunmiId = ((AidlPrinterProxy) printerService).getPrinterId();
                } catch (Exception e1) {
                    sunmiId = null;
                }
            } else {
                sunmiId = null;
            }
            String resolvedSunmiId = sunmiId != null ? sunmiId : "sunmi_builtin";
            String sunmiModel;
            if (printerService != null) {
                try {
                    sunmiModel = ((AidlPrinterProxy) printerService).getPrinterModel();
                } catch (Exception e1) {
                    sunmiModel = null;
                }
            } else {
                sunmiModel = null;
            }
            // Falls back to the device's Build.MODEL when the service gives no model.
            String displayModel = sunmiModel != null ? sunmiModel : Build.MODEL;
            devices.add(MapsKt.mapOf(
                new Pair(str, "sunmi_builtin"),
                new Pair("id", resolvedSunmiId),
                new Pair("label", "Built-in SUNMI"),
                new Pair("model", displayModel),
                new Pair("paperWidth", "mm58"),
                new Pair("paired", Boolean.TRUE),
                new Pair("certified", StringsKt.equals(Build.MANUFACTURER, "SUNMI", true))
            ));
        }

        Object bluetoothManagerService = getSystemService("bluetooth");
        // Prefers the adapter from BluetoothManager and falls back to the legacy default adapter
        // below.
        BluetoothAdapter bluetoothAdapter = (bluetoothManagerService instanceof BluetoothManager ? (BluetoothManager) bluetoothManagerService : null) != null ? ((BluetoothManager) bluetoothManagerService).getAdapter() : null;
        if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean permissionRequired = lacksBluetoothPermission();
        Object enabledCheckResult;
        try {
            // Guarded because isEnabled can throw; any failure counts as disabled through the
            // Result.Failure check below.
            enabledCheckResult = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        } catch (Throwable e1) {
            enabledCheckResult = ResultKt.createFailure(e1);
        }
        Boolean bluetoothEnabled = (Boolean)(enabledCheckResult instanceof Result.Failure ? Boolean.FALSE : enabledCheckResult);
        String bluetoothError = null;
        if (bluetoothAdapter != null && !permissionRequired) {
            try {
                // Bonded devices are read only when an adapter exists and the runtime permissions
                // are granted.
                Iterable pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices != null) {
                    for (BluetoothDevice device : (Iterable<BluetoothDevice>)pairedDevices) {
                        String deviceId = device.getAddress();
                        String name = device.getName();
                        if (name == null) {
                            // The label falls back from the device name to the address, then to a
                            // fixed text.
                            name = device.getAddress();
                        }
                        if (name == null) {
                            name = "Bluetooth printer";
                        }
                        devices.add(MapsKt.mapOf(
                            new Pair(str, "bluetooth_escpos"),
                            new Pair("id", deviceId),
                            new Pair("label", name),
                            new Pair("model", "Paired device (ESC/POS printer required)"),
                            new Pair("address", device.getAddress()),
                            new Pair("paperWidth", "mm58"),
                            new Pair("paired", Boolean.TRUE),
                            new Pair("certified", Boolean.FALSE)
                        ));
                    }
                }
            } catch (SecurityException e1) {
                // A SecurityException despite the permission check still yields the permission
                // message, not a crash.
                bluetoothError = "Bluetooth permission is required to list paired printers.";
            } catch (Exception e1) {
                String message = e1.getMessage();
                if (message == null) message = "Bluetooth printer discovery failed.";
                bluetoothError = message;
            }
        } else if (bluetoothAdapter == null) {
            bluetoothError = "Bluetooth adapter is not available on this device.";
        } else if (permissionRequired) {
            bluetoothError = "Bluetooth permission is required to list paired printers.";
        }

        return MapsKt.mapOf(
            new Pair("devices", devices),
            new Pair("bluetoothPermissionRequired", permissionRequired),
            new Pair("bluetoothEnabled", bluetoothEnabled),
            new Pair("bluetoothError", bluetoothError)
        );
    }

    /**
     * Runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN checks apply only from API 31; below that this
     * returns false. It returns true when either permission is not granted (0 is the granted
     * value).
     */
    public final boolean lacksBluetoothPermission() {
        boolean result;
        if (android.os.Build.VERSION.SDK_INT < 31) {
            result = false;
        } else {
            result = checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * compareAndSet admits one job at a time: a second call while the flag is set gets PRINT_BUSY
     * at once and no thread is started. The job runs through CallbackRunnable on a new thread, off
     * the caller's thread.
     */
    public final void runPrintJob(CallResult result, Function0 printJob) {
        if (!printInProgress.compareAndSet(false, true)) {
            result.error("PRINT_BUSY", "A print job is still running. Wait before printing again.", null);
        } else {
            new Thread(new CallbackRunnable(printJob, this, result)).start();
        }
    }

    /**
     * Turns the summary's "financialLines" into print rows, each either {heading} or {label,
     * value}. Only summaryVersion 2 is read in detail; any other version, including a missing one,
     * gives two fixed rows saying only cash data exists. A missing or non-List value gives the
     * shared empty list.
     */
    public final List<Map<String, Object>> parseSections(Map<?, ?> summary) {
        if (intParam(summary, "summaryVersion", 0) != 2) {
            return CollectionsKt.listOf(
                MapsKt.mapOf(new Pair("heading", "SALES DETAIL UNAVAILABLE")),
                MapsKt.mapOf(new Pair("label", "Historical shift"), new Pair("value", "Cash summary only"))
            );
        }
        Object rawLines = summary.get("financialLines");
        Iterable items;
        if (rawLines instanceof List) {
            items = (List)rawLines;
        } else {
            items = null;
        }
        if (items == null) {
            return CollectionsKt.emptyList();
        }
        ArrayList result = new ArrayList();
        for (Object item : items) {
            Map<?, ?> map = null;
            if (item instanceof Map) {
                map = (Map<?, ?>)item;
            }
            // Non-map entries are skipped.
            if (map == null) continue;
            Object heading = map.get("heading");
            String headingStr = heading instanceof String ? (String)heading : null;
            Map<?, ?> rowObj = null;
            // A String heading wins; label and value are then ignored for that entry.
            if (headingStr != null) {
                rowObj = MapsKt.mapOf(new Pair("heading", headingStr));
            } else {
                Object label = map.get("label");
                String labelStr = label instanceof String ? (String)label : null;
                if (labelStr != null) {
                    Object value = map.get("value");
                    String valueStr = value instanceof String ? (String)value : null;
                    // A label row is kept only when both label and value are Strings; a numeric
                    // value drops the row.
                    if (valueStr != null) {
                        rowObj = MapsKt.mapOf(new Pair("label", labelStr), new Pair("value", valueStr));
                    }
                }
            }
            if (rowObj != null) {
                result.add(rowObj);
            }
        }
        return result;
    }

    /**
     * Sends a ready ESC/POS payload to the printer chosen by the connection map's profile,
     * blocking until done. Every failure, checked or not, reaches the caller unchanged through
     * rethrowUnchecked, so callers must catch Throwable-level errors themselves. Only the
     * Bluetooth and network profiles are supported.
     */
    public final void sendToPrinter(byte[] payload, Map<?, ?> connection) {
        try {
            String profile = printerProfile(connection);
            if (profile.equals("bluetooth_escpos")) {
                // Checked before any Bluetooth call, so a missing permission fails fast with a
                // SecurityException.
                if (lacksBluetoothPermission()) throw new SecurityException("Bluetooth permission is required before printing.");
                String address = resolveAddress(connection);
                if (address == null) throw new IllegalArgumentException("Bluetooth printer address is required.");

                Object bluetoothManagerService = getSystemService("bluetooth");
                BluetoothAdapter bluetoothAdapter = (bluetoothManagerService instanceof BluetoothManager ? (BluetoothManager) bluetoothManagerService : null) != null ? ((BluetoothManager) bluetoothManagerService).getAdapter() : null;
                if (bluetoothAdapter == null) bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) throw new IllegalStateException("Bluetooth adapter is not available on this device.");
                if (!bluetoothAdapter.isEnabled()) throw new IllegalStateException("Bluetooth is off.");
                // The address comes from resolveAddress, so the "address" entry takes priority
                // over "deviceId".
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

                // Service UUID handed to createRfcommSocketToServiceRecord.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                BluetoothSocket socket = (BluetoothSocket) (device.createRfcommSocketToServiceRecord(uuid));
                // Discovery is cancelled before connecting; failure here is ignored.
                try { bluetoothAdapter.cancelDiscovery(); } catch (Throwable e1) { ResultKt.createFailure(e1); }
                // Logs only the masked form of the address together with the payload size.
                Log.i("KedaiMakanPrinter", "Bluetooth print start: " + StringUtils.maskAddress(address) + ", " + payload.length + " bytes");
                BluetoothConnector connection2 = new BluetoothConnector(0, socket, address);
                BluetoothSocket connectedSocket = (BluetoothSocket) connection2.target;

                AtomicBoolean cancelled = new AtomicBoolean(false);
                Ref.BooleanRef cancellationFlag = new Ref.BooleanRef();
                // Deadline for the whole transfer; the task aborts a connection that hangs.
                java.util.Timer timer = new java.util.Timer("KedaiMakanBluetoothDeadline", true);
                // If the deadline passes, CloseSocketTask is given the cancelled flag and the
                // connector, so a hung connect or write can be aborted from the timer thread.
                java.util.TimerTask timerTask = new CloseSocketTask(cancelled, connection2);
                timer.schedule(timerTask, BLUETOOTH_TOTAL_TIMEOUT_MS);
                try {
                    connection2.connect();
                    // Checks for cancellation right after connecting, before any bytes are
                    // written.
                    ErrorHelper.throwIfCancelled(cancelled, cancellationFlag);
                    OutputStream outputStream = socket.getOutputStream();
                    // Waits 5 * 20 = 100 ms after connecting before the first write.
                    Thread.sleep(BLUETOOTH_CHUNK_PAUSE_MS * 5);
                    int offset = 0;
                    while (offset < payload.length) {
                        ErrorHelper.throwIfCancelled(cancelled, cancellationFlag);
                        // Example: a 1000-byte payload goes out as 256, 256, 256 and 232 bytes,
                        // with three 20 ms pauses between them.
                        int chunkSize = Math.min(BLUETOOTH_SOCKET_CHUNK_BYTES, payload.length - offset);
                        // Marks the flag active before the first write starts.
                        cancellationFlag.element = true;
                        outputStream.write(payload, offset, chunkSize);
                        offset += chunkSize;
                        if (offset < payload.length) {
                            Thread.sleep(BLUETOOTH_CHUNK_PAUSE_MS);
                        }
                    }
                    outputStream.flush();
                    // Waits 750 ms after flushing so the bytes can drain before the socket is
                    // closed in the finally block.
                    Thread.sleep(750L);
                    ErrorHelper.throwIfCancelled(cancelled, cancellationFlag);
                } catch (Exception exception) {
                    // Lets the cancellation check throw first, so a deadline-triggered abort is
                    // reported by it rather than by the raw I/O exception.
                    ErrorHelper.throwIfCancelled(cancelled, cancellationFlag);
                    throw exception;
                } finally {
                    // Runs on every path: the deadline timer is cancelled and the socket closed,
                    // with close failures swallowed.
                    timer.cancel();
                    try { connectedSocket.close(); } catch (Throwable e2) { ResultKt.createFailure(e2); }
                }
                String maskedAddress2 = StringUtils.maskAddress(address);
                // Success here means the bytes were written, not that paper came out.
                Log.i("KedaiMakanPrinter", "Bluetooth bytes sent: " + maskedAddress2 + "; paper confirmation required");
            } else if (profile.equals("network_escpos")) {
                String host = resolveAddress(connection);
                if (host == null) throw new IllegalArgumentException("LAN printer host is required.");
                host = StringsKt.trim(StringsKt.removePrefix(StringsKt.removePrefix(host, "tcp://"), "tcp:")).toString();
                String[] delimiters = new String[]{":"};
                List parts = StringsKt.split(host, delimiters, false, 0);
                String connectionHost = null;
                // The first part is the host. Example: "printer-host:9101" gives host
                // "printer-host" and port 9101.
                if (!parts.isEmpty()) connectionHost = (String) parts.get(0);
                String hostOrNull = connectionHost;
                hostOrNull = hostOrNull != null ? StringsKt.trim(hostOrNull).toString() : null;
                if (hostOrNull != null) {
                    String nonEmptyHost = hostOrNull.length() > 0 ? hostOrNull : null;
                    if (nonEmptyHost != null) {
                        int index = 1;
                        int size = parts.size();
                        Object elem = null;
                        if (index <= size - 1) {
                            elem = parts.get(index);
                        }
                        String portStr = (String) elem;
                        // Port defaults to 9100 when there is no second part or it does not parse.
                        int port = 9100;
                        if (portStr != null) {
                            Integer parsed = StringsKt.toIntOrNull(portStr);
                            if (parsed != null) port = (int) parsed;
                        }
                        Socket socket = new Socket();
                        try {
                            // Connect times out after 3.5 s, and reads after 5 s.
                            socket.connect(new InetSocketAddress(nonEmptyHost, port), 3_500);
                            socket.setSoTimeout(5_000);
                            OutputStream out = socket.getOutputStream();
                            try {
                                out.write(payload);
                                out.flush();
                            } catch (Throwable primaryEx) {
                                // On a write failure the stream is closed with the failure
                                // attached, then the error is rethrown; on success it is closed
                                // normally.
                                CloseableKt.closeFinally(out, primaryEx);
                                throw primaryEx;
                            }
                            CloseableKt.closeFinally(out, null);
                        } catch (Throwable primaryEx) {
                            // The socket is closed on both the failure and the success path, so no
                            // connection is left open.
                            CloseableKt.closeFinally(socket, primaryEx);
                            throw primaryEx;
                        }
                        CloseableKt.closeFinally(socket, null);
                        return;
                    }
                }
                // Reached when the part before the first colon is blank, for example ":9100".
                throw new IllegalArgumentException("LAN printer host is required.");
            } else {
                // Any profile other than the two above, including the built-in default, is
                // rejected here.
                throw new IllegalStateException("Unsupported ESC/POS printer profile.");
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws; the throw keyword only satisfies the compiler's flow
            // check.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Vibrates once with a preset-dependent waveform, returning silently when no vibrator is
     * available. Timings start with a 0 ms delay and then alternate on and off times. pickup_call,
     * kitchen_help and waiter_call get 160 on, 100 off, 220 on; every other preset gets three
     * pulses of 180, 180 and 260 ms with 120 ms gaps.
     */
    public final void vibrateFor(String soundPreset) {
        Object systemService;
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        // From API 31 the vibrator comes from VibratorManager; before that, from the legacy
        // vibrator service.
        if (sdkInt >= 31) {
            systemService = getSystemService("vibrator_manager");
            VibratorManager vibratorManager = systemService instanceof VibratorManager ? (VibratorManager) systemService : null;
            if (vibratorManager == null) {
                return;
            }
            systemService = vibratorManager.getDefaultVibrator();
            if (systemService == null) {
                return;
            }
        } else {
            systemService = getSystemService("vibrator");
            Vibrator vibrator = systemService instanceof Vibrator ? (Vibrator) systemService : null;
            if (vibrator == null) {
                return;
            }
        }
        long[] timings;
        // Selects by the preset string's hash and then confirms with equals, so a different string
        // with the same hash still gets the default pattern.
        switch (soundPreset.hashCode()) {
            case 159602241:
                if (!soundPreset.equals("pickup_call")) {
                    timings = new long[]{0L, 180L, 120L, 180L, 120L, 260L};
                    break;
                } else {
                    timings = new long[]{0L, 160L, 100L, 220L};
                    break;
                }
            case 607901436:
                if (!soundPreset.equals("kitchen_help")) {
                    timings = new long[]{0L, 180L, 120L, 180L, 120L, 260L};
                    break;
                } else {
                    timings = new long[]{0L, 160L, 100L, 220L};
                    break;
                }
            case 1325652891:
                if (!soundPreset.equals("waiter_call")) {
                    timings = new long[]{0L, 180L, 120L, 180L, 120L, 260L};
                    break;
                } else {
                    timings = new long[]{0L, 160L, 100L, 220L};
                    break;
                }
            default:
                timings = new long[]{0L, 180L, 120L, 180L, 120L, 260L};
                break;
        }
        // API 26 and later take a waveform effect; older versions use the array overload, where -1
        // means no repeat.
        if (sdkInt >= 26) {
            ((Vibrator) systemService).vibrate(VibrationLocaleCompat.createWaveformVibration(timings));
        } else {
            ((Vibrator) systemService).vibrate(timings, -1);
        }
    }

    /**
     * Returns false without binding when the package is absent, or when bindService throws. Flag 1
     * asks the system to create the service if needed. The returned value only says whether the
     * bind was accepted; printerService is not set here.
     */
    public final boolean bindPrinterService() {
        try {
            getPackageManager().getPackageInfo(SUNMI_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            return false;
        }
        Intent intent = new Intent(SUNMI_ACTION);
        intent.setPackage(SUNMI_PACKAGE);
        Object resultObj;
        try {
            resultObj = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Throwable e1) {
            resultObj = ResultKt.createFailure(e1);
        }
        return (Boolean) (resultObj instanceof Result.Failure ? Boolean.FALSE : resultObj);
    }

    /**
     * Raises stream 3 (music) and stream 4 (alarm) to 82% of their maximum, never lowering them.
     * Example: max 15 gives 12, so a current 10 becomes 12 and a current 14 is left alone. Flag 0
     * changes the volume without showing UI; failures, for example from do-not-disturb
     * restrictions, are ignored.
     */
    public final void boostAlertVolume() {
        Object systemService = getSystemService("audio");
        AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
        if (audioManager == null) return;
        Iterable streams = CollectionsKt.listOf(AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM);
        for (Object streamObj : streams) {
            int stream = (Integer) streamObj;
            int maxVolume = audioManager.getStreamMaxVolume(stream);
            if (maxVolume < 1) maxVolume = 1;
            int current = audioManager.getStreamVolume(stream);
            // At least 1, so a stream with a tiny maximum still becomes audible.
            int target = Math.max(1, (int) ((double) maxVolume * 0.82));
            if (current < target) {
                try {
                    audioManager.setStreamVolume(stream, target, 0);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityHolder pickerHandler = (ActivityHolder) pickerRegistry.getValue();
        if (requestCode != PICK_FILES_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        CallResult callback = pickerHandler.pendingResult;
        if (callback == null) {
            return;
        }
        // Cleared before answering, so the callback is completed once even if another result
        // arrives.
        pickerHandler.pendingResult = null;
        if (resultCode != RESULT_OK || data == null) {
            callback.success(CollectionsKt.emptyList());
            return;
        }
        // The LinkedHashSet drops a URI that appears both as the main data and in the clip, and
        // keeps first-seen order.
        AbstractCollection uris = new LinkedHashSet();
        Uri uri = data.getData();
        if (uri != null) {
            // Only content-scheme URIs are accepted; file or other schemes are dropped silently.
            Uri value = Intrinsics.areEqual("content", uri.getScheme()) ? uri : null;
            if (value != null) {
                uris.add(value.toString());
            }
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            // At most the first 20 clip items are read; later ones are ignored.
            int count = Math.min(clip.getItemCount(), 20);
            for (int i = 0; i < count; i++) {
                Uri itemUri = clip.getItemAt(i).getUri();
                if (itemUri != null) {
                    Uri value = Intrinsics.areEqual("content", itemUri.getScheme()) ? itemUri : null;
                    if (value != null) {
                        uris.add(value.toString());
                    }
                }
            }
        }
        callback.success(CollectionsKt.toList(uris));
    }

    /**
     * The engine's channels for the four MethodCallHandler kinds, in kind order: document picker,
     * keep-awake, order alerts and printers.
     */
    public static final String[] CHANNELS = {
        "com.zalsaria.kedaimakan/file_picker",
        "com.zalsaria.kedaimakan/keep_awake",
        "com.zalsaria.kedaimakan/order_alerts",
        "com.zalsaria.kedaimakan/printer",
    };

    /**
     * Registers a MethodCallHandler of each kind on its channel, and the app-links plugin.
     */
    @Override
    public final void configureEngine(HostEngine engine) {
        super.configureEngine(engine);
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            new PluginChannel(engine.messenger, CHANNELS[kind]).setCallHandler(new MethodCallHandler(this, kind));
        }
        engine.add(new AppLinksPlugin());
    }

    /**
     * Binds the printer service as soon as the activity is created, so listPrinters can query it
     * later; the bind result is ignored.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindPrinterService();
    }

    /**
     * Completes any parked callbacks before teardown so callers are not left waiting: the content
     * pick gets an empty list and the printer list gets a fresh listPrinters() result. It then
     * unbinds the printer service if bound and stops and shuts down text-to-speech.
     */
    @Override
    public final void onDestroy() {
        ActivityHolder pickerHandler = (ActivityHolder) pickerRegistry.getValue();
        CallResult pendingPick = pickerHandler.pendingResult;
        if (pendingPick != null) {
            pendingPick.success(CollectionsKt.emptyList());
        }
        pickerHandler.pendingResult = null;
        CallResult pendingPrinterList = pendingResult;
        if (pendingPrinterList != null) {
            // listPrinters runs before the service reference is cleared below, so the built-in
            // printer's id can still be queried.
            pendingPrinterList.success(listPrinters());
        }
        pendingResult = null;
        if (printerServiceBound) {
            try {
                // Unbind failures are swallowed so the rest of teardown still runs.
                unbindService(serviceConnection);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        printerService = null;
        printerServiceBound = false;
        TextToSpeech existingTts = textToSpeech;
        if (existingTts != null) {
            existingTts.stop();
        }
        TextToSpeech anotherTts = textToSpeech;
        if (anotherTts != null) {
            anotherTts.shutdown();
        }
        textToSpeech = null;
        ttsReady = false;
        super.onDestroy();
    }

    /**
     * Only the multiple-permissions request completes the parked printer-list callback. It
     * recomputes listPrinters() so the reply reflects the permissions just granted or denied.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != MULTIPLE_PERMISSIONS_REQUEST_CODE) {
            return;
        }
        CallResult pendingPrinterList = pendingResult;
        if (pendingPrinterList != null) {
            pendingPrinterList.success(listPrinters());
        }
        pendingResult = null;
    }

    // Lets checked exceptions pass through a method that declares none.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred at the call site, so this unchecked cast lets any Throwable, checked ones
        // included, leave with its original type and stack; the declared return type exists only
        // so callers can write throw in front of the call.
        throw (T) thrown;
    }
}
