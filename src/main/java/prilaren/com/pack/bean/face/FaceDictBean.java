package prilaren.com.pack.bean.face;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * One entry of the face service's "face_list": its confidence and its 72 landmarks
 * ("landmark72", an array of {x, y} in pixels of the picture sent).
 */
public class FaceDictBean {
    public float face_probability;
    private final float[] landmarks;

    public FaceDictBean(JSONObject item) {
        face_probability = item.getFloatValue("face_probability");
        JSONArray array = item.getJSONArray("landmark72");
        landmarks = new float[array == null ? 0 : array.size() * 2];
        for (int i = 0; i < landmarks.length / 2; i++) {
            JSONObject p = array.getJSONObject(i);
            landmarks[i * 2] = p.getFloatValue("x");
            landmarks[i * 2 + 1] = p.getFloatValue("y");
        }
    }

    /** The landmarks as x,y pairs. */
    public float[] getLandmarkResult() {
        return landmarks;
    }
}
