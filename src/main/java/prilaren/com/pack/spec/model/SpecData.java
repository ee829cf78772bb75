package prilaren.com.pack.spec.model;

import android.graphics.PointF;

public class SpecData {
    public int offsetY;
    public int offsetX;
    public int radius;
    public String key;
    public String value;
    public PointF startPoint;
    public PointF endPoint;
    public int width;
    public int height;
    public int kind;


    /**
     * Argument order is offsetY before offsetX. The caller picks kind here, while the other
     * constructors fix it at 4, 5 and 6.
     */
    public SpecData(int offsetY, int offsetX, int kind, int radius) {
        this.kind = kind;
        this.offsetX = offsetX;
        this.radius = radius;
        this.offsetY = offsetY;
    }

    /**
     * Kind 4 carries only key and value; the offsets, radius and points keep their defaults.
     */
    public SpecData(String key, String val) {
        this.kind = 4;
        this.key = key;
        this.value = val;
    }

    public SpecData(int w, int h) {
        this.kind = 5;
        this.height = h;
        this.width = w;
    }

    public SpecData(PointF start, PointF end) {
        this.kind = 6;
        this.startPoint = start;
        this.endPoint = end;
    }
}
