package prilaren.com.pack.bean;

/** A layer's place on the canvas, recorded for undo. */
public class OperatePositionBean {
    public float x, y, rotation;
    public int width, height;
}
