/*
 * Plain holder for point data and bitmap paths; the empty constructor leaves every field null or
 * 0.
 */
package prilaren.com.pack.points.model;

import android.graphics.Point;

import java.util.List;

public class PointsData {
    public int type;
    public List<List<Point>> pointGroups;
    public List<Point> points;
    public String redoBitmapPath;
    public String undoBitmapPath;

    public PointsData() {

    }
}
