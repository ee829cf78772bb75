/*
 * Parses an SVG asset with a pull parser into an SvgPath and keeps one result per shape name and
 * reverse flag in a singleton cache, guarded by synchronising getSvgPath. The svg tag gives the
 * size, each path tag with a d attribute becomes a part whose hole flag comes from its fill, and
 * in reverse mode a full-size rectangle goes in front.
 */
package prilaren.com.pack.view.svg;

import android.graphics.Color;
import android.graphics.Path;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.MyApplication;

/**
 * Loads collage cell shapes from asset SVGs (size from viewBox or width/height, one part per
 * <path d>; a white-filled path is a hole) and caches them. reverse turns the shape inside out:
 * the whole cell is filled and the shape's paths are cut out.
 */
public class SvgPathManager {

    private static final SvgPathManager instance = new SvgPathManager();
    private final Map<String, SvgPath> cache = new HashMap<>();

    public static SvgPathManager getInstance() {
        return instance;
    }

    /** Returns null when the asset is missing or can't be read. */
    public synchronized SvgPath getSvgPath(String shape, String assetPath, boolean reverse) {
        // The key holds only the shape name and the flag, so the asset path is read just on the
        // first call for that pair.
        String key = shape + "|" + reverse;
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        SvgPath svgPath = null;
        try (InputStream in = MyApplication.appContext.getAssets().open(assetPath)) {
            svgPath = parse(in, reverse);
        } catch (Exception e) {
            // missing or broken shape: the caller falls back to the plain cell
        }
        // A failed load is cached as null too, so containsKey holds next time and the asset is not
        // read again.
        cache.put(key, svgPath);
        return svgPath;
    }

    private static SvgPath parse(InputStream in, boolean reverse) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        float width = 0, height = 0;
        List<SvgPathPart> parts = new ArrayList<>();
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) continue;
            if ("svg".equals(parser.getName())) {
                String viewBox = parser.getAttributeValue(null, "viewBox");
                if (viewBox != null) {
                    // viewBox holds min-x, min-y, width and height split by spaces or commas; "0,0
                    // 300 200" gives width 300 and height 200, and the offsets are not used.
                    String[] v = viewBox.trim().split("[\\s,]+");
                    width = Float.parseFloat(v[2]);
                    height = Float.parseFloat(v[3]);
                } else {
                    width = number(parser.getAttributeValue(null, "width"));
                    height = number(parser.getAttributeValue(null, "height"));
                }
            } else if ("path".equals(parser.getName())) {
                String d = parser.getAttributeValue(null, "d");
                if (d == null) continue;
                Path path = PathParser.createPathFromPathData(d);
                String fill = parser.getAttributeValue(null, "fill");
                int color = Color.BLACK;
                if (fill != null && fill.startsWith("#")) {
                    // Color.parseColor takes six- or eight-digit hex, so a short "#fff" is doubled
                    // to "#ffffff"; fills without a leading # stay black.
                    color = Color.parseColor(fill.length() == 4
                            ? "#" + fill.charAt(1) + fill.charAt(1) + fill.charAt(2) + fill.charAt(2) + fill.charAt(3) + fill.charAt(3)
                            : fill);
                }
                // Alpha is ignored: any fill whose RGB is white marks a hole.
                boolean hole = (color & 0xFFFFFF) == 0xFFFFFF;
                // With reverse, white paths become filled and all others become holes.
                parts.add(new SvgPathPart(path, reverse != hole, color));
            }
        }
        if (reverse) {
            Path all = new Path();
            all.addRect(0, 0, width, height, Path.Direction.CW);
            parts.add(0, new SvgPathPart(all, false, Color.BLACK));
        }
        return new SvgPath(Math.round(width), Math.round(height), parts, reverse);
    }

    private static float number(String value) {
        // Drops everything but digits and dots, so "300px" gives 300; a missing attribute gives 0.
        return value == null ? 0 : Float.parseFloat(value.replaceAll("[^0-9.]", ""));
    }
}
