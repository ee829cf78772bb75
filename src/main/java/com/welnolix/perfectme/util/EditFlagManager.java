/*
 * Holds one process-wide set of three public flags, one per portrait tool, created eagerly with
 * the class. getInstance always returns that same object, and each setter only assigns its one
 * flag.
 */
package com.welnolix.perfectme.util;

/**
 * Which portrait tools have changed the picture.
 */
public class EditFlagManager {
    private static final EditFlagManager INSTANCE = new EditFlagManager();
    public boolean faceEdited;
    public boolean shapeEdited;
    public boolean smoothEdited;

    public static EditFlagManager getInstance() {
        return INSTANCE;
    }

    public void setFaceEdited(boolean faceEdited) {
        this.faceEdited = faceEdited;
    }

    public void setShapeEdited(boolean shapeEdited) {
        this.shapeEdited = shapeEdited;
    }

    public void setSmoothEdited(boolean smoothEdited) {
        this.smoothEdited = smoothEdited;
    }
}
