package facekit.lib.core.detect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the face-landmark detection SDK (not available here). It answers the way the SDK
 * is read by the callers: 72 landmarks (144 ints) in pixels of the given bitmap, a face box and a
 * roll angle, called back on the main thread. Its "detection" is a local replacement: a bitmap with
 * no detail (one flat colour, or nearly) has no face; any other gets one upright face in the
 * middle, its box 40 % of the shorter side, with the landmarks laid out on ellipses in the SDK's
 * order (contour 0-12, left eye 13-20 and pupil 21, left brow 22-29, right eye 30-37 and pupil 38,
 * right brow 39-46, nose 47-57, mouth 58-71).
 */
public class FaceDetector {
    /** onFailure code: no face in the picture. */
    public static final int NO_FACE = 1;

    public interface FaceDetectCallback {
        void onFailure(int errorCode);

        void onSuccess(List<FaceInfoBean> faces);
    }

    public interface DetectCallback {
        void onSuccess(FaceInfoBean face);

        void onFailure();
    }

    public interface FaceCountCallback {
        void onFaceCount(int count);

        void onFacesDetected(List<FaceInfoBean> faces);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** All faces of the bitmap, in its pixels. */
    public static void detect(Activity activity, Bitmap bitmap, FaceDetectCallback callback) {
        final List<FaceInfoBean> faces = find(bitmap);
        MAIN.post(() -> {
            if (faces.isEmpty()) {
                callback.onFailure(NO_FACE);
            } else {
                callback.onSuccess(faces);
            }
        });
    }

    /** All faces of the bitmap, reporting their count first. */
    public static void detect(Activity activity, Bitmap bitmap, FaceCountCallback callback) {
        final List<FaceInfoBean> faces = find(bitmap);
        MAIN.post(() -> {
            callback.onFaceCount(faces.size());
            callback.onFacesDetected(faces);
        });
    }

    /**
     * One face in a crop of the current bitmap. The crop is centred on {@code center} (current
     * bitmap pixels) and was taken at {@code scale}; the answer is in current-bitmap pixels.
     */
    public static void detectOnline(Activity activity, Bitmap crop, Point center, float scale, int curWidth, int curHeight,
                                    DetectCallback callback) {
        final List<FaceInfoBean> faces = crop == null || center == null ? Collections.<FaceInfoBean>emptyList() : find(crop);
        MAIN.post(() -> {
            if (faces.isEmpty()) {
                callback.onFailure();
                return;
            }
            FaceInfoBean face = faces.get(0);
            float left = center.x - crop.getWidth() / 2f * scale;
            float top = center.y - crop.getHeight() / 2f * scale;
            int[] p = face.getFaceInfos();
            for (int i = 0; i < p.length; i += 2) {
                p[i] = Math.max(0, Math.min(curWidth, Math.round(left + p[i] * scale)));
                p[i + 1] = Math.max(0, Math.min(curHeight, Math.round(top + p[i + 1] * scale)));
            }
            RectF r = face.getRectF();
            face.setRectF(new RectF(left + r.left * scale, top + r.top * scale, left + r.right * scale, top + r.bottom * scale));
            callback.onSuccess(face);
        });
    }

    private static List<FaceInfoBean> find(Bitmap bitmap) {
        List<FaceInfoBean> faces = new ArrayList<>();
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 8 || bitmap.getHeight() < 8 || !hasDetail(bitmap)) {
            return faces;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float size = Math.min(w, h) * 0.4f;
        float cx = w / 2f, cy = h / 2f;
        RectF box = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        FaceInfoBean face = new FaceInfoBean();
        face.setFaceInfos(landmarks(box));
        face.setRectF(box);
        face.setAngle(0);
        faces.add(face);
        return faces;
    }

    /** True when the luminance over a 16x16 sample grid varies (standard deviation above 4). */
    private static boolean hasDetail(Bitmap bitmap) {
        int n = 16;
        double sum = 0, sq = 0;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                int c = bitmap.getPixel((int) ((i + 0.5f) * bitmap.getWidth() / n), (int) ((j + 0.5f) * bitmap.getHeight() / n));
                double l = 0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff);
                sum += l;
                sq += l * l;
            }
        }
        double mean = sum / (n * n);
        return Math.sqrt(Math.max(0, sq / (n * n) - mean * mean)) > 4;
    }

    private static int[] landmarks(RectF b) {
        int[] p = new int[144];
        float cx = b.centerX(), w = b.width(), h = b.height(), top = b.top;
        // Contour: lower half ellipse from the left temple (0) through the chin (6) to the right (12).
        for (int i = 0; i <= 12; i++) {
            double a = Math.PI - Math.PI * i / 12;
            set(p, i, cx + (float) Math.cos(a) * w * 0.45f, top + h * 0.45f + (float) Math.sin(a) * h * 0.5f);
        }
        eyeAndBrow(p, 13, 21, 22, cx - w * 0.2f, top + h * 0.4f, w);
        eyeAndBrow(p, 30, 38, 39, cx + w * 0.2f, top + h * 0.4f, w);
        // Nose: bridge 47-48, left wing 49-50, base 51-52, right wing 53-54, tip and nostrils 55-57.
        float ny = top + h * 0.62f;
        set(p, 47, cx, top + h * 0.42f);
        set(p, 48, cx, top + h * 0.52f);
        set(p, 49, cx - w * 0.08f, ny - h * 0.03f);
        set(p, 50, cx - w * 0.09f, ny + h * 0.02f);
        set(p, 51, cx - w * 0.03f, ny + h * 0.05f);
        set(p, 52, cx + w * 0.03f, ny + h * 0.05f);
        set(p, 53, cx + w * 0.08f, ny - h * 0.03f);
        set(p, 54, cx + w * 0.09f, ny + h * 0.02f);
        set(p, 55, cx, ny + h * 0.02f);
        set(p, 56, cx - w * 0.04f, ny + h * 0.03f);
        set(p, 57, cx + w * 0.04f, ny + h * 0.03f);
        // Mouth: corners 58 and 62, outer top 59-61 and outer bottom 68-66 (right to left), inner
        // top 71-69 and inner bottom 63-65 (right to left).
        float my = top + h * 0.78f, mw = w * 0.18f, mh = h * 0.06f;
        set(p, 58, cx - mw, my);
        set(p, 62, cx + mw, my);
        for (int k = 0; k < 3; k++) {
            float x = cx - mw / 2 + k * mw / 2;
            set(p, 59 + k, x, my - mh);
            set(p, 68 - k, cx + mw / 2 - k * mw / 2, my + mh);
            set(p, 71 - k, x, my - mh * 0.2f);
            set(p, 63 + k, cx + mw / 2 - k * mw / 2, my + mh * 0.2f);
        }
        return p;
    }

    /** 8 eye points on an ellipse, the pupil in its middle, and 8 brow points on an arc above. */
    private static void eyeAndBrow(int[] p, int eye, int pupil, int brow, float ex, float ey, float w) {
        for (int k = 0; k < 8; k++) {
            double a = Math.PI * 2 * k / 8;
            set(p, eye + k, ex + (float) Math.cos(a) * w * 0.08f, ey + (float) Math.sin(a) * w * 0.03f);
            set(p, brow + k, ex - w * 0.1f + k * w * 0.2f / 7, ey - w * 0.1f - (float) Math.sin(Math.PI * k / 7) * w * 0.03f);
        }
        set(p, pupil, ex, ey);
    }

    private static void set(int[] p, int index, float x, float y) {
        p[index * 2] = Math.round(x);
        p[index * 2 + 1] = Math.round(y);
    }
}
