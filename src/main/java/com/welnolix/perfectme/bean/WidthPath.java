package com.welnolix.perfectme.bean;

import android.graphics.Path;

/**
 * A brush stroke of a mask with its radius and mode (paint or erase), or a whole-mask fill or clear.
 */
public class WidthPath {
    public Path path;
    public float radius;
    public boolean addMode;
    private boolean fill;
    private boolean clear;

    public WidthPath(Path path, float radius, boolean addMode) {
        this.path = path;
        this.radius = radius;
        this.addMode = addMode;
    }

    public WidthPath(boolean fill, boolean clear) {
        this.fill = fill;
        this.clear = clear;
    }

    public boolean isFill() {
        return fill;
    }

    public boolean isClear() {
        return clear;
    }

    public boolean isAddMode() {
        return addMode;
    }
}
