/*
 * Records a layer's rotation and its two flip flags before and after a change, keyed by layer id.
 * The TransformState objects are kept as given, not copied.
 */
package prilaren.com.pack.operate.collage;

/** A layer's rotation and flips before and after a change. */
public class FlipRotateOperate {
    public int layerId;
    public TransformState oldState;
    public TransformState newState;

    public FlipRotateOperate(int layerId, TransformState oldState, TransformState newState) {
        this.layerId = layerId;
        this.oldState = oldState;
        this.newState = newState;
    }

    /**
     * Plain value holder: a rotation value and the horizontal and vertical flip flags.
     */
    public static class TransformState {
        public float rotation;
        public boolean hFlip;
        public boolean vFlip;

        public TransformState(float rotation, boolean hFlip, boolean vFlip) {
            this.rotation = rotation;
            this.hFlip = hFlip;
            this.vFlip = vFlip;
        }
    }
}
