/*
 * Holds the parameters of one feature step, such as position, blur, intensity, threshold, filter
 * id and an optional color string. getColorRgb turns the color string into an Android color int.
 */
package prilaren.com.pack.bean.feature;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class FeatureParams implements Serializable {
    public float x;
    public float y;

    public int Blur;
    public float intensity;
    public float threshold;

    public RemouldParams remouldParams;

    public String color;

    public String name;
    public float inset;
    public int filterId;
    public int layerIndex;

    /**
     * A null color gives 0, which is fully transparent black. A string Color.parseColor does not
     * recognise makes it throw IllegalArgumentException.
     */
    @JsonIgnore
    public int getColorRgb() {
        if (color != null) {
            return Color.parseColor(color);
        }
        return 0;
    }
}
