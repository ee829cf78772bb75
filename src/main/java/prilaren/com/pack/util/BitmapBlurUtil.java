/*
 * Builds a new ARGB_8888 bitmap of the input's size by running an OpenCV operation on its RGBA
 * Mat, either a dilation of all channels or a box blur of only the alpha channel, and optionally
 * recycles the input afterwards.
 */
package prilaren.com.pack.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BitmapBlurUtil {

    /**
     *
     * @param bitmap 要处理的bitmap
     * @param intensity 核大小
     * @param recycleInBitmap 是否将传入的bitmap回收
     * @return 处理后的bitmap
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float intensity, boolean recycleInBitmap){
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat, true);
        // Each pixel becomes the per-channel maximum over an intensity-by-intensity window, so
        // bright and opaque regions grow; the operation writes back into the same Mat.
        Imgproc.dilate(mat, mat,
                Imgproc.getStructuringElement(0, new Size(intensity, intensity)));
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, newBitmap);
        // The input is recycled only after conversion has finished, so callers passing true must
        // not use it again.
        if(recycleInBitmap){
            bitmap.recycle();
        }
        return newBitmap;
    }


    public static Bitmap blurAlphaChannel(Bitmap bitmap, float intensity, boolean recycleInBitmap){
        Mat mat = new Mat();
        List<Mat> matList = new ArrayList<>();
        Utils.bitmapToMat(bitmap, mat, true);
        Core.split(mat, matList);
        Mat mat1 = matList.get(3);
        // Alpha is the fourth channel of the RGBA Mat; intensities of 1 or less leave it
        // unchanged, while 5 averages each alpha over a 5x5 box.
        if(intensity > 1f){
            Imgproc.blur(mat1, mat1, new Size(intensity, intensity));
        }
        Core.merge(matList, mat);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, newBitmap);
        if(recycleInBitmap){
            bitmap.recycle();
        }
        return newBitmap;
    }

}
