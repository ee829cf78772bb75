package prilaren.com.pack.operate.collage;

import prilaren.com.pack.bean.collage.CollageLayout;

/** The collage layout before and after choosing another one. */
public class LayoutReplaceOperate {
    public CollageLayout oldLayout;
    public CollageLayout newLayout;

    public LayoutReplaceOperate(CollageLayout oldLayout, CollageLayout newLayout) {
        this.oldLayout = CollageOperateManager.copy(oldLayout);
        this.newLayout = CollageOperateManager.copy(newLayout);
    }
}
