package prilaren.com.pack.shape.model;

/**
 * Root of the shape models; each subclass sets type to its code from the table below.
 */
public class ShapeBase {
    /*
    * 0    oval
    * 1    circle
    * 2    line
    * 4    group
    * 5    text
    * */
    public int type;
}
