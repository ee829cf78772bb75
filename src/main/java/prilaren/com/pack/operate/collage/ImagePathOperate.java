package prilaren.com.pack.operate.collage;

/** A layer's photo before and after replacing or clearing it. */
public class ImagePathOperate {
    public int layerId;
    public String oldPath;
    public String newPath;

    public ImagePathOperate(int layerId, String oldPath, String newPath) {
        this.layerId = layerId;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }
}
