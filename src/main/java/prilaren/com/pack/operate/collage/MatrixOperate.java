package prilaren.com.pack.operate.collage;

import android.graphics.Matrix;

/** A layer image's matrix before and after a move or zoom. */
public class MatrixOperate {
    public int layerId;
    public Matrix oldMatrix;
    public Matrix newMatrix;

    public MatrixOperate(int layerId, Matrix oldMatrix, Matrix newMatrix) {
        this.layerId = layerId;
        this.oldMatrix = oldMatrix == null ? null : new Matrix(oldMatrix);
        this.newMatrix = newMatrix == null ? null : new Matrix(newMatrix);
    }
}
