/*
 * Starts LocalServer, asks ReferralTrafficManager to fetch its config and checks that the callback
 * reports true, the server saw the GET, the copy exists in the files dir and the parsed config
 * reads back.
 */
package com.prilaren.referraltraffic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import prilaren.com.pack.Async;

/** Referral tips (J96): the tip config is fetched into the files dir and read from there. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTrafficManagerTest {

    @Test
    public void theFetchedConfigIsKeptAndRead() throws Exception {
        LocalServer.start();
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "referral_traffic/referral_traffic_unipixel.json");
        // Stays null until the fetch callback runs, which tells the wait when to stop.
        AtomicReference<Boolean> fetched = new AtomicReference<>();

        ReferralTrafficManager.getInstance().fetchConfig(fetched::set);

        assertTrue(Async.until(() -> fetched.get() != null));
        assertTrue(fetched.get());
        assertTrue(LocalServer.requests.contains("GET /referral_traffic/referral_traffic_unipixel.json"));
        assertTrue(copy.isFile());
        // Polled rather than checked once, so a config read in after the callback still counts.
        assertTrue(Async.until(() -> ReferralTrafficManager.getInstance().getConfig() != null));
        // The English forFree text from the served file.
        assertEquals("3 days", ReferralTrafficManager.getInstance().getConfig().forFree.get("en"));
    }
}
