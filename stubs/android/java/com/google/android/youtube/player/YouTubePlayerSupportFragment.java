// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment
// (com.google.android.youtube.player): a support Fragment with a pretend player (no video is played)
// whose view is a TextView showing the video code and its state.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private TextView view;

    /** onInitializationSuccess is posted to the main thread; the key is not checked. */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        player.show("sin video");
        return view;
    }

    /** The pretend player: a cued video loads at once, play() starts it and it never ends. */
    private class Player implements YouTubePlayer {

        private YouTubePlayer.PlayerStateChangeListener listener;
        private String videoId;

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void cueVideo(final String id) {
            videoId = id;
            show("cargando");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoading();
                    show("cargado");
                    listener.onLoaded(id);
                }
            });
        }

        @Override
        public void play() {
            show("reproduciendo");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoStarted();
                }
            });
        }

        /** e.g. "Video: abc123 — cargado". */
        void show(String state) {
            if (view != null)
                view.setText("Video: " + (videoId == null ? "(ninguno)" : videoId) + " — " + state);
        }
    }
}
