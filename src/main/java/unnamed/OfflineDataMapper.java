package unnamed;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** GetOfflineMasterDataA reply {"TABLE":[{"COLUMN":value,...},...],...} to rows per offline table; every value is kept as text. */
public class OfflineDataMapper {
    public static Map<String, List<ContentValues>> parse(String data) throws Exception {
        Map<String, List<ContentValues>> tables = new LinkedHashMap<>();
        JSONObject json = new JSONObject(data);
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String table = names.next();
            JSONArray rows = json.getJSONArray(table);
            List<ContentValues> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, row.isNull(key) ? "" : row.getString(key));
                }
                list.add(values);
            }
            tables.put(table, list);
        }
        return tables;
    }
}
