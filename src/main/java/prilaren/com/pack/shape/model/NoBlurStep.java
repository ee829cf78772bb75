package prilaren.com.pack.shape.model;

public class NoBlurStep extends EditStep {
    public NoBlurStep(int pathWidth, int color, int startX, int startY, int shapeWidth, int shapeHeight, int degree) {
        super(pathWidth, color, startX, startY, shapeWidth, shapeHeight, degree);
        // Type 0 is no blur in the BlurHistoryStep table.
        type = 0;
    }
}
