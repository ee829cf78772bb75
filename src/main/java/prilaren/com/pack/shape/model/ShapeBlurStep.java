package prilaren.com.pack.shape.model;

public class ShapeBlurStep extends EditStep {
    public int startIndex;
    public int endIndex;
    public boolean flipX;
    public boolean flipY;
    public ShapeTransform fromTransform;
    public ShapeTransform toTransform;

    public ShapeBlurStep(int pathWidth, int color, int startX, int startY, int shapeWidth, int shapeHeight, int degree,
                      int startIndex, int endIndex, boolean flipX, boolean flipY, ShapeTransform from, ShapeTransform to) {
        super(pathWidth, color, startX, startY, shapeWidth, shapeHeight, degree);
        // Type 4 is shape blur in the BlurHistoryStep table.
        type = 4;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.flipX = flipX;
        this.flipY = flipY;
        // Each transform goes through the ShapeTransform copy constructor, so this step owns its
        // own origins. A null transform stays null.
        if (from != null) {
            this.fromTransform = new ShapeTransform(from);
        }
        if (to != null) {
            this.toTransform = new ShapeTransform(to);
        }
    }
}
