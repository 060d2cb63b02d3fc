// Stand-in for the YouTube Android Player API (not served): the player members HelpActivity calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider { }
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
    interface OnFullscreenListener { void onFullscreen(boolean isFullscreen); }

    void cueVideo(String videoId);
    void setFullscreen(boolean fullscreen);
    void setOnFullscreenListener(OnFullscreenListener listener);
    void release();
}
