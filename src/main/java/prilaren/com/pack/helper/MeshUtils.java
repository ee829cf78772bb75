/*
 * Builds a triangle mesh over a set of points. boundingRect and clipRect find the area the points
 * cover, mapPointsToRect appends that area's border, triangulate returns index triples, and
 * buildTriangleCoords turns those triples into flat coordinates. The methods share no state, but
 * buildTriangleCoords must get the same array that triangulate indexed.
 */
package prilaren.com.pack.helper;

import android.graphics.PointF;

import org.opencv.core.Rect2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Triangle-mesh helpers of the face morph filter. Coordinates are in texture space (0..1).
 */
public class MeshUtils {

    /**
     * An empty array leaves the starting values in place, giving an x of Float.MAX_VALUE and a
     * width of negative infinity.
     */
    public static Rect2d boundingRect(PointF[] points) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PointF p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        return new Rect2d(minX, minY, maxX - minX, maxY - minY);
    }

    /** The part of rect that lies inside bounds (empty when they do not meet). */
    public static Rect2d clipRect(Rect2d rect, Rect2d bounds) {
        // Example: rect (0,0,10,10) and bounds (5,5,10,10) give (5,5,5,5); rect (0,0,2,2) and
        // bounds (5,5,1,1) give right 2 < x 5, so the width is clamped to 0.
        double x = Math.max(rect.x, bounds.x), y = Math.max(rect.y, bounds.y);
        double right = Math.min(rect.x + rect.width, bounds.x + bounds.width);
        double bottom = Math.min(rect.y + rect.height, bounds.y + bounds.height);
        return new Rect2d(x, y, Math.max(0, right - x), Math.max(0, bottom - y));
    }

    /**
     * The points followed by eight points on the rect's border (corners and edge midpoints), so a
     * mesh of the result covers the whole rect.
     */
    public static PointF[] mapPointsToRect(PointF[] points, Rect2d rect) {
        float l = (float) rect.x, t = (float) rect.y;
        float r = (float) (rect.x + rect.width), b = (float) (rect.y + rect.height);
        float cx = (l + r) / 2, cy = (t + b) / 2;
        PointF[] border = {new PointF(l, t), new PointF(cx, t), new PointF(r, t), new PointF(r, cy),
                new PointF(r, b), new PointF(cx, b), new PointF(l, b), new PointF(l, cy)};
        // copyOf keeps the input points at their indexes, so triangle indexes below points.length
        // still name the caller's points; the border follows them clockwise from the top-left
        // corner.
        PointF[] result = Arrays.copyOf(points, points.length + border.length);
        System.arraycopy(border, 0, result, points.length, border.length);
        return result;
    }

    /**
     * Delaunay triangulation (Bowyer-Watson); each triangle is three indexes into points.
     */
    public static List<List<Integer>> triangulate(PointF[] points) {
        int n = points.length;
        if (n < 3) return new ArrayList<>();
        double[] xs = new double[n + 3], ys = new double[n + 3];
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            xs[i] = points[i].x;
            ys[i] = points[i].y;
            minX = Math.min(minX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxX = Math.max(maxX, xs[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        // The super-triangle lies far outside the points: d is twenty times the larger extent plus
        // one, so identical points still get d = 1. For points spanning 0..1, d = 21 and its
        // corners are (-20.5,-20.5), (21.5,-20.5) and (0.5,21.5).
        double d = Math.max(maxX - minX, maxY - minY) * 20 + 1, mx = (minX + maxX) / 2, my = (minY + maxY) / 2;
        xs[n] = mx - d; ys[n] = my - d;
        xs[n + 1] = mx + d; ys[n + 1] = my - d;
        xs[n + 2] = mx; ys[n + 2] = my + d;

        List<int[]> triangles = new ArrayList<>();
        triangles.add(new int[]{n, n + 1, n + 2});
        // Each insertion removes every triangle whose circumcircle holds the point, then joins the
        // point to the hole's boundary edges, which are the edges that no other removed triangle
        // shares.
        for (int p = 0; p < n; p++) {
            List<int[]> bad = new ArrayList<>();
            for (int[] tr : triangles) {
                if (inCircumcircle(xs, ys, tr, xs[p], ys[p])) bad.add(tr);
            }
            List<int[]> edges = new ArrayList<>();
            for (int[] tr : bad) {
                for (int e = 0; e < 3; e++) {
                    int a = tr[e], c = tr[(e + 1) % 3];
                    boolean shared = false;
                    for (int[] other : bad) {
                        if (other != tr && hasEdge(other, a, c)) {
                            shared = true;
                            break;
                        }
                    }
                    if (!shared) edges.add(new int[]{a, c});
                }
            }
            // removeAll matches int arrays by identity, so only the exact arrays collected as bad
            // are removed.
            triangles.removeAll(bad);
            for (int[] e : edges) triangles.add(new int[]{e[0], e[1], p});
        }

        List<List<Integer>> result = new ArrayList<>();
        for (int[] tr : triangles) {
            // Triangles with a super-triangle vertex (index n or above) are dropped, so only
            // triangles made purely of input points remain.
            if (tr[0] < n && tr[1] < n && tr[2] < n) result.add(Arrays.asList(tr[0], tr[1], tr[2]));
        }
        return result;
    }

    private static boolean hasEdge(int[] tr, int a, int b) {
        // An edge a-b is present when two of the triangle's three vertices match a or b.
        int found = 0;
        for (int v : tr) if (v == a || v == b) found++;
        return found == 2;
    }

    private static boolean inCircumcircle(double[] xs, double[] ys, int[] tr, double px, double py) {
        double ax = xs[tr[0]] - px, ay = ys[tr[0]] - py;
        double bx = xs[tr[1]] - px, by = ys[tr[1]] - py;
        double cx = xs[tr[2]] - px, cy = ys[tr[2]] - py;
        double det = (ax * ax + ay * ay) * (bx * cy - cx * by)
                - (bx * bx + by * by) * (ax * cy - cx * ay)
                + (cx * cx + cy * cy) * (ax * by - bx * ay);
        // orient gives the triangle's winding, and flipping the test on its sign makes the result
        // the same whatever the vertex order.
        double orient = (xs[tr[1]] - xs[tr[0]]) * (ys[tr[2]] - ys[tr[0]]) - (ys[tr[1]] - ys[tr[0]]) * (xs[tr[2]] - xs[tr[0]]);
        return orient > 0 ? det > 0 : det < 0;
    }

    /** For each triangle its three vertices as x1, y1, x2, y2, x3, y3. */
    public static List<List<Number>> buildTriangleCoords(List<List<Integer>> triangles, PointF[] points) {
        List<List<Number>> coords = new ArrayList<>();
        for (List<Integer> tr : triangles) {
            List<Number> c = new ArrayList<>(6);
            for (int index : tr) {
                c.add(points[index].x);
                c.add(points[index].y);
            }
            coords.add(c);
        }
        return coords;
    }
}
