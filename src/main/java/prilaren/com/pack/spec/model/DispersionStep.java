package prilaren.com.pack.spec.model;

import android.graphics.PointF;

public class DispersionStep {
    public int oldTab;
    public int oldValue;
    public int newValue;
    public String oldEraserPath;
    public String newEraserPath;
    public PointF startPoint;
    public PointF endPoint;
    public int oldShardIndex;
    public int newShardIndex;
    public int kind;


    /**
     * Argument order is oldTab before oldValue. The caller picks kind here, while the other
     * constructors fix it at 4, 5 and 6.
     */
    public DispersionStep(int oldTab, int oldValue, int kind, int newValue) {
        this.kind = kind;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.oldTab = oldTab;
    }

    /**
     * Kind 4 carries only the two eraser paths; the tab, values and points keep their defaults.
     */
    public DispersionStep(String oldEraserPath, String newEraserPath) {
        this.kind = 4;
        this.oldEraserPath = oldEraserPath;
        this.newEraserPath = newEraserPath;
    }

    public DispersionStep(int oldShardIndex, int newShardIndex) {
        this.kind = 5;
        this.newShardIndex = newShardIndex;
        this.oldShardIndex = oldShardIndex;
    }

    public DispersionStep(PointF start, PointF end) {
        this.kind = 6;
        this.startPoint = start;
        this.endPoint = end;
    }
}
