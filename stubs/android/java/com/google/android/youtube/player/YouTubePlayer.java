// Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player):
// the player interface with its nested listener types.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** What a player is obtained from (the player fragment). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    enum ErrorReason {
        NOT_PLAYABLE,
        UNKNOWN
    }

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void play();
}
