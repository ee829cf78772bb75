/*
 * Holds the eraser mask paths from before and after an erase as one blur history entry.
 */
package prilaren.com.pack.shape.model;

public class EraseStep extends BlurHistoryStep {
    public String newEraserPath;
    public String oldEraserPath;

    public EraseStep(String oldEraserPath, String newEraserPath) {
        // Type 5 is erase in the BlurHistoryStep table.
        type = 5;
        this.oldEraserPath = oldEraserPath;
        this.newEraserPath = newEraserPath;
    }
}
