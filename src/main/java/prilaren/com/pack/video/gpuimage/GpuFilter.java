package prilaren.com.pack.video.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import prilaren.com.pack.point.model.FrameBuffer;

/**
 * One GL program over the full-screen quad (GPUImage style). The plain filter passes its input
 * through. Subclasses hook onInit (look up uniforms), onInitialized, bindTextures (extra inputs),
 * onOutputSizeChanged and onDestroy. Uniform setters are queued with runOnDraw, so they may be
 * called before init and off the GL thread.
 */
public class GpuFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    private int program;
    protected int positionLocation;
    protected int inputImageTextureLocation;
    protected int texCoordLocation;
    /** The output size. */
    protected int width, height;
    private boolean initialized;
    private FrameBuffer frameBuffer;

    public GpuFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GpuFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
        program = GlUtils.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
    }

    public void onInitialized() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public final void destroy() {
        initialized = false;
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        onDestroy();
    }

    public void release() {
        destroy();
    }

    public void onDestroy() {
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        if (width != this.width || height != this.height) {
            onOutputSizeChanged(width, height);
        }
    }

    public int getProgram() {
        return program;
    }

    /** Time in seconds for animated filters; plain filters ignore it. */
    public void setTime(float time) {
    }

    /** Strength of the effect for filters that have one; plain filters ignore it. */
    public void setIntensity(float intensity) {
    }

    /**
     * Draws the texture through this program into the bound framebuffer. Returns the texture drawn,
     * or -1 when the filter is not initialized.
     */
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingOnDrawTasks();
        if (!initialized) {
            return -1;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(inputImageTextureLocation, 0);
        }
        bindTextures();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    /** Called after the main texture is bound and before the draw: extra inputs go here. */
    protected void bindTextures() {
    }

    /** Renders the texture into this filter's own framebuffer at the output size; returns its texture. */
    public int apply(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer();
        }
        frameBuffer.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        onDraw(textureId, cubeBuffer, textureBuffer);
        frameBuffer.bindSavedFramebuffer();
        return frameBuffer.getTextureId();
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public void setFloat(final int location, final float value) {
        runOnDraw(() -> GLES20.glUniform1f(location, value));
    }

    public void setInteger(final int location, final int value) {
        runOnDraw(() -> GLES20.glUniform1i(location, value));
    }

    public void setFloatVec2(final int location, final float[] value) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, value, 0));
    }
}
