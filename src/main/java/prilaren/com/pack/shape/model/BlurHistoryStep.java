package prilaren.com.pack.shape.model;

/**
 * Root of the blur screen's history steps; each subclass sets type to its code from the table below.
 */
public class BlurHistoryStep {
    /*
    * 0    no blur
    * 1    blur
    * 2    radius blur
    * 4    shape blur
    * 5    erase
    * */
    public int type;
}
