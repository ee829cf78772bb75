/*
 * Holds a parsed collage cell shape: its size rounded to whole units, its parts in the order the
 * manager added them, and whether it was built inside out.
 */
package prilaren.com.pack.view.svg;

import java.util.List;

/** A collage cell shape: its parts in a width x height coordinate space. */
public class SvgPath {
    private final int width;
    private final int height;
    private final List<SvgPathPart> parts;
    /**
     * True when the parts were built inverted, with a full-size rectangle as the first part.
     */
    private final boolean reverse;

    public SvgPath(int width, int height, List<SvgPathPart> parts, boolean reverse) {
        this.width = width;
        this.height = height;
        this.parts = parts;
        this.reverse = reverse;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<SvgPathPart> getParts() {
        return parts;
    }

    public boolean isReverse() {
        return reverse;
    }
}
