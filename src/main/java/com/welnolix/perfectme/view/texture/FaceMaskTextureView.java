/*
 * Builds a mask bitmap the size of the detect bitmap and paints filled polygons onto it, five per
 * face, for subclasses to turn into a texture. initView must run first, because it creates
 * maskBitmap, maskCanvas and the paints. drawFaces returns without drawing while maskBitmap is
 * null. For each face, the landmark ints become floats, fixed point ranges of them become closed
 * paths, and those paths are filled with outlinePaint (style FILL) onto the shared maskCanvas.
 */
package com.welnolix.perfectme.view.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditManager;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

public abstract class FaceMaskTextureView extends BaseTextureView {
    public Paint outlinePaint;
    public Bitmap maskBitmap;
    private Paint fillPaint;
    private Canvas maskCanvas;
    /**
     * Holds -1 until a GL texture exists; SmoothTextureView creates it from maskBitmap.
     */
    public int maskTexture = -1;


    public FaceMaskTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Copies the values as x,y pairs; for an odd length the last slot stays 0.0.
     */
    public float[] toFloatArray(int[] arr) {
        float[] result = new float[arr.length];
        for (int i = 0; i < arr.length / 2; i++) {
            result[i * 2] = arr[i * 2];
            result[i * 2 + 1] = arr[i * 2 + 1];
        }
        return result;
    }

    /**
     * Indices count points, not floats: point i sits at points[2i] and points[2i+1], so 22 to 29
     * reads floats 44 to 59 and gives eight vertices. The start point is used for both the moveTo
     * and the first lineTo, and close() joins the last point back to it.
     */
    public Path buildPolygonPath(int startIdx, int endIdx, float[] points) {
        Path path = new Path();
        path.moveTo(points[startIdx * 2], points[startIdx * 2 + 1]);
        for (int i = startIdx; i <= endIdx; i++) {
            path.lineTo(points[i * 2], points[i * 2 + 1]);
        }
        path.close();
        return path;
    }


    /**
     * Five polygons per face, each from a fixed point range, so the landmark array must reach
     * point 65 (float index 131) or the access throws.
     */
    public List<Path> buildFacePaths(FaceInfoBean faceInfo) {
        List<Path> paths = new ArrayList<>();
        float[] points = toFloatArray(faceInfo.getFaceInfos());
        Bitmap tempBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        tempCanvas.drawPath(buildPolygonPath(22, 29, points), outlinePaint);
        paths.add(buildPolygonPath(22, 29, points));
        paths.add(buildPolygonPath(39, 46, points));
        paths.add(buildPolygonPath(13, 20, points));
        paths.add(buildPolygonPath(30, 37, points));
        paths.add(buildPolygonPath(58, 65, points));
        return paths;

    }

    public void initView() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(5);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setStyle(Paint.Style.FILL);

        maskBitmap = Bitmap.createBitmap(EditManager.getInstance().getDetectBitmap().getWidth(),
                EditManager.getInstance().getDetectBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // The mask starts fully covered in maskColor, and drawFaces paints the face polygons over
        // that.
        maskBitmap.eraseColor(getResources().getColor(R.color.maskColor));
        maskCanvas.drawColor(getResources().getColor(R.color.maskColor));
    }

    public void drawFaces(List<FaceInfoBean> faces) {
        if (maskBitmap == null) {
            return;
        }
        for (FaceInfoBean face : faces) {
            List<Path> paths = buildFacePaths(face);
            for (Path path : paths) {
                maskCanvas.drawPath(path, outlinePaint);
            }
        }
    }

}
