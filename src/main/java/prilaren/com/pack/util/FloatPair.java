/*
 * Mutable holder of two public float values, x and y.
 */
package prilaren.com.pack.util;

public class FloatPair {

    public float x;
    public float y;

    public FloatPair(float x, float y){
        this.x = x;
        this.y = y;
    }
}
