/*
 * Checks MainActivity's alert path. A playAlert call on channel index 2, or an AlertRunnable run
 * directly, raises the media volume, vibrates, writes a tone clip to the audio device and then
 * speaks a sentence. Each test starts a fresh host and clears AudioTrackDevice.lastClip, so a clip
 * left by an earlier test cannot pass a check. finishAlert first waits for alertPlaying to drop
 * and then delivers the speech engine's init status, which is when queued speech gets spoken, so
 * checks on speech and locale come after it. Tone patterns and vibration are also checked through
 * buildTonePattern and vibrateFor on their own.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.speech.tts.TextToSpeech;

import app.alerts.AlertPulse;
import app.alerts.AlertRunnable;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadow.api.Shadow;

import results.CallResult;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private AppHost host;
    private AudioManager audio;

    @Before
    public void launch() {
        host = new AppHost();
        // lastClip is static, so it outlives each test; clearing it here is what lets
        // silentAndOverlappingAlertsAreSkipped prove that no clip was written.
        AudioTrackDevice.lastClip = null;
        audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private Vibrator vibrator() {
        // The pattern is read from VibratorManager's default vibrator, whose shadow keeps the last
        // pattern it was given.
        return ((VibratorManager) host.activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
    }

    @Test
    public void playAlertRaisesVolumeVibratesPlaysAndSpeaks() {
        // Music starts low at 3, so the later check shows the alert raised it; alarm starts at its
        // maximum and must still be there afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        int alarmMax = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, alarmMax, 0);
        // The reply comes as soon as the alert is started, before any sound or speech, so the rest
        // runs in the background until finishAlert.
        CallResult result = host.call(2, "playAlert", Map.of("type", "waiter_call", "profile", "voice_en", "label", "7"));
        assertEquals(Map.of("message", "Alert started"), result.value);
        host.finishAlert(TextToSpeech.SUCCESS);

        // The target is 82% of the music maximum, rounded down by the int cast; for example, a
        // maximum of 15 gives 12.3, so 12.
        int target = (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.82);
        assertEquals(target, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(alarmMax, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertArrayEquals(new long[]{0, 160, 100, 220}, shadowOf(vibrator()).getPattern());
        // The waiter_call pulses and gaps at 44.1 kHz.
        assertEquals(83790, AudioTrackDevice.lastClip.length);
        assertEquals(List.of("Table 7 needs staff."), host.spoken());
        assertEquals(new Locale("en", "MY"), ((ShadowTextToSpeech) Shadow.extract(host.activity.textToSpeech)).getCurrentLanguage());
        assertFalse(host.activity.alertPlaying);
    }

    @Test
    public void theSentenceFollowsTypeLanguageAndLabel() {
        // Each row is type, profile, label and the expected sentence. Labels are trimmed, and a
        // blank or null label gives a sentence with no table. new_order ignores its label.
        // voice_bm selects ms-MY and every other profile gets en-MY.
        String[][] cases = {
            {"overdue", "voice_bm", "3", "Order lewat, sila semak kitchen."},
            {"pickup_call", "voice_en", " 12 ", "Table 12, order ready."},
            {"pickup_call", "voice_bm", "   ", "Order siap untuk pickup."},
            {"kitchen_help", "voice_en", "Kitchen", "Kitchen needs help."},
            {"kitchen_help", "voice_bm", "5", "Kitchen perlukan staf di meja 5."},
            {"waiter_call", "voice_bm", null, "Pelanggan panggil staf."},
            {"new_order", "voice_en", "9", "New order received."},
        };
        for (String[] c : cases) {
            // Runs the alert on the test thread instead of through the channel; finishAlert then
            // reports the engine ready so the sentence is spoken.
            new AlertRunnable(host.activity, c[0], c[1], c[2], 1).run();
            host.finishAlert(TextToSpeech.SUCCESS);
            ShadowTextToSpeech tts = Shadow.extract(host.activity.textToSpeech);
            assertEquals(c[3], tts.getLastSpokenText());
            assertEquals(c[1].equals("voice_bm") ? new Locale("ms", "MY") : new Locale("en", "MY"), tts.getCurrentLanguage());
        }
    }

    @Test
    public void anEngineThatFailsToStartSpeaksNothingAndIsReplaced() {
        new AlertRunnable(host.activity, "overdue", "voice_en", null, 1).run();
        TextToSpeech failed = host.activity.textToSpeech;
        // With ERROR as the init status, the engine made for this alert must have spoken nothing.
        host.finishAlert(TextToSpeech.ERROR);
        assertNull(((ShadowTextToSpeech) Shadow.extract(failed)).getLastSpokenText());

        // A second alert must create a new engine instead of reusing the failed one, and with
        // SUCCESS that engine speaks the English overdue sentence.
        new AlertRunnable(host.activity, "overdue", "voice_en", null, 1).run();
        assertFalse(failed == host.activity.textToSpeech);
        host.finishAlert(TextToSpeech.SUCCESS);
        assertEquals(List.of("Order overdue. Please check kitchen."), host.spoken());
    }

    @Test
    public void tonesAndVibrationFollowTheTypeThenTheProfile() {
        // The first pulse depends on both the type and the profile: new_order gives 1320.0 with
        // bell but 880.0 and 260 with chime.
        assertEquals(new AlertPulse(1180.0, 210, 90), MainActivity.buildTonePattern("overdue", "bell").get(0));
        assertEquals(new AlertPulse(1040.0, 260, 90), MainActivity.buildTonePattern("pickup_call", "chime").get(0));
        assertEquals(new AlertPulse(1320.0, 190, 90), MainActivity.buildTonePattern("new_order", "bell").get(0));
        assertEquals(new AlertPulse(880.0, 260, 100), MainActivity.buildTonePattern("new_order", "chime").get(0));

        // kitchen_help uses the same pattern as waiter_call in the first test; overdue waits 0 and
        // then has three bursts separated by 120 ms pauses.
        host.activity.vibrateFor("kitchen_help");
        assertArrayEquals(new long[]{0, 160, 100, 220}, shadowOf(vibrator()).getPattern());
        host.activity.vibrateFor("overdue");
        assertArrayEquals(new long[]{0, 180, 120, 180, 120, 260}, shadowOf(vibrator()).getPattern());
    }

    @Test
    public void aFailedPlaybackEndsTheAlertWithoutSpeech() {
        // Makes AudioTrack play throw. The alert must still end, and the null textToSpeech shows
        // that no speech engine was created after the failure.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        host.call(2, "playAlert", Map.of("type", "overdue", "profile", "voice_bm"));
        host.finishAlert(TextToSpeech.SUCCESS);
        assertFalse(host.activity.alertPlaying);
        assertNull(host.activity.textToSpeech);
    }

    @Test
    public void silentAndOverlappingAlertsAreSkipped() throws Exception {
        // The type is upper case and the profile is padded with spaces, and the reply is still
        // Alert started even though nothing is left playing.
        CallResult silent = host.call(2, "playAlert", Map.of("type", "NEW_ORDER", "profile", " urgent_only "));
        assertEquals(Map.of("message", "Alert started"), silent.value);
        assertFalse(host.activity.alertPlaying);

        // While an alert is marked as running, a new one is dropped: after half a second there is
        // no clip and no engine.
        host.activity.alertPlaying = true;
        host.call(2, "playAlert", Map.of("type", "overdue", "profile", "voice_en"));
        Thread.sleep(500);
        assertNull(AudioTrackDevice.lastClip);
        assertNull(host.activity.textToSpeech);

        host.activity.alertPlaying = false;
        // urgent_only still plays overdue, so a clip is written, and its length differs from the
        // waiter_call clip.
        host.call(2, "playAlert", Map.of("type", "overdue", "profile", "urgent_only"));
        host.finishAlert(TextToSpeech.SUCCESS);
        assertEquals(73206, AudioTrackDevice.lastClip.length);
    }
}
