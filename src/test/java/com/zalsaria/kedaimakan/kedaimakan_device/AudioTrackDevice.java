package com.zalsaria.kedaimakan.kedaimakan_device;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The audio device under Robolectric, whose own AudioTrack shadow takes no 16-bit samples: it
 * accepts them and keeps the last clip written.
 */
@Implements(AudioTrack.class)
public class AudioTrackDevice extends ShadowAudioTrack {
    static volatile short[] lastClip;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        lastClip = java.util.Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts);
        return sizeInShorts;
    }
}
