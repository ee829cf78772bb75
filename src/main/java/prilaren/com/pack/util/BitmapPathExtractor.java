package prilaren.com.pack.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pixel analysis of pictures: main colours, the points of a drawn path, blur, a gray copy. */
public class BitmapPathExtractor {

    /** The n most frequent colours (quantised to 4 bits a channel), most frequent first. */
    public static List<Integer> extractColors(Bitmap bitmap, int n) {
        Bitmap small = bitmap.getWidth() * bitmap.getHeight() > 100 * 100
                ? BitmapUtil.scaleToFit(bitmap, 100, 100) : bitmap;
        int w = small.getWidth(), h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int p : pixels) {
            if (Color.alpha(p) < 128) continue;
            int key = (p & 0xF0F0F0) | 0xFF080808;
            counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
        }
        List<Map.Entry<Integer, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < entries.size() && i < n; i++) colors.add(entries.get(i).getKey());
        return colors;
    }

    /**
     * The points of a path drawn on a transparent picture, in drawing order: sampled every few
     * pixels and chained from one end by nearest neighbour. Empty for no picture.
     */
    public static List<PointF> extractPoints(Bitmap bitmap) {
        List<PointF> points = new ArrayList<>();
        if (bitmap == null || bitmap.isRecycled()) return points;
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 200);
        List<PointF> left = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) left.add(new PointF(x, y));
            }
        }
        if (left.isEmpty()) return points;
        PointF current = left.remove(0);
        points.add(current);
        while (!left.isEmpty()) {
            int best = 0;
            float bestDist = Float.MAX_VALUE;
            for (int i = 0; i < left.size(); i++) {
                float d = (left.get(i).x - current.x) * (left.get(i).x - current.x) + (left.get(i).y - current.y) * (left.get(i).y - current.y);
                if (d < bestDist) {
                    bestDist = d;
                    best = i;
                }
            }
            current = left.remove(best);
            points.add(current);
        }
        return points;
    }

    /** A copy blurred with a box of the given radius (horizontal, then vertical pass). */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h], tmp = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        boxPass(src, tmp, w, h, radius, 1, w);
        boxPass(tmp, src, h, w, radius, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(src, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each line of length len (pixels step apart, lines lineStep apart) over +-radius. */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * A gray copy of the same size (saturation 0): colour splash shows it behind the colour layer
     * and draws it unscaled under the mask when saving.
     */
    public static Bitmap scaleDown(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
