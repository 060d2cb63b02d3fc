/*
 * Layout group that erases a box in its drawing and moves a horizontal scan line up and down
 * inside it. onSizeChanged centers the box and resets the line to the box top. Each onDraw clears
 * the box, steps the line by scanSpeed pixels, draws it and invalidates, so the line keeps
 * animating while the view is drawn. Box sizes are kept in dp and converted to pixels by dpToPx
 * each time they are used.
 */
package com.fentalix.barcodescanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.fentalix.ATTENDANCE.R;

import unnamed.PermissionChecker;

public class BarcodeScannerOverlay extends ViewGroup {

    public int boxWidth = 0;
    public int boxHeight = 0;

    public int lineStrokeWidth = 0;
    public float scanLineY = 0;
    public int scanSpeed = 0;

    public int lineColor;
    public boolean scanLineMovingDown;
    public float startX = 0;
    public float startY = 0;


    public BarcodeScannerOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarcodeScannerOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScannerOverlay, 0, 0);

        // Attributes are read by position in the ScannerOverlay styleable. Box size is in dp with
        // a default of 230, while stroke width and speed are plain pixel counts.
        boxWidth = attributes.getInteger(4, 230);
        boxHeight = attributes.getInteger(3, 230);

        lineColor = attributes.getColor(0, PermissionChecker.getColor(
                context, R.color.purple_200));

        lineStrokeWidth = attributes.getInteger(2, 4);
        scanSpeed = attributes.getInteger(1, 5);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
//        nooop
    }

    public void onSizeChanged(int newXPixel, int newYPixel, int oldXPixels, int oldYPixels) {
        // Centers the box. A 1080 px wide view with a 460 px box gives startX = (1080 - 460) / 2 =
        // 310. The division is on ints, so an odd gap loses half a pixel.
        startX = (newXPixel - dpToPx(boxWidth)) / 2;
        startY = (newYPixel - dpToPx(boxHeight)) / 2;
        scanLineY = startY;

        super.onSizeChanged(newXPixel, newYPixel, oldXPixels, oldYPixels);
    }

    public int dpToPx(int dp) {
        // This scales by densityDpi, the logical display density, over 160. For example, densityDpi 320
        // turns 230 dp into 460 px.
        return Math.round(dp * (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR mode erases the box area to transparent, so whatever lies under this view shows
        // through it.
        canvas.drawRoundRect(new RectF(startX, startY, startX + dpToPx(boxWidth), startY + dpToPx(boxHeight)), 0, 0, clearPaint);

        Paint linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(Float.valueOf(lineStrokeWidth));

        // With startY 500, a 460 px box and speed 5, the line moves down 5 px per frame to 965 and
        // turns there. It then climbs until it lands exactly on 505, where it turns down again.
        if (scanLineY >= startY + dpToPx(boxHeight) + scanSpeed)
            scanLineMovingDown = true;
        else if (scanLineY == startY + scanSpeed)
            scanLineMovingDown = false;

        if (scanLineMovingDown) {
            scanLineY -= scanSpeed;
        } else {
            scanLineY += scanSpeed;
        }

        canvas.drawLine(startX, scanLineY, startX + dpToPx(boxWidth), scanLineY, linePaint);

        // Requests another draw straight away, which drives the animation frame by frame.
        invalidate();
    }
}
