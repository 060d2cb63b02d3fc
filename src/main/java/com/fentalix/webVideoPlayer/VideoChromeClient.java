package com.fentalix.webVideoPlayer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/** Moves an HTML5 video's full-screen view into videoLayout and back, telling the listener. */
public class VideoChromeClient extends WebChromeClient {
    public interface FullscreenListener { void onFullscreenChanged(boolean isFullscreen); }

    private final View nonVideoLayout, loadingView;
    private final ViewGroup videoLayout;
    private final VideoEnabledWebView webView;
    private FullscreenListener listener;
    private View videoView;
    private CustomViewCallback callback;

    public VideoChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout; this.videoLayout = videoLayout; this.loadingView = loadingView; this.webView = webView;
    }
    public void setFullscreenListener(FullscreenListener listener) { this.listener = listener; }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view; this.callback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (listener != null) listener.onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) return;
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        if (callback != null) callback.onCustomViewHidden();
        videoView = null; callback = null;
        if (listener != null) listener.onFullscreenChanged(false);
    }

    @Override
    public View getVideoLoadingProgressView() { return loadingView != null ? loadingView : super.getVideoLoadingProgressView(); }

    public boolean exitFullscreen() {
        if (videoView == null) return false;
        onHideCustomView();
        return true;
    }
}
