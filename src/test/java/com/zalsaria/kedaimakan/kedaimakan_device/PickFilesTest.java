/*
 * Robolectric tests for the pickFiles call on channel 0, checked end to end: a call starts a
 * document picker for result, the test reads that started intent, answers it through the shadow
 * activity, and checks the CallResult. Each test gets a fresh AppHost and its ShadowActivity from
 * launch(). Answering pops the pending picker intent, so each pick must be answered before the
 * next one can be started or checked.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import results.CallResult;

@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {
    /**
     * A new host is built before each test, so no pick can stay pending across tests.
     */
    private AppHost host;
    private ShadowActivity activity;

    @Before
    public void launch() {
        // Without these mappings the ".pdf" and ".PDF" accept types would find no MIME type;
        // ".unknownext" is left unmapped on purpose, and the second test expects it to be dropped.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        host = new AppHost();
        activity = shadowOf(host.activity);
    }

    /**
     * Always sends multiple true, so only the null-argument call shows the single-file default.
     */
    private CallResult pick(Object acceptTypes) {
        return host.call(0, "pickFiles", Map.of("acceptTypes", acceptTypes, "multiple", true));
    }

    private void answer(int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the intent from the queue, while the tests' peek
        // calls leave it; receiveResult delivers the result under that intent's request code.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, data);
    }

    /**
     * The first URI goes in as the intent data; the clip starts at more[0], so at least one extra
     * URI is required.
     */
    private static Intent picked(String first, String... more) {
        ClipData clip = ClipData.newRawUri("picked", Uri.parse(more[0]));
        for (int i = 1; i < more.length; i++) {
            clip.addItem(new ClipData.Item(Uri.parse(more[i])));
        }
        Intent data = new Intent().setData(Uri.parse(first));
        data.setClipData(clip);
        return data;
    }

    @Test
    public void pickFilesRepliesTheChosenContentUris() {
        // The comma-separated string is expected to split into two types, giving three in all.
        CallResult result = pick(List.of(".pdf", "image/png, image/jpeg"));
        ShadowActivity.IntentForResult started = activity.peekNextStartedActivityForResult();
        assertEquals(4318, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // With more than one type the intent type is the wildcard and the list travels in
        // EXTRA_MIME_TYPES.
        assertEquals("*/*", intent.getType());
        assertArrayEquals(new String[]{"application/pdf", "image/png", "image/jpeg"},
            intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Traced: data a, then clip b, the file URI and a again; the reply keeps a and b, so only
        // content URIs count and a duplicate is kept once.
        answer(Activity.RESULT_OK, picked("content://docs/a", "content://docs/b", "file:///sdcard/c", "content://docs/a"));
        assertEquals(List.of("content://docs/a", "content://docs/b"), result.value);
    }

    @Test
    public void acceptTypesBecomeOneTypeOrAny() {
        // Case, spaces, a bad entry and an unmapped extension all reduce to one type, so it is set
        // as the intent type with no MIME-type extra.
        pick(List.of(".PDF", " application/pdf ", "not a type", ".unknownext"));
        Intent single = activity.peekNextStartedActivityForResult().intent;
        assertEquals("application/pdf", single.getType());
        assertNull(single.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Cancelling frees the picker slot for the call that follows.
        answer(Activity.RESULT_CANCELED, null);

        CallResult none = host.call(0, "pickFiles", null);
        Intent any = activity.peekNextStartedActivityForResult().intent;
        assertEquals("*/*", any.getType());
        assertFalse(any.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled pick replies with an empty list, not an error.
        assertEquals(List.of(), none.value);
    }

    @Test
    public void atMostTwentyClipItemsAreRead() {
        CallResult result = pick(List.of());
        String[] more = new String[25];
        List<String> expected = new ArrayList<>(List.of("content://docs/main"));
        for (int i = 0; i < more.length; i++) {
            more[i] = "content://docs/" + i;
            // Only the first 20 of 25 clip items are expected, after the data URI.
            if (i < 20) {
                expected.add(more[i]);
            }
        }
        answer(Activity.RESULT_OK, picked("content://docs/main", more));
        assertEquals(expected, result.value);
    }

    @Test
    public void aSecondPickWaitsForTheFirstAndAMissingPickerFreesTheSlot() {
        CallResult first = pick(List.of());
        CallResult second = pick(List.of());
        assertEquals("PICKER_BUSY", second.errorCode);
        // The busy refusal answers only the second call; the first stays open.
        assertEquals(0, first.answers);
        // The same URI as data and as the only clip item is reported once.
        answer(Activity.RESULT_OK, picked("content://docs/x", "content://docs/x"));
        assertEquals(List.of("content://docs/x"), first.value);

        // When activities are checked, no activity resolves the picker intent, so starting it
        // fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("PICKER_UNAVAILABLE", pick(List.of()).errorCode);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // This pick starts, which shows the failed start did not hold the slot.
        CallResult later = pick(List.of());
        assertEquals(0, later.answers);

        // Destroying the activity answers the open pick with an empty list.
        host.controller.pause().stop().destroy();
        assertEquals(List.of(), later.value);
    }
}
