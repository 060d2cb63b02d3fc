/*
 * Runs a full-screen, portrait-locked face liveness check and closes as soon as the detector
 * reports a result or an error. onCreate styles the window and works out a square face frame from
 * the display size. It then builds a LivenessDetectView from DetectorConfigManager's options,
 * passing that frame and a callback that updates the progress and prompt views and reports each
 * outcome back to the manager. The lifecycle methods forward to the detector and pause, resume or
 * cancel the spinner animation, so onCreate must run before any of them. In multi-window mode the
 * detector is paused and a bottom dialog is shown; confirming it reports 11403 and finishes.
 */
package com.huawei.hms.mlsdk.livenessdetection.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.mlsdk.livenessdetection.view.CircleProgressView;
import com.huawei.hms.mlsdk.livenessdetection.view.CustomCircleProgressView;

import unnamed.Styles;
import unnamed.BackClickListener;
import unnamed.ScreenUtils;
import unnamed.LivenessDetectCallback;
import unnamed.Layouts;
import unnamed.Ids;
import unnamed.LogUtil;
import unnamed.DetectorConfigManager;
import unnamed.Strings;
import unnamed.LivenessDetectResult;
import unnamed.Colors;
import unnamed.LivenessDetectView;
import unnamed.ConfirmDialog;

public final class LivenessDetectActivity extends Activity {

    public static final String TAG = "LivenessDetectActivity";

    /**
     * Wall-clock milliseconds taken at the start of onCreate; it is logged under the "TimeDelay"
     * tag.
     */
    public Long startTime;

    public FrameLayout previewView;

    public ImageView backButton;

    public TextView promptView;

    /**
     * Face-frame edges in pixels, computed once in onCreate and passed to the detector builder as
     * a Rect.
     */
    public int rectLeft;

    public int rectRight;

    public int rectTop;

    public int rectBottom;

    public CircleProgressView progressView;

    public CustomCircleProgressView customProgressView;

    public LivenessDetectView detector;

    public ConfirmDialog.Builder dialogBuilder;

    public ConfirmDialog dialog;

    /**
     * Spins customProgressView without end; ended when the multi-window dialog shows, paused and
     * resumed with the activity, and cancelled in onDestroy.
     */
    public ObjectAnimator rotationAnimator;

    /**
     * Set only by onMultiWindowModeChanged and read in onConfigurationChanged.
     */
    public boolean isInMultiWindow;

    /**
     * Masks uiMode down to its night bits, so both "not night" and "undefined" give false.
     */
    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * If the layout has no tv_title view, neither the view nor the activity title changes.
     */
    public void setTitleText(String inputText) {
        TextView title = findViewById(Ids.tv_title);
        if (title != null) {
            title.setText(inputText);
            super.setTitle(inputText);
        }
    }

    @Override
    public void setTitle(int resId) {
        TextView title = findViewById(Ids.tv_title);
        if (title != null) {
            title.setText(resId);
            super.setTitle(resId);
        }
    }

    /**
     * Ends the spinner first, then shows the dialog only on API 24+ while in multi-window mode.
     * The isShowing check stops repeated calls from onResume and onMultiWindowModeChanged from
     * stacking dialogs.
     */
    public void showMultiWindowDialog() {
        if (rotationAnimator != null) {
            rotationAnimator.end();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()
                && (dialog == null || !dialog.isShowing())) {
            // Confirming reports 11403, the same code the back button reports, and then closes the
            // screen.
            dialog = dialogBuilder.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    DetectorConfigManager.getInstance().reportError(11403);
                    finish();
                }
            }).create();

            // Gives the dialog 16dp side padding and places it full width, 16dp up from the bottom
            // of the screen.
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(ScreenUtils.dpToPx(this, 16.0F), 0, ScreenUtils
                    .dpToPx(this, 16.0F), 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = ScreenUtils.dpToPx(this, 16.0F);
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.info(TAG, "onBackPressed");
        // super.onBackPressed finishes the activity; the cancellation is reported after that.
        super.onBackPressed();
        DetectorConfigManager.getInstance().reportError(11403);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isInMultiWindow){
            rotationAnimator.end();
            LogUtil.info(TAG, "onConfigurationChanged isInMultiWindowMode");
        }
        // Re-measures the progress view and relays out the detector for the new window size.
        progressView.requestLayout();
        progressView.invalidate();
        detector.updateLayout();

        int orientation = detector.getCameraOrientation();
        LogUtil.info(TAG, "onConfigurationChanged cameraOrientation " + orientation);
        // Back in portrait while the camera still reports 180 degrees, the detector's orientation
        // is reset.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                orientation == 180){
            detector.resetOrientation();
        }
        LogUtil.info(TAG, "LivenessDetectActivity onConfigurationChanged");
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        // Below API 29 the light theme is applied explicitly, before super.onCreate and before any
        // view is inflated.
        if(Build.VERSION.SDK_INT < 29){
            setTheme(Styles.lightNoTitleTheme);
            LogUtil.info(TAG, "Theme lightNoTitleTheme");
        }

        LogUtil.info(TAG, "onCreate");
        startTime = System.currentTimeMillis();
        LogUtil.info("TimeDelay", "LivenessDetectActivityOnCreate: " + startTime);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(Layouts.mlkit_custom_detection_layout);
        // Lets the layout draw behind the status and navigation bars.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        window.setNavigationBarColor(0);
        window.setStatusBarColor(getResources().getColor(Colors.livenessbg));
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This replaces the transparent navigation bar colour set a few lines above.
        window.setNavigationBarColor(getResources().getColor(Colors.statecolor));

        boolean isDarkMode = false;
        Context context = this.getApplicationContext();
        // Dark mode is derived from the livenessbg colour resource, not from the system night
        // setting; a null application context gives false.
        isDarkMode = context != null && isCheckTheme(isDarkMode, context);
        if (!isDarkMode) {
            // setSystemUiVisibility replaces the whole flag set, so only the light-status-bar and
            // fullscreen-layout flags remain here.
            getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
            LogUtil.info(TAG, "theme gettheme light");
        } else {
            LogUtil.info(TAG, "themegettheme night");
        }

        previewView = ((FrameLayout) findViewById(Ids.IDpreview_view));
        RelativeLayout frameLayout = findViewById(Ids.fl_id);
        backButton = findViewById(Ids.img_back);
        progressView = findViewById(Ids.surfaceviewprogress);
        customProgressView = findViewById(Ids.customcircleprogressview);
        promptView = findViewById(Ids.promptmessage);
        setTitleText(getString(Strings.mlkit_liveness_detect_name));
        progressView.setTotalProgress(100.0F);
        dialogBuilder = new ConfirmDialog.Builder(this);

        backButton.setOnClickListener(new BackClickListener(this));

        // Face frame: a 268dp square, horizontally centred and 122dp from the top
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Worked example on a 1080x2340 screen where dpToPx(268) returns 804 and dpToPx(122)
        // returns 366: left = (1080-804)/2 = 138, right = 942, top = 366, bottom = 1170. Taking
        // the smaller of width and height keeps the frame centred on the short side even if the
        // metrics are reported in landscape.
        rectLeft = (Math.min(dm.heightPixels, dm.widthPixels) - ScreenUtils.dpToPx(this, 268.0F)) / 2;
        rectTop = ScreenUtils.dpToPx(this, 122.0F);
        rectRight = rectLeft + ScreenUtils.dpToPx(this, 268.0F);
        rectBottom = rectTop + ScreenUtils.dpToPx(this, 268.0F);
        LogUtil.info(TAG, "LivenessDetectActivity: Rectleft"+ rectLeft);
        LogUtil.info(TAG, "LivenessDetectActivity: Rectright"+ rectRight);
        LogUtil.info(TAG, "LivenessDetectActivity: Recttop"+ rectTop);
        LogUtil.info(TAG, "LivenessDetectActivity: Rectbottom"+ rectBottom);
        LogUtil.info(TAG, "LivenessDetectActivity: widthPixels: " + dm.widthPixels);
        LogUtil.info(TAG, "LivenessDetectActivity: heightPixels: " + dm.heightPixels);

        // The preview is widened to 1.2 times the frame side (804 becomes 964) only if that fits
        // within the screen width; otherwise the width from the layout is kept.
        int scale = (int) (ScreenUtils.dpToPx(this, 268.0F) * 1.2);
        final DisplayMetrics dm1 = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm1);
        if (scale <= dm1.widthPixels) {
            ViewGroup.LayoutParams params = previewView.getLayoutParams();
            params.width = scale;
            previewView.setLayoutParams(params);
        }

        customProgressView.clearAnimation();
        // One full turn every 2.9 s; the linear interpolator keeps the speed constant, and the
        // repeat count makes it loop until it is ended or cancelled.
        rotationAnimator = ObjectAnimator.ofFloat(customProgressView, "rotation", 0.0F, 360.0F);
        rotationAnimator.setDuration(2900L);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        ValueAnimator valueAnimator = new ValueAnimator();
        rotationAnimator.setRepeatCount(valueAnimator.INFINITE);
        rotationAnimator.start();
        detector = new LivenessDetectView.Builder().setContext(this)
                .setOptions(DetectorConfigManager.getInstance().getDetectConfig().getOptions())
                .setFaceFrame(new Rect(rectLeft, rectTop, rectRight, rectBottom))
                .setDetectCallback(new LivenessDetectCallback() {
            @Override
            public void onStateChange(int errorCode, Bundle moduleEvaluate) {
                // Code 1 means no face: the progress view shows a hint at semicircle rate 0.35 and
                // the prompt shows tips. Code 2 hides the hint and shows "identifying". Any other
                // code leaves the UI unchanged.
                if (errorCode == 1) {
                    progressView.setSemicircleRate(0.35F);
                    progressView.setIsShowHint(true);
                    progressView.setText(getString(Strings.mlkit_liveness_detect_noface_is_detected));
                    promptView.setText(getResources().getText(Strings.mlkit_liveness_detect_tips));
                } else if (errorCode == 2) {
                    progressView.setIsShowHint(false);
                    promptView.setText(getResources().getText(Strings.mlkit_liveness_detect_identifying));
                }
            }

            @Override
            public void onInfo(int infoCode, Bundle moduleEvaluate) {
                LogUtil.info(TAG, "info: " + infoCode);
            }

            @Override
            public void onResult(LivenessDetectResult result) {
                // The result is reported before finishing. On API 29+ force dark is turned off so
                // the black or white background chosen from the system night mode is drawn as set.
                DetectorConfigManager.getInstance().reportResult(result);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    progressView.setForceDarkAllowed(false);
                }

                boolean nightMode = isNightMode(LivenessDetectActivity.this);
                if (nightMode) {
                    progressView.setBackgroundColor(Color.BLACK);
                    LogUtil.info(TAG, "nightMode: callbacknight");
                } else {
                    progressView.setBackgroundColor(Color.WHITE);
                    LogUtil.info(TAG, "nightMode: callbacklight");
                }
                finish();
            }

            @Override
            public void onError(int errorCode) {
                // The detector's own error code is reported, then the screen closes.
                DetectorConfigManager.getInstance().reportError(errorCode);
                finish();
            }
        }).build();

        // The detector is added to the preview before it receives the saved state; the lifecycle
        // methods below forward to it from then on.
        previewView.addView(detector);
        detector.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // The detector is destroyed after the spinner is cancelled.
        detector.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        this.isInMultiWindow = isInMultiWindowMode;
        // Entering multi-window mode shows the dialog and pauses detection; leaving it only clears
        // the flag here.
        if (isInMultiWindowMode) {
            showMultiWindowDialog();
            detector.onPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        detector.onPause();
        if (rotationAnimator != null) {
            rotationAnimator.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detector is resumed first. If the activity is still in multi-window mode, the dialog
        // is shown and a pause is posted on the detector 500 ms later, which undoes the resume
        // above.
        detector.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {

            showMultiWindowDialog();
            detector.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detector.onPause();
                }
            }, 500L);
        }
        if (rotationAnimator != null) {
            rotationAnimator.resume();
        }

        LogUtil.info(TAG, "onResume");
    }

    // Dark only when the liveness background colour is black
    private boolean isCheckTheme(boolean isDarkMode, Context context) {
        // "#000000" parses to opaque black, so only an exactly opaque black livenessbg gives true;
        // white or any other colour gives false, and the passed-in isDarkMode value is ignored.
        if (context.getResources().getColor(Colors.livenessbg) == Color.parseColor("#FFFFFFFF") ||
                context.getResources().getColor(Colors.livenessbg) != Color.parseColor("#000000")) {
            isDarkMode = false;
        } else {
            isDarkMode = true;
        }
        return isDarkMode;
    }
}
