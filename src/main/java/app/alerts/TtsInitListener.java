/*
 * Completion callback for a TextToSpeech engine that records on the activity whether
 * initialisation succeeded and, if so, speaks one pending message in the captured locale.
 */
package app.alerts;

import android.speech.tts.TextToSpeech;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final MainActivity activity;
    public final Locale locale;
    public final String speechText;

    public TtsInitListener(MainActivity activity, Locale locale, String speechText) {
        this.activity = activity;
        this.locale = locale;
        this.speechText = speechText;
    }

    @Override
    public final void onInit(int status) {
        MainActivity activity = this.activity;
        Locale locale = this.locale;
        String text = speechText;
        // Only status 0 marks the engine ready; on any other status nothing is spoken, and
        // AlertRunnable builds a new engine for the next alert.
        activity.ttsReady = status == TextToSpeech.SUCCESS;
        if (activity.ttsReady) {
            // Reads the activity's current engine field rather than the engine that fired the
            // callback, and skips each step while that field is null.
            TextToSpeech textToSpeech = activity.textToSpeech;
            if (textToSpeech != null) {
                textToSpeech.setLanguage(locale);
            }
            TextToSpeech textToSpeech2 = activity.textToSpeech;
            if (textToSpeech2 != null) {
                textToSpeech2.speak(text, TextToSpeech.QUEUE_FLUSH, null, "km_alert_" + System.currentTimeMillis());
            }
        }
    }
}
