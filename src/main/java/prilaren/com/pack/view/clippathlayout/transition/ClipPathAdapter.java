package prilaren.com.pack.view.clippathlayout.transition;

import android.graphics.Path;

import prilaren.com.pack.view.clippathlayout.transition.mesh.CellMesh;

/**
 * Gives TransitionFrameLayout the clip path of a child at a transition progress, built from a mesh
 * of cells of the grid size.
 */
public class ClipPathAdapter {

    private final CellMesh mesh;
    private float cellWidth = 1;
    private float cellHeight = 1;
    private int builtWidth = -1;
    private int builtHeight = -1;

    public ClipPathAdapter(CellMesh mesh) {
        this.mesh = mesh;
    }

    public void setGridSize(float cellWidth, float cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        builtWidth = builtHeight = -1;
    }

    public Path getClipPath(int width, int height, float progress) {
        if (width != builtWidth || height != builtHeight) {
            mesh.build(width, height, cellWidth, cellHeight);
            builtWidth = width;
            builtHeight = height;
        }
        return mesh.getPath(progress);
    }
}
