package unnamed;

import org.json.JSONObject;

/** Reads one key of a control's, form's or project's EXTRA_SETTINGS JSON; "" when absent or unreadable. */
public class ExtraSettingParser {
    public static String getValue(String json, String key) {
        try {
            return json == null || json.trim().isEmpty() ? "" : new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
