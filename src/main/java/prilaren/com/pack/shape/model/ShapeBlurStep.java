/*
 * Records one shape-blur change: the shared blur settings passed to EditStep, plus shape type,
 * reverse flag and transform before and after.
 */
package prilaren.com.pack.shape.model;

public class ShapeBlurStep extends EditStep {
    public int oldShapeType;
    public int newShapeType;
    public boolean oldReverse;
    public boolean newReverse;
    public ShapeTransform fromTransform;
    public ShapeTransform toTransform;

    public ShapeBlurStep(int mode, int oldIntensity, int newIntensity, int oldFade, int newFade, int oldSmooth, int newSmooth,
                      int oldShapeType, int newShapeType, boolean oldReverse, boolean newReverse, ShapeTransform from, ShapeTransform to) {
        super(mode, oldIntensity, newIntensity, oldFade, newFade, oldSmooth, newSmooth);
        // Type 4 is shape blur in the BlurHistoryStep table.
        type = 4;
        this.oldShapeType = oldShapeType;
        this.newShapeType = newShapeType;
        this.oldReverse = oldReverse;
        this.newReverse = newReverse;
        // Each transform is copied through ShapeTransform's copy constructor, so later changes to
        // the caller's objects leave this step alone; a null transform stays null.
        if (from != null) {
            this.fromTransform = new ShapeTransform(from);
        }
        if (to != null) {
            this.toTransform = new ShapeTransform(to);
        }
    }
}
