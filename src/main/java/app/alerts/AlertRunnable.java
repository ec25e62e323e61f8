/*
 * Runnable that carries one alert through two stages on the activity. Kind 0 prepares the
 * activity, applies the alert type, plays the sound chosen for the type and profile, and for voice
 * profiles posts a kind 1 copy to the UI thread. Any other kind builds a Malay or English sentence
 * and speaks it through the activity's shared TextToSpeech. When that engine is missing or not
 * ready, it creates a new one through TtsInitListener.
 */
package app.alerts;

import kotlin.text.StringsKt;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

import java.util.Locale;

public final class AlertRunnable implements Runnable {
    public final int alertKind;
    public final MainActivity activity;
    public final String alertType;
    public final String profile;
    public final String detail;

    /**
     * alertKind is stored alongside the texts so one class can serve both stages; the sound stage
     * builds the speech stage with kind 1.
     */
    public AlertRunnable(MainActivity activity, String alertType, String profile, String detail, int alertKind) {
        this.alertKind = alertKind;
        this.activity = activity;
        this.alertType = alertType;
        this.profile = profile;
        this.detail = detail;
    }

    @Override
    public final void run() {
        // Kind 0 plays the alert; any other kind speaks it.
        switch (alertKind) {
            case 0: {
                MainActivity activity = this.activity;
                String alertType = this.alertType;
                String profile = this.profile;
                String detail = this.detail;
                try {
                    // Preparation and the alert type are applied before the sound plays; an
                    // exception from any of these steps skips playback and is only logged.
                    activity.boostAlertVolume();
                    activity.vibrateFor(alertType);
                    Log.i("KedaiMakanAlert", "play type=" + alertType + " profile=" + profile);
                    MainActivity.playTones(MainActivity.buildTonePattern(alertType, profile));
                    // Only these two profiles add speech; any other profile plays the sound alone.
                    if (profile.equals("voice_bm") || profile.equals("voice_en")) {
                        // The speech stage receives the same fields, so the spoken text matches
                        // the alert type that was played.
                        activity.runOnUiThread(new AlertRunnable(activity, alertType, profile, detail, 1));
                    }
                    // Logged even when the speech stage was posted, since that stage runs later on
                    // the UI thread.
                    Log.i("KedaiMakanAlert", "completed type=".concat(alertType));
                } catch (Exception error) {
                    Log.e("KedaiMakanAlert", "alert failed", error);
                } finally {
                    // Cleared in finally, so the flag resets whether playback succeeded or failed.
                    activity.alertPlaying = false;
                }
                return;
            }

            default: {
                MainActivity activity = this.activity;
                String alertType = this.alertType;
                String profile = this.profile;
                String detail = this.detail;
                String message;
                // Only "voice_bm" selects Malay; "voice_en" and every other profile produce
                // English.
                boolean malay = profile.equals("voice_bm");
                switch (alertType) {
                    case "overdue":
                        if (malay) message = "Order lewat, sila semak kitchen.";
                        else message = "Order overdue. Please check kitchen.";
                        break;
                    case "pickup_call": {
                        if (malay) {
                            String table = null;
                            if (detail != null) {
                                // The detail is trimmed and blank text becomes null, so " 12 "
                                // yields "Table 12, order ready." while "   " yields "Order
                                // ready."
                                String trimmed = StringsKt.trim(detail).toString();
                                if (trimmed == null || trimmed.length() <= 0) {
                                    trimmed = null;
                                }
                                table = trimmed;
                            }
                            if (table == null) message = "Order siap untuk pickup.";
                            else message = "Meja " + table + ", order siap.";
                        } else {
                            String table = null;
                            if (detail != null) {
                                String trimmed = StringsKt.trim(detail).toString();
                                if (trimmed == null || trimmed.length() <= 0) {
                                    trimmed = null;
                                }
                                table = trimmed;
                            }
                            if (table == null) message = "Order ready.";
                            else message = "Table " + table + ", order ready.";
                        }
                        break;
                    }
                    case "kitchen_help": {
                        if (malay) {
                            String table = null;
                            if (detail != null) {
                                String trimmed = StringsKt.trim(detail).toString();
                                // Here a detail equal to "Kitchen" (exact case) counts as no
                                // table, so the sentence leaves out the table part.
                                if (trimmed != null && trimmed.length() > 0 && !trimmed.equals("Kitchen")) {
                                    table = trimmed;
                                }
                            }
                            if (table == null) message = "Kitchen perlukan staf.";
                            else message = "Kitchen perlukan staf di meja " + table + ".";
                        } else {
                            String table = null;
                            if (detail != null) {
                                String trimmed = StringsKt.trim(detail).toString();
                                if (trimmed != null && trimmed.length() > 0 && !trimmed.equals("Kitchen")) {
                                    table = trimmed;
                                }
                            }
                            if (table == null) message = "Kitchen needs help.";
                            else message = "Kitchen needs help at table " + table + ".";
                        }
                        break;
                    }
                    case "waiter_call": {
                        if (malay) {
                            String table = null;
                            if (detail != null) {
                                String trimmed = StringsKt.trim(detail).toString();
                                if (trimmed == null || trimmed.length() <= 0) {
                                    trimmed = null;
                                }
                                table = trimmed;
                            }
                            if (table == null) message = "Pelanggan panggil staf.";
                            else message = "Meja " + table + " panggil staf.";
                        } else {
                            String table = null;
                            if (detail != null) {
                                String trimmed = StringsKt.trim(detail).toString();
                                if (trimmed == null || trimmed.length() <= 0) {
                                    trimmed = null;
                                }
                                table = trimmed;
                            }
                            if (table == null) message = "Customer needs staff.";
                            else message = "Table " + table + " needs staff.";
                        }
                        break;
                    }
                    // Any unrecognised alert type is announced as a new order.
                    default:
                        if (malay) message = "Order baru masuk.";
                        else message = "New order received.";
                        break;
                }
                // The locale follows the same language choice as the message, with the MY region
                // in both cases.
                Locale locale = malay ? new Locale("ms", "MY") : new Locale("en", "MY");
                TextToSpeech speaker = activity.textToSpeech;
                // If no engine exists or its last initialisation did not succeed, a new engine is
                // built and the message is handed to TtsInitListener to speak once ready; this
                // call itself does not speak.
                if (speaker == null || !activity.ttsReady) {
                    if (speaker != null) speaker.shutdown();
                    activity.textToSpeech = new TextToSpeech(activity, new TtsInitListener(activity, locale, message));
                } else {
                    // The setLanguage result is logged but not checked, so speech goes ahead even
                    // if the locale is unavailable.
                    int setResult = speaker.setLanguage(locale);
                    // Rate and pitch are set only on this path, so speech from a freshly built
                    // engine uses its defaults.
                    speaker.setSpeechRate(0.88f);
                    speaker.setPitch(1.02f);
                    Log.i("KedaiMakanAlert", "speak type=" + alertType + " locale=" + locale + " languageResult=" + setResult + " text=" + message);
                    // The utterance id includes the current time in milliseconds, so alerts spoken
                    // in different milliseconds get distinct ids.
                    speaker.speak(message, TextToSpeech.QUEUE_FLUSH, null, "km_alert_" + System.currentTimeMillis());
                }
                return;
            }
        }
    }
}
