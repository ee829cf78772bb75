/*
 * Recovers scale, rotation and translation from a pair of android.graphics.Matrix objects.
 * decomposeAffine maps three points of an image of the given size, namely its origin, top-right
 * corner and center, through an initial and a current matrix and compares the results. angleOf and
 * distance supply vector angles and lengths, AffineInput bundles the arguments, and AffineResult
 * carries the matrices, sizes and recovered values back.
 */
package prilaren.com.pack.util;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.prilaren.utils.LogUtil;

public class MatrixUtil {

    /**
     * Argument bundle for the one-argument decomposeAffine; both matrices start as identity.
     */
    public static class AffineInput{
        public int width; //图片真实width
        public int height;//图片真实height

        /**
         * 初始的变换矩阵，
         * 一般是一个from到to范围的变换，
         * from范围是原始图片的正好适配到画布的范围，
         * to则是画布
         */
        public Matrix srcMatrix = new Matrix();

        /**
         * 初始的变换矩阵正好可以将原始图片变换到当前给定的矩阵显示
         */
        public Matrix dstMatrix = new Matrix();
    }

    /**
     * Output of decomposeAffine; its defaults of zero rotation and translation and unit scale are
     * what callers get when a matrix argument is null.
     */
    public static class AffineResult{
        public float width;//图片真实width 传递过来的
        public float height;//图片真实height 传递过来的

        public float scaledWidth;//缩放之后的width
        public float scaledHeight;//缩放之后的height

        public double rotation = 0d; //旋转弧度

        public double translateX = 0d; //在x轴上位移的量
        public double translateY = 0d; //在y轴上位移的量

        public double scaleX = 1d; //在x轴上缩放的量
        public double scaleY = 1d; //在y轴上缩放的量

        public Matrix srcMatrix = new Matrix();
        public Matrix dstMatrix = new Matrix();
    }


    /**
     * 获取两点构成的向量与x轴正方向之间的夹角（弧度）
     *
     * @param dx x
     * @param dy y
     * @return 夹角
     */
    public static double angleOf(float dx, float dy) {
        // Result lies in [-π/2, 3π/2): a negative dx adds π to atan, so dx=-1, dy=-1 gives 5π/4
        // rather than -3π/4, and dx=0 gives ±π/2 by the sign of dy.
        double rotations = 0d;
        if (dx > 0.0f) {
            rotations = Math.atan(dy / dx);
        } else if (dx < 0.0f) {
            rotations = dy >= 0.0f ? (Math.PI + Math.atan(dy / dx)) : (Math.PI + Math.atan(dy / dx));
        } else {
            rotations = dy >= 0.0f ? (Math.PI / 2.0f) : -(Math.PI / 2.0f);
        }
        return rotations;
    }

    public static double distance(PointF pointA, PointF pointB){
        return Math.sqrt((pointA.x-pointB.x)*(pointA.x-pointB.x)+(pointA.y-pointB.y)*(pointA.y-pointB.y));
    }

    public static AffineResult decomposeAffine(Matrix initMatrix, Matrix matrix, float realWidth, float realHeight){
        AffineResult affineResult = new AffineResult();
        if(initMatrix == null || matrix == null ){
            LogUtil.log("JYIMatrixAffineUtil", "matrix2Affine: ", "传入的参数是null");
            return affineResult;
        }
        // The matrices are stored by reference, so later changes to them show in the result.
        affineResult.srcMatrix = initMatrix;
        affineResult.dstMatrix = matrix;

        affineResult.width = realWidth;
        affineResult.height = realHeight;

        float[] values0 = new float[9];
        initMatrix.getValues(values0);
        // Only the y scale entry (values[4]) of initMatrix is used, as the divisor for scaleY.
        float focusX = values0[0];//缩放x
        float focusY = values0[4];//缩放y

        /*1.缩放 （按照不等比缩放处理）*/
        float scaleX = 1f, scaleY = 1f;
        {
            float[] values = new float[9];
            matrix.getValues(values);

            // values[0] and values[4] are the matrix's x and y scale entries; scaledWidth and
            // scaledHeight use them directly, so rotation in matrix also changes them.
            scaleX = values[0];
            scaleY = values[4];
            affineResult.scaledWidth = affineResult.width * scaleX;
            affineResult.scaledHeight = affineResult.height * scaleY;

            float originX = 0f;
            float originY = 0f;
            float centerX = affineResult.width / 2f;
            float centerY = affineResult.height / 2f;
            float widthX = affineResult.width;
            float widthY = 0;

            float[] initOrigin = new float[2];
            float[] newOrigin = new float[2];

            float[] initCenter = new float[2];
            float[] newCenter = new float[2];

            float[] widthVec = new float[2];
            float[] newWidthVec = new float[2];

            float[] origin = new float[]{originX, originY};
            float[] center = new float[]{centerX, centerY};
            float[] widthResult = new float[]{widthX, widthY};

            // The three points go through both matrices: origin and top-right give the top-edge
            // vector, and the center gives the translation.
            initMatrix.mapPoints(initOrigin, origin);
            matrix.mapPoints(newOrigin, origin);
            initMatrix.mapPoints(initCenter, center);
            matrix.mapPoints(newCenter, center);
            initMatrix.mapPoints(widthVec, widthResult);
            matrix.mapPoints(newWidthVec, widthResult);

            double initWidth = MatrixUtil.distance(new PointF(origin[0], origin[1]),
                    new PointF(widthResult[0], widthResult[1]));
            double initWidth2 = MatrixUtil.distance(new PointF(initOrigin[0], initOrigin[1]),
                    new PointF(widthVec[0], widthVec[1]));
            // The ratio is measured against the top edge as mapped by initMatrix. Example: with an
            // identity initMatrix, a matrix scaling by 2 and width 100, the edge grows from 100 to
            // 200, so scaleX is 2.
            initWidth = initWidth2;
            double changeWidth = MatrixUtil.distance(new PointF(newOrigin[0], newOrigin[1]),
                    new PointF(newWidthVec[0], newWidthVec[1]));
            affineResult.scaleX = changeWidth / initWidth;

            // scaleY compares the raw y scale entries instead of an edge length; in the example
            // above it is 2/1 = 2.
            affineResult.scaleY = scaleY / focusY;

            float initVecX = widthResult[0] - origin[0];
            float initVecY = widthResult[1] - origin[1];
            float initVecX2 = widthVec[0] - initOrigin[0];
            float initVecY2 = widthVec[1] - initOrigin[1];

            float newVecX = newWidthVec[0] - newOrigin[0];
            float newVecY = newWidthVec[1] - newOrigin[1];
            float newVecX2 = newWidthVec[0] - newOrigin[0];
            float newVecY2 = newWidthVec[1] - newOrigin[1];

            double initAngle = MatrixUtil.angleOf(initVecX, initVecY);
            double initAngle2 = MatrixUtil.angleOf(initVecX2, initVecY2);
            initAngle = initAngle2;
            double newAngle = MatrixUtil.angleOf(newVecX, newVecY);
            double newAngle2 = MatrixUtil.angleOf(newVecX2, newVecY2);
            newAngle = newAngle2;

            // Difference of the top-edge angles as returned by angleOf; it is not normalized and
            // can lie anywhere in (-2π, 2π).
            affineResult.rotation = newAngle - initAngle;

            //两个位移也可以通过中心点进行计算
            affineResult.translateX = newCenter[0] - initCenter[0];
            // Example continued with height 80: the center maps from (50,40) to (100,80), giving
            // translateX 50 and translateY 40.
            affineResult.translateY = newCenter[1] - initCenter[1];
        }



        return affineResult;
    }

    public static AffineResult decomposeAffine(AffineInput affineInput){
        return decomposeAffine(affineInput.srcMatrix, affineInput.dstMatrix, affineInput.width, affineInput.height);
    }

}
