// Stand-in for fotoapparat's CameraView (not served): a layout holding the camera preview surface.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {
    public final SurfaceView surface;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(-1, -1));
    }
}
