package prilaren.com.pack.bean.layers;

/** A point in double precision. */
public class PointD {
    public double x, y;

    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
