/*
 * Describes one canvas size choice: id, name, width and height, a thumbnail, a shape type and an
 * optional crop rect. MAX_SIZE is shared by all sizes and is chosen from the device's total memory
 * when the class loads. getThumbnailPath always points into the bundled assets.
 */
package prilaren.com.pack.bean;

import android.graphics.RectF;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.util.MemoryInfo;

public class CanvasSize {
    public static int MAX_SIZE = 1920;

    /**
     * The "Original" entry, 1000 by 1000 with id 0 and no crop rect.
     */
    public static CanvasSize Original = new CanvasSize(0, MyApplication.appContext.getString(R.string.Original), 1000, 1000, "resize_icon_original.png", 0, null);

    static {
        // total memory in GB
        float memorySize = (float)MemoryInfo.getTotalMemory() / 1024 / 1024 / 1024;
        // The thresholds are strict. For example, 8 GB gives 4096, 3 GB gives 2048 and exactly 2
        // GB gives 1920. A total of 0 or less keeps the 1920 default.
        if (memorySize > 6) {
            MAX_SIZE = 4096;
        }else if(memorySize > 4){
            MAX_SIZE = 3072;
        }else if(memorySize > 2){
            MAX_SIZE = 2048;
        }else if(memorySize > 1){
            MAX_SIZE = 1920;
        }else if(memorySize > 0){
            MAX_SIZE = 1080;
        }
    }

    public int id;

    public String name;

    public int width;

    public int height;

    public String thumbnail;

    public int shapeType;

    public RectF cropRect;

    public CanvasSize(CanvasSize canvasSize) {
        this(canvasSize.id, canvasSize.name, canvasSize.width, canvasSize.height, canvasSize.thumbnail, canvasSize.shapeType, canvasSize.cropRect);
    }

    public CanvasSize(int id, String name, int width, int height, String thumbnail, int shapeType, RectF cropRect) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.thumbnail = thumbnail;
        this.shapeType = shapeType;

        if (cropRect != null) {
            // The crop rect is copied into a new RectF, so later edits to the caller's rect, or to
            // the source of a copy, do not change this size.
            this.cropRect = new RectF(cropRect);
        }
    }

    public CanvasSize() {

    }

    @JsonIgnore
    public String getThumbnailPath(){
        return "file:///android_asset/canvasSize/thumbnail/" + thumbnail;
    }
}
