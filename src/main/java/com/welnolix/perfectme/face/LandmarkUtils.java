package com.welnolix.perfectme.face;

import com.welnolix.perfectme.data.FaceEnum;

/**
 * Moves a face's landmarks by the current FaceEnum values, which the face renderer then warps the
 * picture to follow. Points are x,y pairs in detect-bitmap pixels: 72 landmarks (contour 0-12,
 * left eye 13-20, left pupil 21, left brow 22-29, right eye 30-37, right pupil 38, right brow
 * 39-46, nose 47-57, mouth 58-71) and then anchors (cheeks, forehead, face box, picture corners
 * and edges) that never move. 0.5 is neutral for every value, so neutral values change nothing.
 */
public class LandmarkUtils {
    private static final int COUNT = 72;

    /**
     * With edited false the points come back unchanged (the compare view). Otherwise the face is
     * turned upright (angle is its roll in degrees), each feature is moved by its values and the
     * face is turned back. Returns a new array.
     */
    public static float[] rotate(float[] points, float angle, boolean edited) {
        if (!edited || points == null || points.length < COUNT * 2) {
            return points;
        }
        float[] p = points.clone();
        float cx = 0, cy = 0;
        for (int i = 0; i < COUNT; i++) {
            cx += p[i * 2];
            cy += p[i * 2 + 1];
        }
        cx /= COUNT;
        cy /= COUNT;
        double rad = Math.toRadians(angle);
        turn(p, cx, cy, -rad);

        float fw = Math.abs(p[12 * 2] - p[0]);
        float fh = Math.abs(p[6 * 2 + 1] - (p[22 * 2 + 1] + p[39 * 2 + 1]) / 2);
        if (fw == 0) fw = 1;
        if (fh == 0) fh = 1;

        // Face contour.
        for (int i = 0; i <= 12; i++) {
            float side = Math.abs(i - 6) / 6f;
            float lower = 1 - side;
            scaleX(p, i, cx, 1 - 0.25f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE) * lower
                    - 0.2f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_FACE_NARROW));
            if ((i >= 2 && i <= 4) || (i >= 8 && i <= 10)) {
                scaleX(p, i, cx, 1 - 0.3f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_FACE_JAWBONE));
            }
            if (i >= 4 && i <= 8) {
                p[i * 2 + 1] += deviation(FaceEnum.RESHAPE_TYPE_INDEX_FACE_CHIN) * 0.15f * fh * (1 - Math.abs(i - 6) / 3f);
            }
        }

        // Eyes, each about its pupil; the right one mirrored.
        eye(p, 13, 20, 21, -1, fw);
        eye(p, 30, 37, 38, 1, fw);
        brow(p, 22, -1, fh);
        brow(p, 39, 1, fh);

        // Nose about its centre.
        float nx = mean(p, 47, 57, 0), ny = mean(p, 47, 57, 1);
        float ns = 1 + 0.3f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_NOSE_SIZE);
        float nw = 1 + 0.3f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDTH);
        for (int i = 47; i <= 57; i++) {
            scale(p, i, nx, ny, ns * nw, ns);
        }
        for (int i : new int[]{49, 50, 53, 54}) {
            scaleX(p, i, nx, 1 + 0.4f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDE));
        }
        for (int i : new int[]{51, 52, 55, 56, 57}) {
            p[i * 2 + 1] += deviation(FaceEnum.RESHAPE_TYPE_INDEX_NOSE_LENGTH) * 0.1f * fh;
        }

        // Mouth about its centre; smile lifts the corners.
        float mx = mean(p, 58, 71, 0), my = mean(p, 58, 71, 1);
        float ms = 1 + 0.3f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SIZE);
        for (int i = 58; i <= 71; i++) {
            scale(p, i, mx, my, ms * (1 + 0.3f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_LIPS_WIDTH)),
                    ms * (1 + 0.4f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_LIPS_HEIGHT)));
        }
        p[58 * 2 + 1] -= deviation(FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SMILE) * 0.05f * fh;
        p[62 * 2 + 1] -= deviation(FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SMILE) * 0.05f * fh;

        turn(p, cx, cy, rad);
        // The anchors stay where they were.
        System.arraycopy(points, COUNT * 2, p, COUNT * 2, points.length - COUNT * 2);
        return p;
    }

    /** The renderer's landmark order is the detector's: nothing to convert. */
    public static float[] convertLandmarks(float[] landmarks) {
        return landmarks;
    }

    private static void eye(float[] p, int from, int to, int pupil, int side, float fw) {
        float px = p[pupil * 2], py = p[pupil * 2 + 1];
        float s = 1 + 0.4f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYE_ENLARGE);
        float sx = s * (1 + 0.3f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYE_WIDTH));
        float sy = s * (1 + 0.4f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYE_HEIGHT));
        double tilt = side * 0.35 * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYE_ANGLE);
        float shift = side * 0.1f * fw * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYE_DISTANCE);
        for (int i = from; i <= to; i++) {
            scale(p, i, px, py, sx, sy);
            turnPoint(p, i, px, py, tilt);
            p[i * 2] += shift;
        }
        p[pupil * 2] += shift;
    }

    private static void brow(float[] p, int from, int side, float fh) {
        float bx = mean(p, from, from + 7, 0), by = mean(p, from, from + 7, 1);
        double tilt = side * 0.3 * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_TILT);
        for (int k = 0; k < 8; k++) {
            int i = from + k;
            scale(p, i, bx, by, 1, 1 + 0.6f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_THICK));
            turnPoint(p, i, bx, by, tilt);
            // Outer end: k = 0 on the left brow, k = 7 on the right one.
            float outer = side < 0 ? (7 - k) / 7f : k / 7f;
            p[i * 2 + 1] -= fh * (0.08f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_LIFT)
                    + 0.05f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_SHAPE) * (float) Math.sin(Math.PI * k / 7)
                    + 0.06f * deviation(FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_RAISE) * outer);
        }
    }

    private static float deviation(FaceEnum e) {
        return e.getValue() - 0.5f;
    }

    private static float mean(float[] p, int from, int to, int axis) {
        float s = 0;
        for (int i = from; i <= to; i++) {
            s += p[i * 2 + axis];
        }
        return s / (to - from + 1);
    }

    private static void scaleX(float[] p, int i, float cx, float k) {
        p[i * 2] = cx + (p[i * 2] - cx) * k;
    }

    private static void scale(float[] p, int i, float cx, float cy, float kx, float ky) {
        p[i * 2] = cx + (p[i * 2] - cx) * kx;
        p[i * 2 + 1] = cy + (p[i * 2 + 1] - cy) * ky;
    }

    private static void turnPoint(float[] p, int i, float cx, float cy, double rad) {
        if (rad == 0) return;
        float x = p[i * 2] - cx, y = p[i * 2 + 1] - cy;
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        p[i * 2] = cx + x * c - y * s;
        p[i * 2 + 1] = cy + x * s + y * c;
    }

    private static void turn(float[] p, float cx, float cy, double rad) {
        for (int i = 0; i < COUNT; i++) {
            turnPoint(p, i, cx, cy, rad);
        }
    }
}
