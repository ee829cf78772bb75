/*
 * Holds one add-images operation for collage undo and redo. The constructor copies both lists and
 * sends both layouts through CollageOperateManager.copy, and null arguments stay null.
 */
package prilaren.com.pack.operate.collage;

import java.util.ArrayList;

import prilaren.com.pack.bean.collage.CollageLayout;

/** Images added at the given slots, with the layout before and after. */
public class AddImagesOperate {
    public ArrayList<String> imagePaths;
    public ArrayList<Integer> indices;
    public CollageLayout oldLayout;
    public CollageLayout newLayout;

    public AddImagesOperate(ArrayList<String> imagePaths, ArrayList<Integer> indices, CollageLayout oldLayout,
                            CollageLayout newLayout) {
        // A new ArrayList, so later adds or removes on the caller's list leave this record
        // unchanged; the path strings themselves are shared.
        this.imagePaths = imagePaths == null ? null : new ArrayList<>(imagePaths);
        this.indices = indices == null ? null : new ArrayList<>(indices);
        this.oldLayout = CollageOperateManager.copy(oldLayout);
        this.newLayout = CollageOperateManager.copy(newLayout);
    }
}
