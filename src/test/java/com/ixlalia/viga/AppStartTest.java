/*
 * Checks start-up: the application's onCreate leaves the photo list null and the YouTube key at
 * its placeholder. The splash screen waits at least 1.5 seconds before starting the sponsors
 * screen and finishing.
 */
package com.ixlalia.viga;

import android.content.Intent;

import com.ixlalia.viga.host.HostSetup;
import com.ixlalia.viga.view.activities.SponsorsActy;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void splashLeadsToSponsorsAfterItsTime() {
        // Setting a non-null list first shows that onCreate resets it rather than leaving it.
        MyAppInit.setLsCPhotos(new java.util.ArrayList<>());
        app.onCreate();
        assertNull(MyAppInit.getLsCPhotos());
        assertEquals("YOUR_YOUTUBE_API_KEY", MyAppInit.getYoutubeApiKey());

        long start = System.currentTimeMillis();
        SplashActy splash = Robolectric.buildActivity(SplashActy.class).setup().get();
        // The one-element array lets the lambda keep the intent it found, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        await(splash, "the sponsors", () -> (next[0] = HostSetup.nextStarted()) != null);
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertEquals(SponsorsActy.class.getName(), next[0].getComponent().getClassName());
        await(splash, "the splash to finish", splash::isFinishing);
    }
}
