/*
 * Checks setKeepAwake on channel index 1: each call is answered once with a null value, and it
 * sets FLAG_KEEP_SCREEN_ON on the activity window when enabled is true and clears it when enabled
 * is false.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.WindowManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import results.CallResult;

@RunWith(RobolectricTestRunner.class)
public class KeepAwakeTest {
    @Test
    public void setKeepAwakeSetsAndClearsTheWindowFlag() {
        AppHost host = new AppHost();
        CallResult on = host.call(1, "setKeepAwake", Map.of("enabled", true));
        assertEquals(1, on.answers);
        assertNull(on.value);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keepScreenOn(host));
        host.call(1, "setKeepAwake", Map.of("enabled", false));
        assertEquals(0, keepScreenOn(host));
        host.call(1, "setKeepAwake", Map.of("enabled", true));
        // With no arguments at all, the flag is cleared, the same as enabled false.
        host.call(1, "setKeepAwake", null);
        assertEquals(0, keepScreenOn(host));
    }

    private static int keepScreenOn(AppHost host) {
        // Masks the window flags down to the keep-screen-on bit, giving the flag's value when it
        // is set and 0 when it is clear.
        return host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }
}
