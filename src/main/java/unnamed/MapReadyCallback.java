package unnamed;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;

public class MapReadyCallback implements OnMapReadyCallback {
    public final  int iconSizePx;
    public final  MainActivity activity;
    public final  MapLocationControl control;
    public final  TextView locationText;
    public final  LinearLayout layout;

    public MapReadyCallback(MapLocationControl control, LinearLayout layout, MainActivity activity, TextView locationText, int markerPixel) {
        this.control = control;
        this.layout = layout;
        this.activity = activity;
        this.locationText = locationText;
        iconSizePx = markerPixel;
    }

    @Override
    public void p(GoogleMap map) {
        // Measured here because the map view has been laid out by the time the map is ready.
        final FrameLayout mapLayout = (FrameLayout) this.layout.findViewById(R.id.map_location);
        control.mapWidthPx = (mapLayout).getMeasuredWidth();
        control.mapHeightPx = (mapLayout).getMeasuredHeight();

        // Set before any listeners, so refreshWhenReady sees the map on its next poll.
        MapLocationControl.setMap(control, map);

        // Grid mode gets its full listener set from configureMap. Every other mode uses the
        // smaller set of separate listener classes below.
        if (control.dataType.trim().equalsIgnoreCase(MapLocationControl.gridMode)) {
            MapLocationControl.configureMapFor(control, map, activity, locationText);
        } else {
            try {
                map.m(true);
                map.l(1);
                map.i().b(false);
                map.i().g(true);
                map.v(new MyLocationListener(this, map));
            } catch (SecurityException ex) {
                ErrorLogger.log(ex);
            }

            map.p(new CameraIdleListener(this, map));
            map.q(new CameraDragListener(this));
            map.n(new CameraCancelListener(this));
            map.o(new CameraMoveEndListener(this));
            map.t(new CameraStartListener(this));
        }
    }
}
