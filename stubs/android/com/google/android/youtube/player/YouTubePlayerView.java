// Stand-in for the YouTube Android Player API, which no registry serves: only what the app calls.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in: shows what it was told to play as text instead of a video. initialize() answers on the
 * main thread: SUCCESS with a key, INVALID_DEVELOPER_KEY without one, and serviceState when the
 * device's player service is set to a failure state (a recoverable one).
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** The device's player service; SUCCESS unless set to a failure, as on a phone without it. */
    public static YouTubeInitializationResult serviceState = YouTubeInitializationResult.SUCCESS;
    private final TextView screen;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        // Unlike the real view, which throws unless its context is a YouTubeBaseActivity, this one
        // accepts any context.
        super(context, attrs);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setText("YouTube player");
        setBackgroundColor(Color.rgb(0x60, 0x10, 0x10));
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        handler.post(() -> {
            if (serviceState != YouTubeInitializationResult.SUCCESS) {
                listener.onInitializationFailure(this, serviceState);
            } else if (developerKey == null || developerKey.trim().isEmpty()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
            } else {
                listener.onInitializationSuccess(this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private boolean fullscreen;
        private String loaded = "nothing loaded";
        private OnFullscreenListener fullscreenListener;
        private PlayerStateChangeListener stateListener;

        @Override
        public void loadVideo(String videoId) {
            load("video", videoId);
        }

        @Override
        public void loadPlaylist(String playlistId) {
            load("playlist", playlistId);
        }

        private void load(String kind, String id) {
            loaded = kind + " " + id;
            show();
            if (stateListener == null) return;
            stateListener.onLoading();
            // Playback is never reported here: onVideoStarted and onVideoEnded never follow,
            // though the real loadVideo plays.
            handler.post(() -> stateListener.onLoaded(id));
        }

        private void show() {
            screen.setText("YouTube " + loaded + (fullscreen ? " (fullscreen)" : ""));
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) return;
            this.fullscreen = fullscreen;
            show();
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            // The stand-in draws no controls, so the flags change nothing.
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }
    }
}
