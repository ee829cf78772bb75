package sdk.art.preset.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import prilaren.com.pack.point.model.EglCore;

/**
 * A GL context with a width x height pbuffer made current on the calling thread, for rendering
 * without a view (art styles).
 */
public class OffscreenSurface {
    private EglCore eglCore;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public void create(int width, int height) {
        release();
        eglCore = new EglCore();
        surface = eglCore.createOffscreenSurface(width, height);
        eglCore.makeCurrent(surface);
    }

    public void release() {
        if (eglCore != null) {
            eglCore.releaseSurface(surface);
            eglCore.release();
            eglCore = null;
        }
        surface = EGL14.EGL_NO_SURFACE;
    }
}
