package prilaren.com.pack.view.magnifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import prilaren.com.pack.filter.RotateMagnifierFilter;
import prilaren.com.pack.filter.ShowMagnifierFilter;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;

/**
 * The eraser's magnifier: a TextureView drawn by the main surface's GL thread and context, with the
 * brush circle over its centre. The eraser renders the layer into showMagnifyBuffer; refresh then
 * draws that buffer (unit 0) and the background (unit 1; unit 2 is unused) through
 * ShowMagnifierFilter onto this view's window surface and makes the main surface current again.
 * All GL members run on the main surface's GL thread.
 */
public class MagnifierLayout extends FrameLayout {
    public static boolean magnifierEnabled = true;
    public static float magnifierScale = 2f;

    private final TextureView textureView;
    private final CircleColorView offsetBigView;
    private VideoTextureView otherSurfaceView;

    private EglCore eglCore;
    private EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture windowTexture;
    private RotateMagnifierFilter rotateMagnifierFilter;
    private ShowMagnifierFilter showMagnifierFilter;
    private FrameBuffer showMagnifyBuffer;
    private int backgroundTexture = -1;

    public MagnifierLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Shows the last magnified frame as soon as the view can take it.
                if (otherSurfaceView != null) {
                    otherSurfaceView.queueEvent(MagnifierLayout.this::refresh);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Styled like the eraser's own brush circle.
        offsetBigView = new CircleColorView(context, null);
        offsetBigView.fillColor = 0x00FFFFFF;
        offsetBigView.strokeColor = 0xAA6246FE;
        offsetBigView.borderWidth = ScreenUtil.dp2px(3);
        addView(offsetBigView, new LayoutParams(offsetBigView.width, offsetBigView.height, Gravity.CENTER));
    }

    public void setOtherSurfaceView(VideoTextureView surfaceView) {
        otherSurfaceView = surfaceView;
    }

    /** On the main GL thread, once per GL surface: the filters and buffer are made on its context. */
    public void initGl(EglCore eglCore) {
        this.eglCore = eglCore;
        windowSurface = EGL14.EGL_NO_SURFACE;
        windowTexture = null;
        backgroundTexture = -1;
        rotateMagnifierFilter = new RotateMagnifierFilter();
        showMagnifierFilter = new ShowMagnifierFilter();
        showMagnifyBuffer = new FrameBuffer();
    }

    public RotateMagnifierFilter getRotateMagnifierFilter() {
        return rotateMagnifierFilter;
    }

    public ShowMagnifierFilter getShowMagnifierFilter() {
        return showMagnifierFilter;
    }

    public FrameBuffer getShowMagnifyBuffer() {
        return showMagnifyBuffer;
    }

    public CircleColorView getOffsetBigView() {
        return offsetBigView;
    }

    public void setOffsetBigViewRadius(int radius) {
        offsetBigView.setRadius(radius);
        ((LayoutParams) offsetBigView.getLayoutParams()).gravity = Gravity.CENTER;
    }

    public void setBackgroundImageOnGL(Bitmap bitmap) {
        backgroundTexture = OpenGlUtils.uploadBitmap(bitmap, backgroundTexture, false);
    }

    /** Draws the magnifier; does nothing until the TextureView has its surface. */
    public void refresh() {
        if (eglCore == null || showMagnifierFilter == null) {
            return;
        }
        SurfaceTexture texture = textureView.getSurfaceTexture();
        if (texture != windowTexture) {
            eglCore.releaseSurface(windowSurface);
            windowSurface = texture == null ? EGL14.EGL_NO_SURFACE : eglCore.createWindowSurface(texture);
            windowTexture = texture;
        }
        if (windowSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        EGLSurface mainSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        eglCore.makeCurrent(windowSurface);
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        showMagnifierFilter.draw(showMagnifyBuffer.getTextureId(), backgroundTexture, 0);
        eglCore.swapBuffers(windowSurface);
        eglCore.makeCurrent(mainSurface);
    }

    /** On the main GL thread. */
    public void release() {
        if (rotateMagnifierFilter != null) rotateMagnifierFilter.release();
        if (showMagnifierFilter != null) showMagnifierFilter.release();
        if (showMagnifyBuffer != null) showMagnifyBuffer.release();
        backgroundTexture = OpenGlUtils.deleteTexture(backgroundTexture);
        if (eglCore != null) eglCore.releaseSurface(windowSurface);
        windowSurface = EGL14.EGL_NO_SURFACE;
        windowTexture = null;
    }
}
