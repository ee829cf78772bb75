package prilaren.com.pack.view.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import prilaren.com.pack.cutout.CutoutMagnifierFilter;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;

/**
 * The scissors magnifier: a VideoTextureView with its own GL thread. Each frame draws the source
 * image (unit 0) and a snapshot of the render view's strokes (unit 1, same size and place as the
 * image; unit 2 is unused) through CutoutMagnifierFilter. The snapshot is taken on the UI thread
 * whenever the render view is redrawn while the magnifier shows, and a frame is requested then.
 */
public class MagnifierCutoutLayout extends FrameLayout implements VideoTextureView.Renderer, ViewTreeObserver.OnPreDrawListener {
    public static boolean magnifierEnabled = true;
    public static float zoomScale = 3f;

    private final VideoTextureView surfaceView;
    private CutoutMagnifierFilter cutoutMagnifierFilter;
    private int sourceTexture = -1;
    private int overlayTexture = -1;
    private int surfaceWidth;
    private int surfaceHeight;

    private View renderView;
    private Bitmap overlay;
    private boolean overlayChanged;

    public MagnifierCutoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new VideoTextureView(context);
        surfaceView.setRenderer(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoTextureView getSurfaceView() {
        return surfaceView;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceView.getSurfaceTexture();
    }

    /** Only on the magnifier's GL thread. */
    public CutoutMagnifierFilter getCutoutMagnifierFilter() {
        return cutoutMagnifierFilter;
    }

    public void setRenderView(View view) {
        renderView = view;
        view.getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        if (getVisibility() == VISIBLE && renderView.isDirty() && renderView.getWidth() > 0 && renderView.getHeight() > 0) {
            synchronized (this) {
                if (overlay == null || overlay.getWidth() != renderView.getWidth() || overlay.getHeight() != renderView.getHeight()) {
                    overlay = Bitmap.createBitmap(renderView.getWidth(), renderView.getHeight(), Bitmap.Config.ARGB_8888);
                } else {
                    overlay.eraseColor(Color.TRANSPARENT);
                }
                renderView.draw(new Canvas(overlay));
                overlayChanged = true;
            }
            surfaceView.requestRender(getSurfaceTexture());
        }
        return true;
    }

    /** On the magnifier's GL thread. */
    public void setSourceImageOnGL(Bitmap bitmap) {
        sourceTexture = OpenGlUtils.uploadBitmap(bitmap, sourceTexture, false);
    }

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        cutoutMagnifierFilter = new CutoutMagnifierFilter();
        sourceTexture = -1;
        overlayTexture = -1;
        synchronized (this) {
            overlayChanged = overlay != null;
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            if (overlayChanged) {
                overlayTexture = OpenGlUtils.uploadBitmap(overlay, overlayTexture, false);
                overlayChanged = false;
            }
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        cutoutMagnifierFilter.draw(sourceTexture, overlayTexture, 0, null, null, null);
    }

    /** Frees the GL objects and ends the magnifier's GL thread. */
    public void release() {
        surfaceView.queueEvent(() -> {
            cutoutMagnifierFilter.release();
            sourceTexture = OpenGlUtils.deleteTexture(sourceTexture);
            overlayTexture = OpenGlUtils.deleteTexture(overlayTexture);
        });
        surfaceView.release();
    }
}
