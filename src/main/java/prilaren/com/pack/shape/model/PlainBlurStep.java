package prilaren.com.pack.shape.model;

public class PlainBlurStep extends EditStep {
    public PlainBlurStep(int pathWidth, int color, int startX, int startY, int shapeWidth, int shapeHeight, int degree) {
        super(pathWidth, color, startX, startY, shapeWidth, shapeHeight, degree);
        // Type 1 is blur in the BlurHistoryStep table.
        type = 1;
    }
}
