package prilaren.com.pack.video.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.prilaren.utils.EncryptShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shared GL constants and helpers: the full-screen quad, its texture coordinates, identity and
 * flip matrices, shader loading, program linking, texture creation and pixel read-back.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";

    public static final float[] IDENTITY_MATRIX = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /** Texture matrix for drawing into a framebuffer: texture coordinates as they are. */
    public static final float[] OFFSCREEN_TEXTURE_COORDS = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /** Texture matrix t' = 1 - t, for drawing a framebuffer texture onto the screen. */
    public static final float[] SCREEN_TEXTURE_COORDS = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    /** Triangle strip over the whole viewport: bottom-left, bottom-right, top-left, top-right. */
    public static final FloatBuffer VERTEX_BUFFER = createFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /** Bitmap row 0 (t = 0) at the top of the quad, so an uploaded bitmap shows upright. */
    public static final FloatBuffer TEXTURE_BUFFER = createFloatBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
    /** Bitmap row 0 at the bottom, so a framebuffer read back with glReadPixels comes out upright. */
    public static final FloatBuffer FLIPPED_TEX_COORD_BUFFER = createFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Shader text of a raw resource, read through EncryptShaderUtil; "" when it cannot be read. */
    public static String readRawShader(int rawId) {
        try {
            return EncryptShaderUtil.instance.getShaderStringFromRaw(rawId);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read raw shader " + rawId, e);
            return "";
        }
    }

    /** Compiles one shader; 0 (and a log line) on failure. */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source == null ? "" : source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links a program; 0 (and a log line) on failure. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vs == 0 || fs == 0) {
            if (vs != 0) GLES20.glDeleteShader(vs);
            if (fs != 0) GLES20.glDeleteShader(fs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] == 0) {
            Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static final String[] SAMPLERS = {"inputImageTexture", "inputImageTexture2", "inputImageTexture3"};
    private static final String[] COORDS = {"inputTextureCoordinate", "inputTextureCoordinate2", "inputTextureCoordinate3"};

    /**
     * Draws the quad with the program (already in use, uniforms set) into the bound framebuffer:
     * texture i goes to unit i and sampler inputImageTexture(i+1), the vertices to "position" and
     * the i-th coordinate buffer to inputTextureCoordinate(i+1).
     */
    public static void drawQuad(int program, int[] textures, FloatBuffer vertexBuffer, FloatBuffer... texCoordBuffers) {
        GLES20.glUseProgram(program);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
        int position = GLES20.glGetAttribLocation(program, "position");
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        int[] coords = new int[texCoordBuffers.length];
        for (int i = 0; i < texCoordBuffers.length; i++) {
            coords[i] = GLES20.glGetAttribLocation(program, COORDS[i]);
            texCoordBuffers[i].position(0);
            GLES20.glVertexAttribPointer(coords[i], 2, GLES20.GL_FLOAT, false, 0, texCoordBuffers[i]);
            GLES20.glEnableVertexAttribArray(coords[i]);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        for (int coord : coords) {
            GLES20.glDisableVertexAttribArray(coord);
        }
        for (int i = textures.length - 1; i >= 0; i--) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** An external (OES) texture for a SurfaceTexture. */
    public static int createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        setParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return tex[0];
    }

    /** A 2D texture holding the bitmap. */
    public static int createTexture(Bitmap bitmap) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        setParams(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return tex[0];
    }

    static void setParams(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Reads width x height pixels of the bound framebuffer into a bitmap. GL returns rows bottom-up;
     * flip turns them top-down. Null when the bitmap cannot be allocated.
     */
    public static Bitmap readPixels(int width, int height, boolean flip) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap;
        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.position(0);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "readPixels: out of memory", e);
            return null;
        }
        if (!flip) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postScale(1, -1);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
        if (flipped != bitmap) {
            bitmap.recycle();
        }
        return flipped;
    }
}
