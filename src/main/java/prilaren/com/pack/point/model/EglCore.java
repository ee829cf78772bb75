/*
 * Sets up EGL once in the constructor, on the default display, with an RGBA 8888 config that
 * serves both window and pbuffer surfaces and a GLES2 context on it. Callers then create surfaces,
 * make one current, draw and swap, and call release at the end. A constructor step that fails
 * stops the setup there: config stays null or the context stays EGL_NO_CONTEXT, and the surface
 * factories then return EGL_NO_SURFACE without calling EGL.
 */
package prilaren.com.pack.point.model;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * The EGL core of a GL thread: one display, one GLES2 context (optionally shared), and the window
 * or pbuffer surfaces made on it. Failures are logged, never thrown.
 */
public class EglCore {
    private static final String TAG = "EglCore";
    /** Flag: the surfaces feed a MediaCodec/recorder (EGL_RECORDABLE_ANDROID). */
    public static final int FLAG_RECORDABLE = 1;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglCore() {
        this(null, 0);
    }

    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version to version[0] and the minor to version[1];
        // returning here leaves config null.
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize failed");
            return;
        }
        // Without FLAG_RECORDABLE the pair becomes EGL_NONE, 1; EGL_NONE ends the list there, so
        // the trailing 1 is never read.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is asked for; a count of 0 means that nothing matched the attributes.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            Log.e(TAG, "eglChooseConfig failed");
            return;
        }
        config = configs[0];
        // Client version 2 matches the ES2 renderable bit in the config; a shared context lets
        // textures made there be used here.
        context = EGL14.eglCreateContext(display, config, sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Keeping EGL_NO_CONTEXT on failure makes release skip eglDestroyContext.
        if (context == null) {
            context = EGL14.EGL_NO_CONTEXT;
            Log.e(TAG, "eglCreateContext failed");
        }
    }

    public EGLContext getContext() {
        return context;
    }

    /** A window surface on a Surface or SurfaceTexture. */
    public EGLSurface createWindowSurface(Object surface) {
        // A null config means the constructor stopped early.
        if (config == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        EGLSurface s = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        // A null from EGL is mapped to EGL_NO_SURFACE, so callers compare with one value only.
        return s == null ? EGL14.EGL_NO_SURFACE : s;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        if (config == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        EGLSurface s = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        return s == null ? EGL14.EGL_NO_SURFACE : s;
    }

    public void makeCurrent(EGLSurface surface) {
        // The same surface serves as both the draw and the read surface.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
            Log.e(TAG, "eglMakeCurrent failed");
        }
    }

    /**
     * Failure is returned here rather than logged.
     */
    public boolean swapBuffers(EGLSurface surface) {
        return display != EGL14.EGL_NO_DISPLAY && EGL14.eglSwapBuffers(display, surface);
    }

    public void releaseSurface(EGLSurface surface) {
        // EGL_NO_SURFACE from a failed create is skipped, as is any surface once the core is
        // released.
        if (display != EGL14.EGL_NO_DISPLAY && surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
        }
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets eglDestroyContext free the context at once rather than defer it
            // while it is current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // After this, surface creation returns EGL_NO_SURFACE, makeCurrent only logs, and a second
        // release does nothing.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
