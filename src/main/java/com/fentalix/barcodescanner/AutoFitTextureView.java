/*
 * Texture view that trims its measured size to a set width-to-height ratio and passes every touch
 * to an optional gesture detector.
 */
package com.fentalix.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * Zero in either ratio field turns fitting off and keeps the full size given by the parent.
     */
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public GestureDetector gestureDetector = null;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the largest size of the ratio that fits. For 1080x1920 at 3:4, 1920*3/4 is
            // 1440, which is more than 1080, so the result is 1080x1440. Integer division
            // truncates.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(gestureDetector != null)
            gestureDetector.onTouchEvent(e);
        // Returns true even when there is no detector, so the view claims each gesture and keeps
        // getting its later events.
        return true;
    }

    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        // A null listener clears the detector, which stops gesture handling.
        if(listener != null)
            gestureDetector = new GestureDetector(getContext(), listener);
        else gestureDetector = null;
    }
}
