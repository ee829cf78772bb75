package prilaren.com.pack.view.clippathlayout.transition.mesh;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import prilaren.com.pack.view.mesh.provider.DefaultMeshProvider;

/**
 * The cell mesh of a clip-path transition. At progress p each cell is shown as a rect grown from
 * its centre; cells further down and to the right start later, so the reveal sweeps from the top
 * left corner to the bottom right.
 */
public class CellMesh {

    private final DefaultMeshProvider provider;
    private List<RectF> cells;
    private float width;
    private float height;

    public CellMesh(DefaultMeshProvider provider) {
        this.provider = provider;
    }

    public void build(float width, float height, float cellWidth, float cellHeight) {
        this.width = width;
        this.height = height;
        cells = provider.createCells(width, height, cellWidth, cellHeight);
    }

    public Path getPath(float progress) {
        Path path = new Path();
        if (cells == null) return path;
        float span = width + height;
        for (RectF cell : cells) {
            // Half of the timeline staggers the start by position; each cell then grows over the
            // other half.
            float delay = span <= 0 ? 0 : (cell.left + cell.top) / span * 0.5f;
            float p = Math.max(0f, Math.min(1f, (progress - delay) / 0.5f));
            if (p <= 0) continue;
            float hw = cell.width() * p / 2f;
            float hh = cell.height() * p / 2f;
            path.addRect(cell.centerX() - hw, cell.centerY() - hh, cell.centerX() + hw, cell.centerY() + hh, Path.Direction.CW);
        }
        return path;
    }
}
