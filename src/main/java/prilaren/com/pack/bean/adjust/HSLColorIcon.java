/*
 * One selectable color in the HSL tool. Its id is the 1-based triple index used by HSL, and its
 * swatch and slider gradient ends for hue, saturation and lightness are stored as color strings.
 * Each getter parses its string with Color.parseColor, which throws for unparseable strings.
 */
package prilaren.com.pack.bean.adjust;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class HSLColorIcon {

    public int id;
    public String value;
    public String tag;
    public String startH;
    public String endH;
    public String startS;
    public String endS;
    public String startL;
    public String endL;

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

    @JsonIgnore
    public int getColorEndH() {
        return Color.parseColor(endH);
    }

    @JsonIgnore
    public int getColorStartH() {
        return Color.parseColor(startH);
    }

    @JsonIgnore
    public int getColorStartS() {
        return Color.parseColor(startS);
    }

    @JsonIgnore
    public int getColorEndS() {
        return Color.parseColor(endS);
    }
}
