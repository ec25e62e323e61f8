/*
 * Checks how view intents reach the engine as links over the app-links message and event channels.
 * The launch intent gives the initial link, and each later view intent becomes the latest link and
 * is pushed to an event listener. Intents launched from history and send intents are not links.
 * After the activity is destroyed, the message channel answers calls as not implemented.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
    private static final String MESSAGES = "com.llfbandit.app_links/messages";
    private static final String EVENTS = "com.llfbandit.app_links/events";
    private static final String FIRST = "https://kedaimakan.example/table/7";
    private static final String NEXT = "https://kedaimakan.example/table/9";

    private final List<Object> events = new ArrayList<>();

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Sends a call with no arguments and returns only its reply value, which is null when there is
     * no link.
     */
    private static Object link(AppHost host, String method) {
        return host.call(MESSAGES, method, null).value;
    }

    @Test
    public void linksReachTheEngineAndItsListener() {
        AppHost host = new AppHost(view(FIRST));
        assertEquals(FIRST, link(host, "getInitialLink"));
        // The listener is attached after launch, so only NEXT reaches events, never FIRST.
        host.activity.engine.messenger.listen(EVENTS, null, events::add);
        host.controller.newIntent(view(NEXT));
        assertEquals(List.of(NEXT), events);
        assertEquals(NEXT, link(host, "getLatestLink"));
        // The initial link stays FIRST after a newer intent arrives.
        assertEquals(FIRST, link(host, "getInitialLink"));
        host.controller.pause().stop().destroy();
        // Once destroyed, the channel no longer has a handler, and the call is answered as not
        // implemented.
        assertTrue(host.call(MESSAGES, "getLatestLink", null).notImplemented);
    }

    @Test
    public void cancellingStopsTheEvents() {
        AppHost host = new AppHost();
        host.activity.engine.messenger.listen(EVENTS, null, events::add);
        // Listening again with a null handler cancels the first listener, while the latest link is
        // still stored.
        host.activity.engine.messenger.listen(EVENTS, null, null);
        host.controller.newIntent(view(NEXT));
        assertEquals(List.of(), events);
        assertEquals(NEXT, link(host, "getLatestLink"));
    }

    @Test
    public void shareAndHistoryIntentsAreNotLinks() {
        // Even a view intent gives no initial link when it is launched from history.
        AppHost host = new AppHost(view(FIRST).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertNull(link(host, "getInitialLink"));
        host.activity.engine.messenger.listen(EVENTS, null, events::add);
        host.controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse(NEXT)));
        host.controller.newIntent(view(NEXT).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertNull(link(host, "getLatestLink"));
        assertEquals(List.of(), events);
    }
}
