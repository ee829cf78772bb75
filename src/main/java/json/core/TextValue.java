package json.core;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object (org.json) whose reads throw the unchecked JsonException. */
public class TextValue {

    private final JSONObject object;

    public TextValue(String json) {
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    TextValue(JSONObject object) {
        this.object = object;
    }

    public boolean has(String key) {
        return object.has(key);
    }

    public String getString(String key) {
        try {
            return object.getString(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public int getInt(String key) {
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public boolean getBoolean(String key) {
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public EncodedValue getArray(String key) {
        try {
            return new EncodedValue(object.getJSONArray(key));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
