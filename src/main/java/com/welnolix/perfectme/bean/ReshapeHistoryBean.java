package com.welnolix.perfectme.bean;

/**
 * One reshape step: the mesh vertices after it and whether a freeze mask was present.
 */
public class ReshapeHistoryBean {
    private final float[][][] vertices;
    private final boolean hasFreeze;

    public ReshapeHistoryBean(float[][][] vertices, boolean hasFreeze) {
        this.vertices = vertices;
        this.hasFreeze = hasFreeze;
    }

    public float[][][] getVertices() {
        return vertices;
    }

    public boolean isHasFreeze() {
        return hasFreeze;
    }
}
