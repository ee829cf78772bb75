package prilaren.com.pack.bean.dispersion;

/** A dispersion particle shape: its drawable and its point size factor. */
public class ShapeBean {
    public final int resId;
    public final float pointSizeFactor;

    public ShapeBean(int resId, float pointSizeFactor) {
        this.resId = resId;
        this.pointSizeFactor = pointSizeFactor;
    }
}
