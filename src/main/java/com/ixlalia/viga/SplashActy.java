/*
 * Shows the splash layout, then after 1.5 seconds a Timer task opens SponsorsActy and finishes the
 * splash, so Back cannot return to it.
 */
package com.ixlalia.viga;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixlalia.viga.view.activities.SponsorsActy;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActy extends AppCompatActivity {

    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_acty);

        // The task runs on the Timer's own background thread, not the UI thread; startActivity and
        // finish are called from there.
        TimerTask mTTask = new TimerTask() {
            @Override
            public void run() {

               Intent intSponsors = new Intent(SplashActy.this, SponsorsActy.class);
               startActivity(intSponsors);

               SplashActy.this.finish();
            }
        };

        mTimer = new Timer();
        // Fires once, 1500 ms after scheduling.
        mTimer.schedule(mTTask, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before its time (Back) must not open the sponsors screen.
        mTimer.cancel();
    }
}
