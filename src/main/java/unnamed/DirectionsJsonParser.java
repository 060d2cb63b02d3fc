package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Directions API JSON to routes: each route the points ("lat", "lng") of its steps' polylines. */
public class DirectionsJsonParser {
    public List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray legs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    for (LatLng point : PolyUtil.decode(steps.getJSONObject(k).getJSONObject("polyline").getString("points"))) {
                        HashMap<String, String> p = new HashMap<>();
                        p.put("lat", Double.toString(point.latitude));
                        p.put("lng", Double.toString(point.longitude));
                        path.add(p);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }
}
