package json.core;

import org.json.JSONArray;
import org.json.JSONException;

/** A JSON array (org.json) whose reads throw the unchecked JsonException. */
public class EncodedValue {

    private final JSONArray array;

    public EncodedValue(String json) {
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    EncodedValue(JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public TextValue getObject(int index) {
        try {
            return new TextValue(array.getJSONObject(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
