/*
 * Holds one collage background change for undo and redo. Each side is built with
 * CollageBackground's copy constructor, and a null side stays null.
 */
package prilaren.com.pack.operate.collage;

import prilaren.com.pack.bean.collage.CollageBackground;

/** The collage background before and after a change. */
public class BackgroundOperate {
    public CollageBackground oldBackground;
    public CollageBackground newBackground;

    public BackgroundOperate(CollageBackground oldBackground, CollageBackground newBackground) {
        this.oldBackground = oldBackground == null ? null : new CollageBackground(oldBackground);
        this.newBackground = newBackground == null ? null : new CollageBackground(newBackground);
    }
}
