/*
 * Draws one round-capped, stroked quarter arc in the progresscolorblue colour, inset by half the
 * stroke width so it stays inside the view; the activity's rotation animator spins it as a loading
 * indicator. Its rectangles are built lazily on the first onDraw and then reused.
 */
package com.huawei.hms.mlsdk.livenessdetection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Colors;

public class CustomCircleProgressView extends View {
    /**
     * Angles are in degrees, measured clockwise from 3 o'clock, so a start of 90 begins at the
     * bottom; initPaint sets strokeInset to 18 / 2 = 9.
     */
    public float strokeWidth = 18F, strokeInset = 0.0F, startAngle = 90.0F, sweepAngle = 90.0F;
    public Paint paint;
    public RectF outerRect;
    public RectF innerRect;
    public RectF arcRect;
    /**
     * -1 means unset; it takes the width at the first draw, and the cached rectangles are not
     * rebuilt if the view later resizes.
     */
    public int viewSize = -1;

    public CustomCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (sweepAngle != 360.0F) {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(Colors.progresscolorblue));
        strokeInset = strokeWidth / 2.0F;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        if (viewSize == -1){
            viewSize = width;

        }
        if (outerRect == null){
            outerRect = new RectF(0.0F, 0.0F, width, width);
        }
        // Example: for a width of 300, arcRect is (9, 9, 291, 291), so the 18px stroke centred on
        // it spans exactly 0 to 300.
        float right = viewSize - strokeInset;
        if (arcRect == null){
            arcRect = new RectF(strokeInset, 0.0F + strokeInset, right, right);
        }
        if (innerRect == null){
            innerRect = new RectF(arcRect.left + strokeInset + 10.0F,
                    arcRect.top + strokeInset + 10.0F,
                    arcRect.right - strokeInset - 10.0F,
                    arcRect.bottom - strokeInset - 10.0F);
        }
        // The sweep is the literal 90, not the sweepAngle field.
        canvas.drawArc(arcRect, startAngle, 90.0F, false, paint);
    }
}
