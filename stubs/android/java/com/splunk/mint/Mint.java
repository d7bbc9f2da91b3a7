// Stand-in for the Splunk MINT crash-report SDK (com.splunk.mint.Mint): no reports, no network; it only logs.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public final class Mint {

    private Mint() {
    }

    /** Marks the crash-report session as started and logs it; nothing is sent anywhere. */
    public static void initAndStartSession(Application application, String apiKey) {
        Log.i("Mint", "Mint session started (stand-in, nothing is reported)");
    }
}
