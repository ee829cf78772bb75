/*
 * Keeps one eagerly created, process-wide record of eight public flags, four reshape modes each
 * tracked twice, once as plainly used and once as used with a freeze mask. All start false, and
 * each setter writes exactly one flag without touching the others.
 */
package com.welnolix.perfectme.util;

/**
 * Which body reshape modes were used in the saved edit, with and without a freeze mask.
 */
public class ReshapeFlagManager {
    private static final ReshapeFlagManager INSTANCE = new ReshapeFlagManager();
    /**
     * One flag per reshape mode; a caller must clear each one through its own setter, since
     * nothing here resets them together.
     */
    public boolean slimApplied, enlargeApplied, zoomApplied, restoreApplied;
    /**
     * The same four modes again, used when a freeze mask was applied; they are independent of the
     * flags above.
     */
    public boolean freezeSlim, freezeEnlarge, freezeZoom, freezeRestore;

    public static ReshapeFlagManager getInstance() {
        return INSTANCE;
    }

    public void setSlimApplied(boolean v) {
        slimApplied = v;
    }

    public void setEnlargeApplied(boolean v) {
        enlargeApplied = v;
    }

    public void setZoomApplied(boolean v) {
        zoomApplied = v;
    }

    public void setRestoreApplied(boolean v) {
        restoreApplied = v;
    }

    public void setFreezeSlim(boolean v) {
        freezeSlim = v;
    }

    public void setFreezeEnlarge(boolean v) {
        freezeEnlarge = v;
    }

    public void setFreezeZoom(boolean v) {
        freezeZoom = v;
    }

    public void setFreezeRestore(boolean v) {
        freezeRestore = v;
    }
}
