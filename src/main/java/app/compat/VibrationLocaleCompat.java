/*
 * Static wrappers that build a one-shot waveform vibration, parse a language range, and set a host
 * view's autofill importance to a fixed value.
 */
package app.compat;

import host.HostView;

import android.os.VibrationEffect;

import java.util.Locale;

public abstract class VibrationLocaleCompat {
    public static VibrationEffect createWaveformVibration(long[] pattern) {
        // A repeat index of -1 plays the pattern once without looping.
        return VibrationEffect.createWaveform(pattern, -1);
    }

    public static Locale.LanguageRange newLanguageRange(String range) {
        return new Locale.LanguageRange(range);
    }

    public static void setAutofillImportant(HostView view) {
        view.setImportantForAutofill(1);
    }

    // Intentionally empty.
    public static void noOp() {}
}
