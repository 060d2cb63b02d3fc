/*
 * Contract for turning a JSON object, given its context, into a ParsedResult.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser2 {
    ParsedResult parse(JsonContext jsonContext, JSONObject jsonObject) throws JSONException;
}
