/*
 * Plain geometry on PointF: midpoint averages the coordinates and distance returns the Euclidean
 * length, so (0,0) to (3,4) gives 5.
 */
package prilaren.com.pack.util;

import android.graphics.PointF;

public class PointUtil {

    public static PointF midpoint(PointF pointA, PointF pointB){
        return new PointF((pointA.x+pointB.x)/2f, (pointA.y+pointB.y)/2f);
    }

    public static double distance(PointF pointA, PointF pointB){
        return Math.sqrt((pointA.x-pointB.x)*(pointA.x-pointB.x)+(pointA.y-pointB.y)*(pointA.y-pointB.y));
    }
}
