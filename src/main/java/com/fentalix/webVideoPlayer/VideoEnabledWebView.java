package com.fentalix.webVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** WebView with JavaScript and inline media playback, so HTML5 video can go full screen through VideoChromeClient. */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
}
