/*
 * Holds a collage background as a type code, a packed ARGB color and an optional fill item; the
 * copy constructor reuses the source's FillItem reference rather than creating a new one.
 */
package prilaren.com.pack.bean.collage;

import prilaren.com.pack.feature.tool.FillItem;

public class CollageBackground {
    public static final CollageBackground Original = new CollageBackground(0, 0xffffffff, null);

    public int type;
    public int color;
    public FillItem fillItem;

    public CollageBackground() {
    }

    public CollageBackground(CollageBackground frame) {
        this(frame.type, frame.color, frame.fillItem);
    }

    public CollageBackground(int type, int color, FillItem fillItem) {
        this.type = type;
        this.color = color;
        this.fillItem = fillItem;
    }

    /**
     * True when either type or color is non-zero, so the Original preset counts as a background
     * because its color is opaque white.
     */
    public boolean hasBackground() {
        return type != 0 || color != 0;
    }

    /**
     * A background is pro only when its type is non-zero and a fill item marked pro is attached; a
     * null fillItem gives false.
     */
    public boolean hasPro() {
        return type != 0 && fillItem != null && fillItem.pro;
    }
}
