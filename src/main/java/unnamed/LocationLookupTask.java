/*
 * Started on its own thread by MapLocationControl.reverseGeocode. It encodes a tapped point as an
 * Open Location Code and passes the result to LocationUiUpdater on the UI thread.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;
import com.google.openlocationcode.OpenLocationCode;

public class LocationLookupTask implements Runnable {
    public final MapLocationControl control;
    public final double latitude;
    public final double longitude;
    public final GoogleMap map;

    public LocationLookupTask(MapLocationControl control, double latitude, double longitude, GoogleMap map) {
        this.control = control;
        this.latitude = latitude;
        this.longitude = longitude;
        this.map = map;
    }

    @Override
    public void run() {

        // defaultZoom (11) is used here as the code length, so it sets how small the outlined cell
        // is.
        OpenLocationCode result = new OpenLocationCode(latitude, longitude, MapLocationControl.getDefaultZoom(control));
        MapLocationControl.getActivity(control).runOnUiThread(new LocationUiUpdater(this, result));

    }
}
