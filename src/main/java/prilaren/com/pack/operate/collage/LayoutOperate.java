package prilaren.com.pack.operate.collage;

import prilaren.com.pack.bean.collage.CollageLayout;

/** An image removed from slot index, with the layout before and after. */
public class LayoutOperate {
    public int index;
    public String imagePath;
    public CollageLayout oldLayout;
    public CollageLayout newLayout;

    public LayoutOperate(int index, String imagePath, CollageLayout oldLayout, CollageLayout newLayout) {
        this.index = index;
        this.imagePath = imagePath;
        this.oldLayout = CollageOperateManager.copy(oldLayout);
        this.newLayout = CollageOperateManager.copy(newLayout);
    }
}
