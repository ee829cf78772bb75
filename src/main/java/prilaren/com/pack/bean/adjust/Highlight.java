package prilaren.com.pack.bean.adjust;

/**
 * The "Highlight" adjustment of a layer (Jackson bean). Only its neutral state is read by the
 * code; its strength is 0 when neutral (deduced).
 */
public class Highlight {

    public float intensity;

    public Highlight() {
    }

    public Highlight(Highlight o) {
        intensity = o.intensity;
    }

    public boolean isDefaultVal() {
        return intensity == 0;
    }
}
