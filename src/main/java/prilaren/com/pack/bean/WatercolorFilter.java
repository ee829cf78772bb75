/*
 * One filter layer of a watercolor pack, parsed from the pack JSON. The copy constructor
 * duplicates every field so each Watercolor can hold its own copies.
 */
package prilaren.com.pack.bean;

public class WatercolorFilter {

    public String type;
    public String name;
    public String image;
    public boolean intensityable;
    public boolean scaleable;

    /**
     * A JSON entry that omits these fields keeps 1.0 for both.
     */
    public float maxPercent = 1.0f;
    public float percent = 1.0f;

    public WatercolorFilter() {

    }

    public WatercolorFilter(WatercolorFilter other) {
        this(other.type, other.name, other.image, other.intensityable, other.scaleable, other.maxPercent, other.percent);
    }

    public WatercolorFilter(String type, String name, String img, boolean intensityable, boolean scaleable, float maxPercent, float percent) {
        this.type = type;
        this.name = name;
        image = img;
        this.intensityable = intensityable;
        this.scaleable = scaleable;
        this.maxPercent = maxPercent;
        this.percent = percent;
    }
}
