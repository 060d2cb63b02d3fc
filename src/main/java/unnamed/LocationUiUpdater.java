/*
 * Runs on the UI thread with the code built by LocationLookupTask. It writes the code into the
 * control's plus-code view and into the reference control. It then outlines the code's decoded
 * cell on the map as a blue polygon with a 5 px stroke.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.ui.IconGenerator;
import com.google.openlocationcode.OpenLocationCode;

import android.graphics.Color;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.fentalix.ATTENDANCE.R;

import java.util.ArrayList;
import java.util.List;

public class LocationUiUpdater implements Runnable {
    public final LocationLookupTask parent;
    public final OpenLocationCode address;

    public LocationUiUpdater(LocationLookupTask parent, OpenLocationCode address) {
        this.parent = parent;
        this.address = address;
    }

    @Override
    public void run() {
        TextView objAddressTextView = new TextView(MapLocationControl.getActivity(parent.control));
        objAddressTextView.setText("" + address.getCode());
        objAddressTextView.setTextColor(Color.parseColor("#FFFFFF"));
        objAddressTextView.setBackgroundColor(Color.parseColor("#80000000"));
        objAddressTextView.setPadding(2, 0, 2, 0);
        IconGenerator viewToBitmap = new IconGenerator(MapLocationControl.getActivity(parent.control));
        viewToBitmap.setBackground(ContextCompat.getDrawable(MapLocationControl.getActivity(parent.control), R.color.transColor));
        viewToBitmap.setContentView(objAddressTextView);
        viewToBitmap.makeIcon();
        MapLocationControl.getLocationText(parent.control).setPadding(16, 0, 16, 0);
        MapLocationControl.getLocationText(parent.control).setText("" + address.getCode());
        parent.control.notifyReferenceControl("" + address.getCode());

        // The four points are built from address.decode().
        LatLng southEastPoint = new LatLng(address.decode().getSouthLatitude(), address.decode().getEastLongitude());
        // decode() gives the cell's south and north latitudes and west and east longitudes, and
        // each corner pairs one latitude with one longitude.
        LatLng northWestPoint = new LatLng(address.decode().getNorthLatitude(), address.decode().getWestLongitude());
        LatLng northEastPoint = new LatLng(address.decode().getNorthLatitude(), address.decode().getEastLongitude());
        LatLng southWestPoint = new LatLng(address.decode().getSouthLatitude(), address.decode().getWestLongitude());
        List<LatLng> polygonPoints = new ArrayList<>();
        // The order SE, SW, NW, NE walks the rectangle's edge without crossing itself. An order
        // such as SE, NW, SW, NE would draw a bow-tie instead.
        polygonPoints.add(southEastPoint);
        polygonPoints.add(southWestPoint);
        polygonPoints.add(northWestPoint);
        polygonPoints.add(northEastPoint);
        // Kept in currentPolyline so that the next grid tap in configureMap removes this outline
        // before it starts a new lookup.
        parent.control.currentPolyline =
                parent.map.addPolygon(
                        new PolygonOptions().addAll(polygonPoints).strokeColor(Color.BLUE).strokeWidth(5)
                                .zIndex(2));
    }
}
