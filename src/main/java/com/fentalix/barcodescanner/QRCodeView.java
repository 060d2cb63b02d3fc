/*
 * Scanner frame overlay that inflates a layout holding a box frame, a description text and a scan
 * line image, then paints around that frame itself. Colors and sizes come from the QRCodeView
 * attributes, with resource values as defaults. onDraw shades everything outside the box, outlines
 * it and draws an L-shaped bracket at each corner. All of this is placed from the frame's current
 * position and the stored box size. onFinishInflate attaches a movement animation to the scan line
 * image.
 */
package com.fentalix.barcodescanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;


@SuppressLint("Override")
public class QRCodeView extends RelativeLayout {

    public TextView descView;
    public FrameLayout boxView;
    public ImageView scanLineView;

    /**
     * Colors are ARGB ints and sizes are pixels. Drawing uses boxWidth and boxHeight rather than
     * the frame's measured size, so they must match the frame in the layout for the clear area and
     * the frame to line up.
     */
    public int maskColor = 0;
    public int borderColor = 0;
    public int cornerColor = 0;
    public int cornerOffset = 0;
    public int cornerLength = 0;
    public int cornerStrokeWidth = 0;

    public int boxWidth = 0;
    public int boxHeight = 0;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflating with this view as root adds the layout's views to it, which the lookups below
        // depend on.
        View.inflate(context, R.layout.layout_qr_code_view, this);
        // A layout group skips onDraw unless drawing is turned on, and the mask and corners are
        // painted there.
        setWillNotDraw(false);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.QRCodeView,
                defStyleAttr, 0);

        final Resources res = getResources();
        // Below API 23 the theme-less color lookup is used; from 23 on, the overload that takes a
        // theme is called with null.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            maskColor = typedArray.getColor(7, res.getColor(R.color.qr_code_view_mask));
            cornerColor = typedArray.getColor(1, res.getColor(R.color.qr_code_view_corner));
            borderColor = typedArray.getColor(0, res.getColor(R.color.qr_code_view_border));
        } else {
            maskColor = typedArray.getColor(7, res.getColor(R.color.qr_code_view_mask, null));
            cornerColor = typedArray.getColor(1, res.getColor(R.color.qr_code_view_corner, null));
            borderColor = typedArray.getColor(0, res.getColor(R.color.qr_code_view_border, null));
        }

        // The resource defaults are pixel dimensions, and the cast drops the fraction, so 12.6 px
        // becomes 12.
        cornerOffset = typedArray.getInt(3, (int) res.getDimension(R.dimen.size_qr_box_view_corner_offset));
        cornerLength = typedArray.getInt(2, (int) res.getDimension(R.dimen.length_qr_box_view_corner));
        cornerStrokeWidth = typedArray.getInt(4, (int) res.getDimension(R.dimen.size_qr_box_view_corner));
        boxWidth = typedArray.getInt(6, (int) res.getDimension(R.dimen.width_qr_box_view));
        boxHeight = typedArray.getInt(5, (int) res.getDimension(R.dimen.height_qr_box_view));

	    typedArray.recycle();

        boxView = findViewById(R.id.fl_box_view);
        descView = findViewById(R.id.tv_desc);
        scanLineView = findViewById(R.id.img_scan_line);
    }

    @Override
    public void onDraw(Canvas canvas) {
	    int w = this.getWidth();
	    int h = this.getHeight();
	    // getX and getY give the frame's position in its parent, translation included, and the box
	    // is drawn from there.
	    float startX = boxView.getX();
	    float startY = boxView.getY();


        /* 画扫描框外的阴影部分 */
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The mask is four strips. The left and right strips span only the box height, while the
        // top and bottom strips span the full width, so no area is painted twice.
        paint.setColor(maskColor);

        // 左
        canvas.drawRect(0, startY, startX, startY + boxHeight, paint);
        // 右
        canvas.drawRect(startX + boxWidth, startY,
                w, startY + boxHeight, paint);
        // 上
        canvas.drawRect(0, 0, w, startY, paint);
        // 下
        canvas.drawRect(0, startY + boxHeight, w, h, paint);

        /* 画扫描框边 */
        paint.setColor(borderColor);
	    //top line
	    canvas.drawLine(startX, startY, startX + boxWidth, startY, paint);
	    //left line
        canvas.drawLine(startX, startY, startX, startY + boxHeight, paint);     //left line
	    //bottom line
        canvas.drawLine(startX + boxWidth, startY + boxHeight, startX, startY + boxHeight, paint);
	    //right line
        canvas.drawLine(startX + boxWidth, startY + boxHeight, startX + boxWidth, startY, paint);

		/* 根据扫描框位置设置扫描区域 */
        Rect scanRect = new Rect();
        // The float position is truncated before the box size is added, so the bounds fall on
        // whole pixels.
        scanRect.set((int)startX, (int)startY,(int)startX + boxWidth,(int)startY + boxHeight);
        // Each corner is two rectangles, a horizontal bar and a vertical bar, each cornerLength
        // long and cornerStrokeWidth thick. With left 100, top 200, stroke 4, length 40 and offset
        // 0, the top-left horizontal bar is (96, 196, 136, 200), just outside the box edge. A
        // positive offset shifts every bracket inward by that many pixels.
        paint.setColor(cornerColor);

    	/* 画扫描框边角 */
        //左上
        canvas.drawRect(scanRect.left - cornerStrokeWidth + cornerOffset,
                scanRect.top - cornerStrokeWidth + cornerOffset,
                scanRect.left + cornerLength - cornerStrokeWidth + cornerOffset,
		                scanRect.top + cornerOffset, paint);
        // Vertical bar of the top-left corner; with the numbers above it is (96, 196, 100, 236).
        canvas.drawRect(scanRect.left - cornerStrokeWidth + cornerOffset,
                scanRect.top - cornerStrokeWidth + cornerOffset,
                scanRect.left + cornerOffset,
		                scanRect.top + cornerLength - cornerStrokeWidth + cornerOffset, paint);

        //右上
        canvas.drawRect(scanRect.right - cornerLength + cornerStrokeWidth - cornerOffset,
                scanRect.top - cornerStrokeWidth + cornerOffset,
                scanRect.right + cornerStrokeWidth - cornerOffset,
		                scanRect.top + cornerOffset, paint);
        // Right-side corners mirror the left ones: the stroke width is added past the right edge
        // and the offset is subtracted, which again pushes the bracket inward.
        canvas.drawRect(scanRect.right - cornerOffset,
                scanRect.top - cornerStrokeWidth + cornerOffset,
                scanRect.right + cornerStrokeWidth - cornerOffset,
                scanRect.top + cornerLength - cornerStrokeWidth + cornerOffset, paint);

        //左下
        canvas.drawRect(scanRect.left - cornerStrokeWidth + cornerOffset,
                scanRect.bottom - cornerOffset,
                scanRect.left + cornerLength - cornerStrokeWidth + cornerOffset,
		                scanRect.bottom + cornerStrokeWidth - cornerOffset, paint);
        // Bottom corners mirror the top ones about the box's bottom edge.
        canvas.drawRect(scanRect.left - cornerStrokeWidth + cornerOffset,
                scanRect.bottom - cornerLength + cornerStrokeWidth - cornerOffset,
                scanRect.left + cornerOffset,
		                scanRect.bottom + cornerStrokeWidth - cornerOffset, paint);

        //右下
        canvas.drawRect(scanRect.right - cornerLength + cornerStrokeWidth - cornerOffset,
                scanRect.bottom - cornerOffset,
                scanRect.right + cornerStrokeWidth - cornerOffset,
		                scanRect.bottom + cornerStrokeWidth - cornerOffset, paint);
        canvas.drawRect(scanRect.right - cornerOffset,
                scanRect.bottom - cornerLength + cornerStrokeWidth - cornerOffset,
                scanRect.right + cornerStrokeWidth - cornerOffset,
                scanRect.bottom + cornerStrokeWidth - cornerOffset, paint);
    }

    /**
     * Only runs when this view is inflated from XML; a view created in code leaves the scan line
     * still.
     */
    public void onFinishInflate() {
        super.onFinishInflate();

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.exlore_line_move);
        // A linear interpolator keeps the line at a constant speed instead of easing in and out.
        anim.setInterpolator(new LinearInterpolator());
        findViewById(R.id.img_scan_line).setAnimation(anim);
    }


    public void setDescription(String description) {
        // Does nothing if the layout has no view with the description id.
        if(descView != null) {
            descView.setText(description);
        }
    }
}
