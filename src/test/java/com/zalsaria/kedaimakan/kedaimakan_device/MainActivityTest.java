/*
 * Checks that MainActivity binds the installed printer service during launch and exposes it
 * through AidlPrinterProxy. It also checks that each of its four call channels routes known
 * methods to a handler and answers unknown ones as not implemented.
 */
package com.zalsaria.kedaimakan.kedaimakan_device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer.aidl.AidlPrinterProxy;

import results.CallResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void onCreateBindsTheInstalledPrinterService() throws Exception {
        // The package must be installed before the host is built, because binding happens during
        // setup.
        AppHost.installBuiltInPrinter();
        AppHost host = new AppHost();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()
            .contains(host.activity.serviceConnection));
        assertTrue(host.activity.printerServiceBound);
        assertEquals("T2 Lite", ((AidlPrinterProxy) host.activity.printerService).getPrinterModel());
    }

    @Test
    public void eachChannelReachesItsHandler() {
        AppHost host = new AppHost();
        String[] methods = {"pickFiles", "setKeepAwake", "playAlert", "listPrinterDevices"};
        for (int kind = 0; kind < methods.length; kind++) {
            CallResult unknown = host.call(kind, "noSuchMethod", null);
            assertTrue(unknown.notImplemented);
            CallResult known = host.call(kind, methods[kind], null);
            // A known call is handled if it was either answered or parked, and exactly one of the
            // two must hold.
            assertEquals(1, known.answers + (host.parked(known) ? 1 : 0));
            assertTrue(!known.notImplemented);
        }
        // Unknown methods on the links channel and any method on an unregistered channel are
        // answered as not implemented.
        assertTrue(host.call("com.llfbandit.app_links/messages", "nope", null).notImplemented);
        assertTrue(host.call("no/such/channel", "pickFiles", null).notImplemented);
    }
}
