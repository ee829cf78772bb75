/*
 * Tags one point list as type 1, keeping the caller's list by reference.
 */
package prilaren.com.pack.points.model;

import android.graphics.Point;

import java.util.List;

public class PointsPath extends PointsData {
    public PointsPath(List<Point> points) {
        type = 1;
        this.points = points;
    }
}
