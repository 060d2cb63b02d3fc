// Stand-in for the YouTube Android Player API (not served): the view hands out a player that keeps the cued video id and the
// full-screen state (no video is rendered). A blank developer key fails initialisation.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public String cuedVideoId;
    public boolean fullscreen, released;
    private YouTubePlayer.OnFullscreenListener fullscreenListener;

    public YouTubePlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        post(() -> {
            if (developerKey == null || developerKey.trim().isEmpty()) listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
            else listener.onInitializationSuccess(this, new YouTubePlayer() {
                public void cueVideo(String id) { cuedVideoId = id; released = false; }
                public void setFullscreen(boolean f) { if (fullscreen != f && fullscreenListener != null) fullscreenListener.onFullscreen(f); fullscreen = f; }
                public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener l) { fullscreenListener = l; }
                public void release() { released = true; cuedVideoId = null; }
            }, false);
        });
    }
}
