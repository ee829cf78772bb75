/*
 * Stores HSL offsets for 8 colors as 24 floats, one hue, saturation and lightness triple per
 * color, with 0.5 meaning unchanged. colorIcon picks which triple the getColorPercent getters
 * read.
 */
package prilaren.com.pack.bean.adjust;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

public class HSL {

    @NonNull
    public float[] paramHSL = new float[24];

    @Nullable
    public HSLColorIcon colorIcon;

    public HSL() {
        initHSL(null);
    }

    public HSL(HSL o) {
        initHSL(o);
    }

    public void resetHSL() {
        Arrays.fill(paramHSL, 0.5f);
    }

    public void initHSL(HSL o) {
        if (o == null) {
            resetHSL();
        } else {
            System.arraycopy(o.paramHSL, 0, paramHSL, 0, paramHSL.length);
            // The array is copied but colorIcon is shared by reference, so both HSL objects point
            // at the same icon.
            colorIcon = o.colorIcon;
        }
    }

    public boolean isDefaultVal() {
        for (float val : paramHSL) {
            if (val != 0.5f) {
                return false;
            }
        }
        return true;
    }

    @JsonIgnore
    public int getColor() {
        if (colorIcon != null) {
            return colorIcon.getColor();
        }
        return 0;
    }

    @JsonIgnore
    public float getColorPercentL() {
        if (colorIcon != null) {
            // Icon ids are 1-based: id 1 reads indices 0..2 and id 8 reads 21..23. An id outside
            // 1..8 would index past the array.
            int index = colorIcon.id - 1;
            return paramHSL[index * 3 + 2];
        }
        return 0.5f;
    }

    @JsonIgnore
    public float getColorPercentS() {
        if (colorIcon != null) {
            int index = colorIcon.id - 1;
            return paramHSL[index * 3 + 1];
        }
        return 0.5f;
    }

    @JsonIgnore
    public float getColorPercentH() {
        if (colorIcon != null) {
            int index = colorIcon.id - 1;
            return paramHSL[index * 3];
        }
        return 0.5f;
    }
}
