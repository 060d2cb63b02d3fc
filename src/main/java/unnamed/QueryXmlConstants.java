package unnamed;

import java.util.HashMap;
import java.util.Map;

/** SQLite column type for each offline-table DATATYPE_ID (GetOfflineTableStructureA). */
public interface QueryXmlConstants {
    Map<Integer, String> dataTypes = new HashMap<Integer, String>() {{
        put(1, "INTEGER");
        put(2, "TEXT");
        put(3, "REAL");
    }};
}
