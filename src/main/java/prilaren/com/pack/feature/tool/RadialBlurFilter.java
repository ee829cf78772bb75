/*
 * Wraps an OpenGL ES 2.0 program that draws a texture through a radial blur fragment shader read
 * from a raw resource. The inline vertex shader multiplies positions and texture coordinates by
 * matrices. The constructor compiles the program and looks up its locations, so it needs a current
 * GL context. The setters only store center, strength and size in fields, which are uploaded on
 * the next draw. drawWithBuffers binds the texture, sets the uniforms, draws one quad and then
 * resets GL state, and release deletes the program.
 */
package prilaren.com.pack.feature.tool;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class RadialBlurFilter {


    /**
     * Field initializers run before the constructor body, so the fragment source is already loaded
     * when createProgram uses it.
     */
    private String fragmentShaderSource = GlUtils.readRawShader(R.raw.radius_blur_fs);
    private int program = -1;
    private int positionLocation = -1;
    private int textureCoordinateLocation = -1;
    private int inputImageTextureLocation = -1;
    private int textureMatrixLocation = -1;
    private int vertexMatrixLocation = -1;
    private int centerLocation = -1;
    private int radiusLocation = -1;
    private int widthLocation = -1;
    private int heightLocation = -1;


    /**
     * Width and height stay 0 until setScale is called.
     */
    private float width;
    private float height;
    /**
     * The center defaults to (0, 0) until setCenter is called.
     */
    private float centerX;
    private float centerY;


    /**
     * Default strength, sent as an integer uniform through glUniform1i; setStrength replaces it.
     */
    private int radius = 5;


    public RadialBlurFilter() {
        // draw always uploads identity matrices for both matrix uniforms, so the vertex shader
        // passes geometry through unchanged.
        program = GlUtils.createProgram("\nprecision highp float;\nattribute vec4 position;\nattribute vec2 textureCoordinate;\nvarying vec2 vTextureCoordinate;\nuniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nvoid main()\n{\n    gl_Position = vertexMatrix * position;\n    vTextureCoordinate = (textureMatrix * vec4(textureCoordinate, 0.0, 1.0)).xy;\n}",
                fragmentShaderSource);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureCoordinateLocation = GLES20.glGetAttribLocation(program, "textureCoordinate");
        inputImageTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");
        centerLocation = GLES20.glGetUniformLocation(program, "center");
        radiusLocation = GLES20.glGetUniformLocation(program, "radius");
        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
    }

    public void draw(int texture) {
        drawWithBuffers(texture, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
    }

    public void drawWithBuffers(int texture, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // A null buffer falls back to the shared default quad buffers.
        if (cubeBuffer == null) {
            cubeBuffer = GlUtils.VERTEX_BUFFER;
        }
        if (textureBuffer == null) {
            textureBuffer = GlUtils.TEXTURE_BUFFER;
        }

        GLES20.glUseProgram(program);

        // No blend function is set here, so whatever blend function is already current on the
        // context applies.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Sampler value 0 matches texture unit GL_TEXTURE0, activated two lines above.
        GLES20.glUniform1i(inputImageTextureLocation, 0);

        GLES20.glUniform1i(radiusLocation, radius);
        GLES20.glUniform1f(widthLocation, width);
        GLES20.glUniform1f(heightLocation, height);
        GLES20.glUniform2f(centerLocation, centerX, centerY);

        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first;
        // a shared buffer may have been advanced elsewhere. A stride of 2 * 4 means two 4-byte
        // floats per vertex.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        // Four vertices form one quad as a triangle strip, so each buffer needs at least 8 floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Blending is left disabled afterwards, whatever its state was before draw.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // The -1 sentinel makes repeated release calls a no-op.
        if (program == -1) {
            return;
        }
        GLES20.glDeleteProgram(program);
        program = -1;
    }

    public void setCenter(PointF pointF) {
        this.centerX = pointF.x;
        this.centerY = pointF.y;
    }

    public void setStrength(int radius) {
        this.radius = radius;
    }

    public void setScale(float width, float height){
        this.width = width;
        this.height = height;
    }
}
