package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** Reads the "controlMapData" a closed dialog form returns: JSON of control id to value, e.g. {"5":"A"}; null for no data. */
public class ControlDataParser {
    public static Map<Integer, String> parse(String json) {
        if (json == null || json.trim().isEmpty()) return null;
        try {
            return new Gson().fromJson(json, new TypeToken<Map<Integer, String>>() {}.getType());
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
