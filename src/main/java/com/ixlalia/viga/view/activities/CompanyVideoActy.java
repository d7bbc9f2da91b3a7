/*
 * Plays one YouTube video whose id arrives in the launching intent's "videoCode" extra. onCreate
 * starts initializing the layout's player fragment with the app's API key. On success the video is
 * cued, onLoaded starts it, and onVideoEnded starts it again, so it repeats until the user leaves.
 */
package com.ixlalia.viga.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.ixlalia.viga.MyAppInit;
import com.ixlalia.viga.R;

public class CompanyVideoActy extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {
    /**
     * Kept in a field so initialization can run again after the recovery dialog returns.
     */
    private YouTubePlayerSupportFragment mYTbPlayerFrag;
    /**
     * Assigned in onInitializationSuccess before this activity is registered as its state
     * listener, so onLoaded and onVideoEnded always see it set.
     */
    private YouTubePlayer mYTbPLayer;
    private String mYTbVideoCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_video_acty);

        getSupportActionBar().setHomeButtonEnabled(true);

        mYTbVideoCode = getIntent().getStringExtra("videoCode");

        mYTbPlayerFrag = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.mYTbPlayerFrag);
        mYTbPlayerFrag.initialize(MyAppInit.getYoutubeApiKey(), this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer _mYTbPLayer, boolean wasRestored) {
        mYTbPLayer = _mYTbPLayer;
        mYTbPLayer.setPlayerStateChangeListener(this);
        // A restored player already holds its video and position, so cueing is skipped. cueVideo
        // only loads the video without playing it, and playback begins in onLoaded.
        if(!wasRestored)
            mYTbPLayer.cueVideo(mYTbVideoCode);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult yTbIRErrorReason) {
        // Request code 1 here must match the check in onActivityResult, or the retry would never
        // run.
        if(yTbIRErrorReason.isUserRecoverableError())
            yTbIRErrorReason.getErrorDialog(this, 1).show();
        else
            Toast.makeText(this, yTbIRErrorReason.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retry player initialization after the recovery dialog returns
        if (requestCode == 1)
            mYTbPlayerFrag.initialize(MyAppInit.getYoutubeApiKey(), this);
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String videoId) {
        // Starting playback as soon as the cued video is loaded makes it play on its own.
        mYTbPLayer.play();
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {
        // Replaying on end makes the video loop.
        mYTbPLayer.play();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason ytpErrorReason) {
        Toast.makeText(this, ytpErrorReason.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
