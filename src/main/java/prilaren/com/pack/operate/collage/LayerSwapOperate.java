package prilaren.com.pack.operate.collage;

import android.graphics.Matrix;

/** Two layers whose contents were swapped, with each image's matrix before the swap. */
public class LayerSwapOperate {
    public int firstLayerId;
    public int secondLayerId;
    public Matrix firstMatrix;
    public Matrix secondMatrix;

    public LayerSwapOperate(int firstLayerId, int secondLayerId, Matrix firstMatrix, Matrix secondMatrix) {
        this.firstLayerId = firstLayerId;
        this.secondLayerId = secondLayerId;
        this.firstMatrix = firstMatrix == null ? null : new Matrix(firstMatrix);
        this.secondMatrix = secondMatrix == null ? null : new Matrix(secondMatrix);
    }
}
