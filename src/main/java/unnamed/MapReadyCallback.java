/*
 * Receives the GoogleMap once the fragment from createControls is ready. It records the map
 * container's measured size and stores the map in the control, which lets a waiting
 * refreshWhenReady draw. GRID mode hands all setup to configureMap. The other modes get the
 * my-location layer, zoom buttons and separate listener classes, which reach the activity, control
 * and location view through this callback.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;

public class MapReadyCallback implements OnMapReadyCallback {
    /**
     * Width of the centre pin image read in createControls; a value of 0 makes MyLocationListener
     * fall back to 35 dp.
     */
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
    public void onMapReady(GoogleMap map) {
        final FrameLayout mapLayout = (FrameLayout) this.layout.findViewById(R.id.map_location);
        control.mapWidthPx = (mapLayout).getMeasuredWidth();
        control.mapHeightPx = (mapLayout).getMeasuredHeight();

        MapLocationControl.setMap(control, map);

        if (control.dataType.trim().equalsIgnoreCase(MapLocationControl.gridMode)) {
            MapLocationControl.configureMapFor(control, map, activity, locationText);
        } else {
            try {
                // Needs location permission. On a SecurityException the rest of this block is
                // skipped, but the camera listeners below are still attached.
                map.setMyLocationEnabled(true);
                map.setMapType(1);
                map.getUiSettings().setMapToolbarEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.setOnMyLocationChangeListener(new MyLocationListener(this, map));
            } catch (SecurityException ex) {
                ErrorLogger.log(ex);
            }

            map.setOnCameraMoveListener(new CameraIdleListener(this, map));
            map.setOnCameraMoveStartedListener(new CameraDragListener(this));
            map.setOnCameraIdleListener(new CameraCancelListener(this));
            map.setOnCameraMoveCanceledListener(new CameraMoveEndListener(this));
            map.setOnMapLoadedCallback(new CameraStartListener(this));
        }
    }
}
