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

    public YouTubePlayerSupportFragment() {
    }

    /** onInitializationSuccess is posted to the main thread; the key is not checked. */
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setPadding(16, 16, 16, 16);
        text.setText(player.describe());
        return text;
    }

    private void render() {
        View view = getView();
        if (view instanceof TextView) {
            ((TextView) view).setText(player.describe());
        }
    }

    /** The pretend player: cueing loads at once, play() starts and the video never ends. */
    private class Player implements YouTubePlayer {

        private YouTubePlayer.PlayerStateChangeListener listener;
        private String videoId;
        private String state = "sin video";
        private int cueCount;

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void cueVideo(final String id) {
            final int cue = ++cueCount;
            videoId = id;
            if (id == null || id.trim().isEmpty()) {
                state = "error";
                render();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cue == cueCount && listener != null) {
                            listener.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
                        }
                    }
                });
                return;
            }
            state = "cargando";
            render();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cue != cueCount) {
                        return;
                    }
                    if (listener != null) {
                        listener.onLoading();
                    }
                    if (cue != cueCount) {
                        return;
                    }
                    if ("cargando".equals(state)) {
                        state = "cargado";
                        render();
                    }
                    if (listener != null) {
                        listener.onLoaded(id);
                    }
                }
            });
        }

        @Override
        public void play() {
            if (videoId == null || "error".equals(state) || "reproduciendo".equals(state)) {
                return;
            }
            state = "reproduciendo";
            render();
            final int cue = cueCount;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cue == cueCount && listener != null) {
                        listener.onVideoStarted();
                    }
                }
            });
        }

        /** e.g. "Video: abc123 — cargado", or "Video: (ninguno) — sin video" before a cue. */
        String describe() {
            String code = videoId == null || videoId.isEmpty() ? "(ninguno)" : videoId;
            return "Video: " + code + " — " + state;
        }
    }
}
