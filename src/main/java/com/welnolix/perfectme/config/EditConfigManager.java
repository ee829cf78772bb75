package com.welnolix.perfectme.config;

/**
 * Switches of the edit screens: whether face detection and face tracking are on.
 */
public class EditConfigManager {
    private static final EditConfigManager INSTANCE = new EditConfigManager();
    public boolean detectEnabled;
    public boolean trackingEnabled;

    public static EditConfigManager getInstance() {
        return INSTANCE;
    }

    public void setDetectEnabled(boolean detectEnabled) {
        this.detectEnabled = detectEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }
}
