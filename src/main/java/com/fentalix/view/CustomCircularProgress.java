package com.fentalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Donut countdown ring: the finished part of progress 0..100 in the finished colour, the percentage in the middle. */
public class CustomCircularProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private int progress, finishedColor = Color.RED;

    public CustomCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(12);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(36);
    }

    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = Math.max(0, Math.min(100, progress)); invalidate(); }
    public void setFinishedStrokeColor(int color) { finishedColor = color; invalidate(); }
    public void setTextColor(int color) { text.setColor(color); invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        box.set(8, 8, getWidth() - 8, getHeight() - 8);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(box, 0, 360, false, ring);
        ring.setColor(finishedColor);
        canvas.drawArc(box, -90, 360 * progress / 100f, false, ring);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + text.getTextSize() / 3, text);
    }
}
