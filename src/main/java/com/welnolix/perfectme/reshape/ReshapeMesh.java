package com.welnolix.perfectme.reshape;

/**
 * The body reshape warp: a 126 x 126 grid of vertices, vertices[row][col] = {x, y}, in picture
 * coordinates normalised to 0..1 with y = 0 at the bottom. Unwarped, vertex [row][col] sits at
 * (col / 125, row / 125); the picture is drawn through the moved grid.
 */
public class ReshapeMesh {
    public static final int SIZE = 126;
    public static float[][][] vertices = identity();

    static float[][][] identity() {
        float[][][] v = new float[SIZE][SIZE][2];
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                v[row][col][0] = col / (SIZE - 1f);
                v[row][col][1] = row / (SIZE - 1f);
            }
        }
        return v;
    }
}
