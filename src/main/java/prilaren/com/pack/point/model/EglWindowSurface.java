package prilaren.com.pack.point.model;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * Pairs one EGL window surface with the Surface it was made from. All EGL calls go through
 * eglCore.
 */
public class EglWindowSurface {
    protected EglCore eglCore;
    private Surface surface;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private boolean releaseSurface;
    /**
     * Associates an EGL surface with the native window surface.
     * <p>
     * Set releaseSurface to true if you want the Surface to be released when release() is
     * called.  This is convenient, but can interfere with framework classes that expect to
     * manage the Surface themselves (e.g. if you release a SurfaceView's Surface, the
     * surfaceDestroyed() callback won't fire).
     */
    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
      this.eglCore = eglCore;
        this.createSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    /**
     * Creates the EGL window surface for the given object.
     */
    public void createSurface(Object surface) {
        // Only one EGL surface may exist at a time. Call destroyEglSurface before creating
        // another.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    /**
     * Returns the surface the EGL surface is based on.
     */
    public Surface getSurface() {
        return surface;
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Release surface.
     */
    public void release() {
        // The EGL surface is destroyed before the Surface it renders to can be released.
        this.destroyEglSurface();
        if (surface != null) {
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }

    /**
     * Afterwards createSurface can be called again. A cached size of -1 means unknown.
     */
    public void destroyEglSurface() {
      eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        cachedWidth = cachedHeight = -1;
    }

    /**
     * Swaps the buffers of the EGL surface.
     *
     * @return false on failure
     */
    public boolean swapBuffers() {
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result) {
            Log.d("GLSurface", "WARNING: swapBuffers() failed");
        }
        return  result;
    }
}
