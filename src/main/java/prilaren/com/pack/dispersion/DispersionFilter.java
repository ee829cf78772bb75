/*
 * Forms the base GPU pass of a dispersion effect. The constructor builds a quad with each vertex
 * interleaved as position then texture coordinate, uploads it to a vertex buffer object, compiles
 * the shaders and caches their locations. draw clears when enabled, binds one texture, points the
 * attributes into the buffer, sets resolution, shape type, anchor and point size factor, then runs
 * the drawPrimitives and cleanupDraw hooks. Subclasses override those hooks, enableAttributes and
 * setParams to draw other geometry. setParams must be called before any draw, because params[4]
 * and params[5] are read as the anchor.
 */
package prilaren.com.pack.dispersion;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.cerdillac.phototoom.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class DispersionFilter {
    /**
     * The shader sources are kept so subclasses can compile the program again.
     */
    protected String fragmentShader;
    protected String vertexShader;
    protected int channelResolutionLocation;
    protected int shapeTypeLocation;
    protected int anchorLocation;
    protected int strengthLocation;
    protected int sizeLocation;
    protected int alphaLocation;


    protected int shapeType;
    protected float[] params;
    protected int program;
    protected int positionLocation;
    /**
     * Four floats per vertex give a 16-byte stride.
     */
    protected final int floatsPerVertex;
    protected int vertexCount;
    protected float[] positionVertices;
    protected int texCoordLocation;
    protected float[] texCoordVertices;
    protected final int positionComponents;
    protected final int texCoordComponents;
    protected FloatBuffer vertexBuffer;
    /**
     * Subclasses may redirect vertexBufferId to another buffer; quadBufferId always names the quad
     * created here, which release deletes.
     */
    protected int vertexBufferId;
    private final int quadBufferId;
    protected int vertexStride;
    protected int pointSizeFactorLocation;
    protected float pointSizeFactor;
    protected int inputImageTextureLocation;
    protected int inputImageTexture2Location;
    protected int inputImageTexture3Location;
    protected int inputImageTexture4Location;

    public DispersionFilter(){
        this(GlUtils.readRawShader(R.raw.dispersion_base_vs), GlUtils.readRawShader(R.raw.dispersion_base_fs));
    }

    public DispersionFilter(String vs, String fs){
        floatsPerVertex = 4;
        positionComponents = 2;
        texCoordComponents = 2;
        vertexCount = 4;
        pointSizeFactor = 1.0f;
        // The corner order bottom-left, bottom-right, top-left, top-right is what a triangle strip
        // needs to form two triangles.
        positionVertices = new float[]{
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f,
        };
        // Texture corners follow the same order, so texture coordinate (0,0) sits on the first
        // position vertex.
        texCoordVertices = new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };

        vertexShader = vs;
        fragmentShader = fs;
        program = GlUtils.createProgram(vs, fs);
        vertexBuffer = createVertexBuffer(positionVertices, texCoordVertices, vertexCount);
        // Both ids start out naming the same uploaded buffer.
        vertexBufferId = quadBufferId = uploadVertexBuffer(vertexBuffer);
        // 4 floats times 4 bytes gives 16 bytes per vertex.
        vertexStride = floatsPerVertex * 4;

        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
        channelResolutionLocation = GLES20.glGetUniformLocation(program, "uChannelResolution");
        shapeTypeLocation = GLES20.glGetUniformLocation(program, "uShapeType");
        anchorLocation = GLES20.glGetUniformLocation(program, "uAnchor");
        strengthLocation = GLES20.glGetUniformLocation(program, "uStrength");
        sizeLocation = GLES20.glGetUniformLocation(program, "uSize");
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha");
        pointSizeFactorLocation = GLES20.glGetUniformLocation(program, "uPointSizeFactor");

        inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputImageTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        inputImageTexture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");
        inputImageTexture4Location = GLES20.glGetUniformLocation(program, "inputImageTexture4");
    }

    /**
     * Interleaves two floats from each array per vertex. For count 4 the result is
     * x0,y0,u0,v0,x1,y1,u1,v1 and so on, 16 floats or 64 bytes. Each array must hold at least 2
     * times count floats.
     */
    private FloatBuffer createVertexBuffer(float[] pos, float[] tex, int count){
        FloatBuffer source = ByteBuffer.allocateDirect((pos.length + tex.length) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int p = 0;
        int t = 0;
        for (int i = 0; i < count; i++) {
            source.put(pos, p, 2);
            p += 2;
            source.put(tex, t, 2);
            t += 2;
        }
        // The buffer is rewound so that the upload reads from the first float.
        source.position(0);
        return source;
    }

    protected int uploadVertexBuffer(FloatBuffer buffer){
        final int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);

        // The size is in bytes: a 16-float capacity gives 64. After the upload the client buffer's
        // limit is set to 0, so later reads of vertexBuffer find nothing remaining.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_STATIC_DRAW);
        // Unbinding keeps later client-side attribute pointers, such as the FloatBuffers other
        // filters pass, from being read as offsets into this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        buffer.limit(0);

        return buffers[0];
    }

    public void draw(int textureId, int width, int height) {
        clearIfNeeded();

        //开启blend
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE with GL_ZERO makes the source replace the destination, so the result equals
        // drawing without blending.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        // select the shader program to use
        GLES30.glUseProgram(program);

        GLES20.glUniform2f(channelResolutionLocation, width, height);

        // bind the texture
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(inputImageTextureLocation, 0);

        // An attribute pointer records the buffer bound when it is set, so unbinding right
        // afterwards does not detach it.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId);
        enableAttributes();
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES20.glUniform1i(shapeTypeLocation, shapeType);
        // params must be set and hold at least six floats; a null array throws here.
        GLES20.glUniform2f(anchorLocation, params[4], params[5]);

        GLES20.glUniform1f(pointSizeFactorLocation, pointSizeFactor);

        drawPrimitives();
        cleanupDraw();
    }

    protected void cleanupDraw(){
        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(texCoordLocation);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
    }

    protected void drawPrimitives() {
        // The quad's four vertices form two triangles in a strip.
        GLES20.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, vertexCount);
    }


    protected void clearIfNeeded(){
        // Clears both the color and depth buffers of the current framebuffer; this happens unless
        // setClearBeforeDraw(false) was called.
        if (clearBeforeDraw) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
    }

    public void release() {
        // -1 marks an already released filter.
        if (program == -1) {
            return;
        }

        GLES20.glDeleteProgram(program);
        // Subclasses point vertexBufferId at the shared ParticleData buffer; only the own quad is deleted.
        GLES20.glDeleteBuffers(1, new int[]{quadBufferId}, 0);
        program = -1;
    }

    /**
     * This defaults to true, so every draw clears unless told otherwise.
     */
    private boolean clearBeforeDraw = true;

    public void setClearBeforeDraw(boolean clearBeforeDraw) {
        this.clearBeforeDraw = clearBeforeDraw;
    }

    public void setParams(float[] params) {
        // The caller's array is stored as it is, so any change to it shows up at the next draw.
        this.params = params;
    }

    public void setPointSizeFactor(float pointSizeFactor) {
        this.pointSizeFactor = pointSizeFactor;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    protected void enableAttributes(){
        // bind the buffers
        GLES30.glEnableVertexAttribArray(positionLocation);
        // Offsets are byte offsets into the bound buffer: position at 0, texture coordinate at 2
        // times 4 = 8, each step 16 bytes.
        GLES30.glVertexAttribPointer(positionLocation, 2, GLES30.GL_FLOAT, false, vertexStride, 0);

        GLES30.glEnableVertexAttribArray(texCoordLocation);
        GLES30.glVertexAttribPointer(texCoordLocation, 2, GLES30.GL_FLOAT, false, vertexStride,
                positionComponents*4);
    }
}
