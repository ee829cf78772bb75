package com.welnolix.perfectme.reshape;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * The body reshape brushes. Each one moves the vertices of {@link ReshapeMesh} near the finger;
 * points are normalised picture coordinates (0..1, y up). Vertices on the stored freeze mask do
 * not move. The last drag is kept in startPoints / endPoints for the renderer.
 */
public class ReshapeBrushes {
    /** Brush strength; the screen sets it from its zoom before each drag. */
    public static float strength = 1f;
    /** Brush radius in normalised picture units. */
    public static float radius = 0.1f;
    /** The last drag, {x, y} each; null when there is none. */
    public static float[] startPoints;
    public static float[] endPoints;
    private static Bitmap mask;

    /** Reshape: pushes the area under the finger along the drag. */
    public static void slimDrag(PointF from, PointF to) {
        push(from, to, radius, 0.5f);
    }

    /** Refine: the same push, smaller and weaker. */
    public static void enlargeDrag(PointF from, PointF to) {
        push(from, to, radius * 0.6f, 0.25f);
    }

    /** Restore: pulls the vertices under the finger back toward their unwarped place. */
    public static void restoreDrag(PointF from, PointF to) {
        record(from, to);
        float[][][] v = ReshapeMesh.vertices;
        for (int row = 0; row < ReshapeMesh.SIZE; row++) {
            for (int col = 0; col < ReshapeMesh.SIZE; col++) {
                float w = falloff(v[row][col], to, radius);
                if (w > 0 && !frozen(v[row][col])) {
                    float ox = col / (ReshapeMesh.SIZE - 1f), oy = row / (ReshapeMesh.SIZE - 1f);
                    v[row][col][0] += (ox - v[row][col][0]) * w * 0.5f;
                    v[row][col][1] += (oy - v[row][col][1]) * w * 0.5f;
                }
            }
        }
    }

    /**
     * Resize: scales the vertices within sqrt(2 * pinchArea) of centre by k, fading out toward the
     * edge of that circle.
     */
    public static void zoom(PointF centre, float k, float pinchArea) {
        float r = (float) Math.sqrt(2 * pinchArea);
        if (r <= 0) {
            return;
        }
        float[][][] v = ReshapeMesh.vertices;
        for (int row = 0; row < ReshapeMesh.SIZE; row++) {
            for (int col = 0; col < ReshapeMesh.SIZE; col++) {
                float w = falloff(v[row][col], centre, r);
                if (w > 0 && !frozen(v[row][col])) {
                    float s = 1 + (k - 1) * w;
                    v[row][col][0] = centre.x + (v[row][col][0] - centre.x) * s;
                    v[row][col][1] = centre.y + (v[row][col][1] - centre.y) * s;
                }
            }
        }
    }

    /** The freeze mask, picture-sized: every painted (not transparent) pixel is frozen. */
    public static void storeMask(Bitmap bitmap) {
        mask = bitmap;
    }

    /** Forgets the last drag. */
    public static void reset() {
        startPoints = null;
        endPoints = null;
    }

    private static void push(PointF from, PointF to, float r, float k) {
        record(from, to);
        float amount = Math.min(1f, k * strength);
        float dx = to.x - from.x, dy = to.y - from.y;
        float[][][] v = ReshapeMesh.vertices;
        for (int row = 0; row < ReshapeMesh.SIZE; row++) {
            for (int col = 0; col < ReshapeMesh.SIZE; col++) {
                float w = falloff(v[row][col], from, r);
                if (w > 0 && !frozen(v[row][col])) {
                    v[row][col][0] += dx * w * amount;
                    v[row][col][1] += dy * w * amount;
                }
            }
        }
    }

    private static void record(PointF from, PointF to) {
        startPoints = new float[]{from.x, from.y};
        endPoints = new float[]{to.x, to.y};
    }

    /** (1 - (d / r)^2)^2 inside the circle, 0 outside. */
    private static float falloff(float[] p, PointF c, float r) {
        float dx = p[0] - c.x, dy = p[1] - c.y;
        float q = (dx * dx + dy * dy) / (r * r);
        return q >= 1 ? 0 : (1 - q) * (1 - q);
    }

    private static boolean frozen(float[] p) {
        Bitmap m = mask;
        if (m == null || m.isRecycled()) {
            return false;
        }
        int x = Math.round(p[0] * (m.getWidth() - 1));
        int y = Math.round((1 - p[1]) * (m.getHeight() - 1));
        if (x < 0 || y < 0 || x >= m.getWidth() || y >= m.getHeight()) {
            return false;
        }
        return (m.getPixel(x, y) >>> 24) != 0;
    }
}
