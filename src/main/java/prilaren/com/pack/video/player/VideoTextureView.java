package prilaren.com.pack.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.point.model.EglCore;

/**
 * A TextureView with its own GL thread: an EGL context and a window surface on the view's
 * SurfaceTexture. The Renderer's callbacks and every queued event run on that thread; events queued
 * before the surface exists wait for it, as with GLSurfaceView.
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface Renderer {
        void onSurfaceCreated(EglCore eglCore);

        void onSurfaceChanged(int width, int height);

        void onDrawFrame(SurfaceTexture surfaceTexture);
    }

    private final HandlerThread glThread = new HandlerThread("VideoTextureView-GL");
    private final Handler glHandler;
    private final List<Runnable> pending = new ArrayList<>();
    private Renderer renderer;
    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private boolean released;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        setSurfaceTextureListener(this);
        // Shows what lies below until the surface exists (alpha, not visibility: a hidden
        // TextureView is never drawn and so never gets its surface).
        setAlpha(0f);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** Runs the event on the GL thread once the GL surface exists. */
    public void queueEvent(Runnable event) {
        glHandler.post(() -> runOrHold(event));
    }

    public void queueEventDelayed(Runnable event, long delayMillis) {
        glHandler.postDelayed(() -> runOrHold(event), delayMillis);
    }

    /** Draws one frame from the given SurfaceTexture and shows it. */
    public void requestRender(SurfaceTexture surfaceTexture) {
        queueEvent(() -> {
            if (renderer != null) {
                renderer.onDrawFrame(surfaceTexture);
            }
            eglCore.swapBuffers(eglSurface);
        });
    }

    private void runOrHold(Runnable event) {
        if (released) {
            return;
        }
        if (eglCore == null) {
            pending.add(event);
            return;
        }
        eglCore.makeCurrent(eglSurface);
        event.run();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        setAlpha(1f);
        glHandler.post(() -> {
            if (released) {
                return;
            }
            eglCore = new EglCore();
            eglSurface = eglCore.createWindowSurface(surface);
            eglCore.makeCurrent(eglSurface);
            if (renderer != null) {
                renderer.onSurfaceCreated(eglCore);
                renderer.onSurfaceChanged(width, height);
            }
            List<Runnable> events = new ArrayList<>(pending);
            pending.clear();
            for (Runnable event : events) {
                runOrHold(event);
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        queueEvent(() -> {
            if (renderer != null) {
                renderer.onSurfaceChanged(width, height);
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The GL thread frees the SurfaceTexture once its EGL surface is gone.
        boolean posted = glHandler.post(() -> {
            releaseGl();
            surface.release();
        });
        if (!posted) {
            surface.release();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void releaseGl() {
        if (eglCore != null) {
            eglCore.releaseSurface(eglSurface);
            eglCore.release();
            eglCore = null;
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /** Frees the GL surface and context after the queued events, then ends the GL thread. */
    public void release() {
        glHandler.post(() -> {
            releaseGl();
            released = true;
            pending.clear();
            glThread.quitSafely();
        });
    }
}
