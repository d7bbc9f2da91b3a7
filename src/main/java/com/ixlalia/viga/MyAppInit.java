/*
 * Runs once per process before any activity. It resets the shared company-photo list, starts a
 * Mint session and stores the YouTube key for later readers.
 */
package com.ixlalia.viga;

import android.app.Application;

import com.ixlalia.viga.model.CatCompaniesResult;
import com.splunk.mint.Mint;

import java.util.List;

public class MyAppInit extends Application {

    /**
     * Static, so it is shared by every screen for the life of the process; it is null until a list
     * is set.
     */
    private static List<CatCompaniesResult.CCPhotos> LsCPhotos;
    private static String YOUTUBE_API_KEY;

    public static List<CatCompaniesResult.CCPhotos> getLsCPhotos() { return LsCPhotos; }
    public static void setLsCPhotos(List<CatCompaniesResult.CCPhotos> lsCPhotos) { LsCPhotos = lsCPhotos; }

    public static String getYoutubeApiKey() { return YOUTUBE_API_KEY; }
    public static void setYoutubeApiKey(String youtubeApiKey){ YOUTUBE_API_KEY = youtubeApiKey; }

    @Override
    public void onCreate() {

        super.onCreate();

        setLsCPhotos(null);

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        setYoutubeApiKey("YOUR_YOUTUBE_API_KEY");
    }
}
