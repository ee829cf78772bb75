package prilaren.com.pack.view.svg;

import android.graphics.Path;

/** One path of an SVG shape; a hole is cut out of the shape instead of filled. */
public class SvgPathPart {
    private final Path path;
    private final boolean hole;
    private final int color;

    public SvgPathPart(Path path, boolean hole, int color) {
        this.path = path;
        this.hole = hole;
        this.color = color;
    }

    public Path getPath() {
        return path;
    }

    public boolean isHole() {
        return hole;
    }

    public int getColor() {
        return color;
    }
}
