package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.feature.tool.FillItem;

/**
 * State of the frame screen: the chosen frame, its thickness and its fill (a colour, or a
 * gradient / pattern bitmap), and the rendering of the frame at the canvas size.
 */
public class FrameEditState {
    public static FrameEditState instance = new FrameEditState();

    public Frame frame;
    public boolean fill;
    public boolean hasSetColor;
    public boolean fitCanvas;
    public FillItem fillItem;
    public int fillColor = Color.WHITE;
    public int thickness;
    /** Shorter side of the canvas; 0 until setCanvasSize. */
    public int canvasSize;
    /** The loaded gradient or pattern bitmap; null when the last load found no such item. */
    public Bitmap patternCache;

    private boolean tiled;
    private Bitmap frameBitmap;
    private int canvasWidth, canvasHeight;

    private boolean savedFill, savedHasSetColor;
    private FillItem savedFillItem;
    private int savedFillColor;

    private FrameEditState() {
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        canvasSize = Math.min(width, height);
    }

    /**
     * Loads the frame image: the downloaded file first, else the bundled asset.
     */
    public void applyFrame(Frame frame) {
        this.frame = frame;
        Bitmap bitmap = null;
        if (frame != null) {
            if (new File(frame.getFramePath()).exists()) {
                bitmap = BitmapFactory.decodeFile(frame.getFramePath());
            }
            if (bitmap == null) {
                try (InputStream in = MyApplication.appContext.getAssets().open(frame.getAssetPath())) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception ignored) {
                }
            }
        }
        frameBitmap = bitmap;
    }

    public void loadGradient(FillItem item) {
        patternCache = item == null ? null : FillHelper.INSTANCE.getGradientBitmap(item);
        tiled = false;
    }

    public void loadPattern(FillItem item) {
        patternCache = item == null ? null : FillHelper.INSTANCE.getPatternBitmap(item);
        tiled = true;
    }

    public List<FillItem> getGradients() {
        return FillHelper.INSTANCE.getGradientItems();
    }

    public List<FillItem> getPatterns() {
        return FillHelper.INSTANCE.getTextureItems();
    }

    public int[] getExtractColors() {
        return FillHelper.INSTANCE.getColorArray();
    }

    /** Keeps the fill so that cancelFillEdit can put it back. */
    public void beginFillEdit() {
        savedFill = fill;
        savedHasSetColor = hasSetColor;
        savedFillItem = fillItem;
        savedFillColor = fillColor;
    }

    public void cancelFillEdit() {
        fill = savedFill;
        hasSetColor = savedHasSetColor;
        fillItem = savedFillItem;
        fillColor = savedFillColor;
    }

    /** Forgets the frame, its fill and the canvas size, for the next screen. */
    public void clearFill() {
        frame = null;
        fill = hasSetColor = false;
        fillItem = savedFillItem = null;
        fillColor = Color.WHITE;
        thickness = 0;
        canvasSize = canvasWidth = canvasHeight = 0;
        patternCache = null;
        frameBitmap = null;
    }

    /**
     * Draws the frame around a canvas-sized bitmap. The frame image is cut nine-patch style at its
     * point insets (left, top, right, bottom, in image pixels): corners keep their shape, edges and
     * centre stretch. Insets are scaled to the canvas and grow with thickness (0..100 -> 1x..3x).
     * With a fill, the frame's pixels are recoloured by the gradient / pattern or the colour.
     * Returns null when no frame or size is known.
     */
    public Bitmap render() {
        Bitmap source = frameBitmap;
        int width = canvasWidth, height = canvasHeight;
        if (source == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        int sw = source.getWidth(), sh = source.getHeight();
        Frame.Point p = frame != null ? frame.point : null;
        if (p == null) {
            canvas.drawBitmap(source, null, new RectF(0, 0, width, height), paint);
        } else {
            float scale = Math.min(width, height) / (float) Math.min(sw, sh) * (1 + thickness / 50f);
            int[] sx = {0, p.left, sw - p.right, sw};
            int[] sy = {0, p.top, sh - p.bottom, sh};
            float[] dx = {0, Math.min(p.left * scale, width / 2f), Math.max(width - p.right * scale, width / 2f), width};
            float[] dy = {0, Math.min(p.top * scale, height / 2f), Math.max(height - p.bottom * scale, height / 2f), height};
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    Rect src = new Rect(sx[j], sy[i], sx[j + 1], sy[i + 1]);
                    if (src.width() <= 0 || src.height() <= 0) continue;
                    canvas.drawBitmap(source, src, new RectF(dx[j], dy[i], dx[j + 1], dy[i + 1]), paint);
                }
            }
        }

        Bitmap fillBitmap = patternCache;
        if ((fill && fillBitmap != null) || hasSetColor) {
            Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (fill && fillBitmap != null) {
                if (tiled) {
                    tint.setShader(new BitmapShader(fillBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                } else {
                    BitmapShader shader = new BitmapShader(fillBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    matrix.setScale(width / (float) fillBitmap.getWidth(), height / (float) fillBitmap.getHeight());
                    shader.setLocalMatrix(matrix);
                    tint.setShader(shader);
                }
            } else {
                tint.setColor(fillColor);
            }
            canvas.drawRect(0, 0, width, height, tint);
        }
        return result;
    }
}
