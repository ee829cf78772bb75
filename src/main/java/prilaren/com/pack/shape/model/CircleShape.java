package prilaren.com.pack.shape.model;

public class CircleShape extends EditStep {
    public CircleShape(int pathWidth, int color, int startX, int startY, int shapeWidth, int shapeHeight, int degree) {
        super(pathWidth, color, startX, startY, shapeWidth, shapeHeight, degree);
        // Type 1 is circle in the ShapeBase table.
        type = 1;
    }
}
