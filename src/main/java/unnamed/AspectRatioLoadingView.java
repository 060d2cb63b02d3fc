/*
 * A black FrameLayout holds a centered progress spinner and a centered white message text, and
 * both start hidden. Callers switch between them with hideAll, showProgress and showMessage, and
 * each of these leaves at most one child visible. onMeasure sizes the frame toward a 16:9
 * width-to-height ratio from the parent's measure specs, then measures the children against that
 * exact size. The message text comes from a MessageStrings built from the same context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class AspectRatioLoadingView extends FrameLayout {
    public final ProgressBar progressBar;
    public final TextView messageView;

    public AspectRatioLoadingView(Context context) {
        // The default style comes from StyleResolver for this context, and no attribute set is
        // passed.
        super(context, (AttributeSet) null, StyleResolver.getDefaultStyle(context));

        MessageStrings loader = new MessageStrings(context);
        this.setBackgroundColor(Color.BLACK);

        this.progressBar = new ProgressBar(context);
        this.progressBar.setVisibility(View.GONE);
        this.addView(this.progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // Converts 10 dp to pixels with rounding: density 2.0 gives (int)(20 + 0.5) = 20 px, and
        // density 1.5 gives 15 px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);

        this.messageView = new TextView(context);
        this.messageView.setTextAppearance(context,
                android.R.style.TextAppearance_Small);
        this.messageView.setTextColor(Color.WHITE);
        this.messageView.setVisibility(View.GONE);
        this.messageView.setPadding(padding, padding, padding, padding);
        this.messageView.setGravity(Gravity.CENTER);
        this.messageView.setText(loader.messageText);

        this.addView(this.messageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

    }

    /**
     * Each of the three state methods sets both children, so the result does not depend on the
     * previous state.
     */
    public final void hideAll() {
        this.progressBar.setVisibility(View.GONE);
        this.messageView.setVisibility(View.GONE);
    }

    public final void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.messageView.setVisibility(View.GONE);
    }

    public final void showMessage() {
        this.progressBar.setVisibility(View.GONE);
        this.messageView.setVisibility(View.VISIBLE);
    }

    // Keeps a 1.777 (16:9) width to height ratio within the given constraints
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth;
        int measuredHeight;

        // When the parent fixes both dimensions, the ratio is not applied.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
            measuredHeight = heightSize;
        } else if (widthMode == MeasureSpec.EXACTLY ||
                (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.UNSPECIFIED)) {
            // Width is fixed, or bounded with free height, so height follows from width: 1920 /
            // 1.777 ≈ 1080.47, truncated to 1080.
            measuredWidth = widthSize;
            measuredHeight = (int) (measuredWidth / 1.777f);
        } else if (heightMode == MeasureSpec.EXACTLY
                || (heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.UNSPECIFIED)) {
            // Height is fixed, or bounded with free width, so width follows from height: 1080 ×
            // 1.777 = 1919.16, truncated to 1919.
            measuredHeight = heightSize;
            measuredWidth = (int) (measuredHeight * 1.777f);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            measuredWidth = widthSize;
            measuredHeight = heightSize;
            // With both bounded, the largest 16:9 box inside the bounds is chosen. For 1000 × 400,
            // 1000 / 1.777 ≈ 562.7 exceeds 400, so height stays 400 and width becomes (int)(400 ×
            // 1.777) = 710.
            if (heightSize < widthSize / 1.777f) {
                measuredWidth = (int) (heightSize * 1.777f);
            } else {
                measuredHeight = (int) (widthSize / 1.777f);
            }
        } else {
            // Only reached when both specs are UNSPECIFIED, so the view asks for 0 × 0.
            measuredWidth = 0;
            measuredHeight = 0;
        }
        // resolveSize caps the computed size at an AT_MOST bound and uses the spec size for
        // EXACTLY. With width EXACTLY 1000 and height AT_MOST 400, the derived 562 is cut to 400,
        // so the ratio is not kept.
        measuredWidth = resolveSize(measuredWidth, widthMeasureSpec);
        measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);
        // Passing both sizes as EXACTLY makes FrameLayout take them as its measured size and
        // measure the children inside them.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }
}
