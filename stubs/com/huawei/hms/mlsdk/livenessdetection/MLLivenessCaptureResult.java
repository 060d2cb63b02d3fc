// Stand-in for the Huawei HMS ML liveness SDK (not served): the capture result.
package com.huawei.hms.mlsdk.livenessdetection;

import android.graphics.Bitmap;

public class MLLivenessCaptureResult {
    private final Bitmap bitmap;
    private final boolean live;
    private final float score;
    public MLLivenessCaptureResult(Bitmap bitmap, boolean live, float score) { this.bitmap = bitmap; this.live = live; this.score = score; }
    public Bitmap getBitmap() { return bitmap; }
    public boolean isLive() { return live; }
    public float getScore() { return score; }
}
