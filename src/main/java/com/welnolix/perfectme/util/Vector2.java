/*
 * Offers float 2D helpers: static distance and midpoint over raw coordinates or PointF, and
 * instance methods that return new Vector2 objects instead of changing this one.
 */
package com.welnolix.perfectme.util;

import android.graphics.PointF;

/**
 * A 2D point or direction in view pixels.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float distance(PointF a, PointF b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static PointF midPoint(float x1, float y1, float x2, float y2) {
        return new PointF((x1 + x2) / 2f, (y1 + y2) / 2f);
    }

    public float distance(Vector2 o) {
        return distance(o.x, o.y);
    }

    public float distance(float ox, float oy) {
        return distance(x, y, ox, oy);
    }

    /**
     * Skips the square root, so comparing against a radius needs that radius squared; from (0,0)
     * to (3,4) this gives 25, not 5.
     */
    public float distanceSquared(float ox, float oy) {
        return (ox - x) * (ox - x) + (oy - y) * (oy - y);
    }

    public float distanceSquared(Vector2 o) {
        return distanceSquared(o.x, o.y);
    }

    public Vector2 add(float dx, float dy) {
        return new Vector2(x + dx, y + dy);
    }

    public Vector2 subtract(Vector2 o) {
        return new Vector2(x - o.x, y - o.y);
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    /** Angle in radians from o's direction to this one's. */
    public double angleTo(Vector2 o) {
        // The raw difference of two atan2 results is not wrapped, so it can exceed π in size; this
        // at 170° and o at -170° gives 340°, not -20°.
        return Math.atan2(y, x) - Math.atan2(o.y, o.x);
    }
}
