package prilaren.com.pack.shape.model;

public class OvalShape extends EditStep {
    public OvalShape(int pathWidth, int color, int startX, int startY, int shapeWidth, int shapeHeight, int degree) {
        super(pathWidth, color, startX, startY, shapeWidth, shapeHeight, degree);
        // Type 0 is oval in the ShapeBase table.
        type = 0;
    }
}
