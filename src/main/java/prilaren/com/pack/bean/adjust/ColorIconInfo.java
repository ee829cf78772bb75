/*
 * A color swatch whose main, start and end colors are stored as strings and turned into color ints
 * by Color.parseColor, which throws for a string it can't parse. Its percent is kept within
 * 0..maxPercent.
 */
package prilaren.com.pack.bean.adjust;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.util.LayoutUtils;

public class ColorIconInfo {

    public int id;
    public String value;
    public String tag;
    public float maxPercent;
    public String startL;
    public String endL;

    /**
     * The six-argument constructor overrides this with maxPercent / 2, e.g. maxPercent 1.0 gives
     * 0.5.
     */
    public float percent = 0.5f;

    public ColorIconInfo() {

    }

    public ColorIconInfo(ColorIconInfo other) {
        this(other.id, other.value, other.tag, other.maxPercent, other.startL, other.endL, other.percent);
    }

    public ColorIconInfo(int id, String value, String tag, float maxPercent, String startL, String endL) {
        this(id, value, tag, maxPercent, startL, endL, maxPercent / 2);
    }

    public ColorIconInfo(int id, String value, String tag, float maxPercent, String startL, String endL, float percent) {
        this.id = id;
        this.value = value;
        this.tag = tag;
        this.maxPercent = maxPercent;
        this.startL = startL;
        this.endL = endL;
        this.percent = percent;
    }

    @JsonIgnore
    public void setProgress(float progress) {
        // Clamped on write, so the slider can't push it outside 0..maxPercent.
        this.percent = LayoutUtils.clampProgress(progress, 0, maxPercent);
    }

    @JsonIgnore
    public float getProgress() {
        // Also clamped on read, because percent is public and can be set or deserialized out of
        // range.
        return LayoutUtils.clamp(this.percent, 0, this.maxPercent);
    }

    @JsonIgnore
    public int getColor() {
        return Color.parseColor(value);
    }

    @JsonIgnore
    public int getColorEndL() {
        return Color.parseColor(endL);
    }

    @JsonIgnore
    public int getColorStartL() {
        return Color.parseColor(startL);
    }
}
