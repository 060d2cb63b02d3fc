package com.fentalix.datadesignstudio;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;


/**
 * Gives a shown info window first claim on touches before the map.
 */
public class MapWrapperLayout extends RelativeLayout {


    public GoogleMap map;

    /**
     * Vertical offset in pixels between the bottom edge of our InfoWindow
     * and the marker position.
     */
    public int yOffset;

    public Marker marker;
    public View infoWindow;

    public MapWrapperLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * Only acts when a marker's info window is shown and map, marker and window are all set.
     * Otherwise the map gets the touch unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        // Make sure that the infoWindow is shown and we have all the needed references
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            // Screen position of the marker
            final Point infoWindowPos = map.getProjection().toScreenLocation(marker.getPosition());
            // Works on a copy because offsetLocation mutates the event, and the original must
            // still reach super. With the marker at (500,800), a 200x100 window and yOffset 20, a
            // touch at (450,730) becomes (50,50) in window coordinates.
            final MotionEvent infoWindowEvent = MotionEvent.obtain(ev);

            // Calculate offsets
            infoWindowEvent.offsetLocation(
                    // X - relative to the leftmost edge
                    // of the InfoWindow and centered
                    -infoWindowPos.x + infoWindow.getWidth() / 2,

                    // Y - relative to the bottom edge
                    // of the InfoWindow and offset by
                    // the yOffset
                    -infoWindowPos.y + infoWindow.getHeight() + yOffset);

            // Dispatch the duplicate event to the InfoWindow
            ret = infoWindow.dispatchTouchEvent(infoWindowEvent);
            infoWindowEvent.recycle();
        }

        // If the event wasn't handled by the InfoWindow then
        // dispatch the event to the super (map)
        return ret || super.dispatchTouchEvent(ev);
    }
}
