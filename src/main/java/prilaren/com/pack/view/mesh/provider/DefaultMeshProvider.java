package prilaren.com.pack.view.mesh.provider;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts an area into a grid of cells of the given size, row by row; the cells of the last row and
 * column are clipped to the area.
 */
public class DefaultMeshProvider {

    public List<RectF> createCells(float width, float height, float cellWidth, float cellHeight) {
        List<RectF> cells = new ArrayList<>();
        if (width <= 0 || height <= 0 || cellWidth <= 0 || cellHeight <= 0) return cells;
        for (float top = 0; top < height; top += cellHeight) {
            for (float left = 0; left < width; left += cellWidth) {
                cells.add(new RectF(left, top, Math.min(width, left + cellWidth), Math.min(height, top + cellHeight)));
            }
        }
        return cells;
    }
}
