/*
 * Keeps a single process-wide dirty flag behind an eagerly created instance; setDirty and direct
 * field writes change the same value.
 */
package com.welnolix.perfectme.util;

/**
 * Whether the current edit has unsaved changes.
 */
public class EditStateManager {
    private static final EditStateManager INSTANCE = new EditStateManager();
    public boolean dirty;

    public static EditStateManager getInstance() {
        return INSTANCE;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
