/*
 * Draws one quad from two textures with a brush program that has six extra uniforms: offset,
 * points, radius, ratio, opacity and hardness. The constructor compiles the program and looks up
 * every location. Each setter stores its value, binds the program and uploads the uniform at once,
 * so setters can run between draws. Uniform values persist in the program object, so a draw uses
 * whatever the setters last uploaded; a uniform that was never set keeps the zero GL gives it at
 * link time. draw ends with glUseProgram(0), while setters leave the program bound.
 */
package prilaren.com.pack.feature.tool;

import android.opengl.GLES20;
import android.util.Log;

import com.cerdillac.phototoom.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;

public class CloneStampBrushFilter
{
    private String fragmentShader = GlUtils.readRawShader(R.raw.clonestamp_fs);
    private int program = -1;

    private int positionLoc;
    private int texCoordLoc;
    private int texCoord2Loc;

    private int inputImageTextureLoc;
    private int inputImageTexture2Loc;

    private int texMatrixLoc;
    private int vertexMatrixLoc;

    private int offsetLoc;
    private int pointsLoc;
    private  int radiusLoc;
    private int ratioLoc;
    private int opacityLoc;
    private int hardnessLoc;

    /**
     * Divisor applied to radius before upload. It starts at 1, so radius passes through unchanged
     * until setRadiusScale is called.
     */
    private float radiusScale = 1f;

    /**
     * Unscaled radius from the last setRadius call, read back by setRadiusScale to re-upload; it
     * starts at 0.
     */
    private float radius;
    private float hardness;
    private float ratio;
    private float opacity;
    private float points[];
    private float offset[];

    public CloneStampBrushFilter()
    {
        program = GlUtils.createProgram(GlUtils.readRawShader(R.raw.two_input_vs),
                fragmentShader);
        positionLoc = GLES20.glGetAttribLocation(program, "position");
        texCoordLoc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        texCoord2Loc = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2");

        inputImageTextureLoc = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputImageTexture2Loc = GLES20.glGetUniformLocation(program, "inputImageTexture2");

        texMatrixLoc = GLES20.glGetUniformLocation(program, "texMatrix");
        vertexMatrixLoc = GLES20.glGetUniformLocation(program, "vertexMatrix");

        offsetLoc = GLES20.glGetUniformLocation(program, "offset");
        pointsLoc = GLES20.glGetUniformLocation(program, "points");
        radiusLoc = GLES20.glGetUniformLocation(program, "radius");
        ratioLoc = GLES20.glGetUniformLocation(program, "ratio");
        opacityLoc = GLES20.glGetUniformLocation(program, "opacity");
        hardnessLoc = GLES20.glGetUniformLocation(program, "hardness");

        Log.e("JYICloneStampFilter", program + "/" + texCoordLoc + "/" + texCoord2Loc + "/" + inputImageTextureLoc + "/" + inputImageTexture2Loc +
                "/" + offsetLoc + "/" + pointsLoc + "/" + radiusLoc + "/" + ratioLoc + "/" + opacityLoc + "/" + hardnessLoc);
    }

    /**
     * There is no overload without buffers; pass null for any buffer to use the GlUtils default.
     * Both matrices are identity, so positions and coordinates reach the shader as given.
     */
    public void draw(int textureId, int textureId2, FloatBuffer VERTEX_BUFFER, FloatBuffer TEX_BUFFER, FloatBuffer TEX_BUFFER2) {
        VERTEX_BUFFER = (VERTEX_BUFFER == null) ? GlUtils.VERTEX_BUFFER : VERTEX_BUFFER;
        TEX_BUFFER = (TEX_BUFFER == null) ? GlUtils.TEXTURE_BUFFER : TEX_BUFFER;
        TEX_BUFFER2 = (TEX_BUFFER2 == null) ? GlUtils.TEXTURE_BUFFER : TEX_BUFFER2;
        GLES20.glUseProgram(program);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputImageTextureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId2);
        GLES20.glUniform1i(inputImageTexture2Loc, 1);

        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, GlUtils.IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(vertexMatrixLoc, 1, false, GlUtils.IDENTITY_MATRIX, 0);

        VERTEX_BUFFER.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false,
                2 * 4, VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(positionLoc);

        TEX_BUFFER.position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false,
                2 * 4, TEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        TEX_BUFFER2.position(0);
        GLES20.glVertexAttribPointer(texCoord2Loc, 2, GLES20.GL_FLOAT, false,
                2 * 4, TEX_BUFFER2);
        GLES20.glEnableVertexAttribArray(texCoord2Loc);

        // Reads two floats per vertex and draws one quad from the first four vertices of each
        // buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glDisableVertexAttribArray(texCoord2Loc);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glUseProgram(0);
    }

    public void release()
    {
        if(program == -1)
            return;

        GLES20.glDeleteProgram(program);
        program = -1;
    }

    public void setHardness(float hardness)
    {
        this.hardness = hardness;
        // glUniform writes to the program in use, so the program is bound first and stays bound
        // afterwards.
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(hardnessLoc, hardness);
    }

    public void setOffset(float[] offset)
    {
        // Null becomes a zero offset. Otherwise the caller's own array is stored, not a copy, and
        // only its first two floats are uploaded.
        offset = offset == null ? new float[]{0, 0} : offset;
        this.offset = offset;
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(offsetLoc, 1, offset, 0);
    }

    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(opacityLoc, opacity);
    }

    // Four floats; null falls back to -10 for each
    public void setPoints(float pts[])
    {
        pts = pts == null ? new float[]{-10, -10, -10, -10} : pts;
        this.points = pts;
        GLES20.glUseProgram(program);
        // A count of 1 for a vec4 reads the first four floats from index 0.
        GLES20.glUniform4fv(pointsLoc, 1, pts, 0);
    }

    public void setRadius(float radius)
    {
        this.radius = radius;

        GLES20.glUseProgram(program);

        // Example: radius 40 with radiusScale 2 uploads 20, and with the default scale of 1 it
        // uploads 40. A scale of 0 gives Infinity, or NaN when radius is 0.
        GLES20.glUniform1f(radiusLoc, radius / radiusScale);
        Log.e("JYICloneStampFilter", "setRadius: " + radius + ", " + (radius / radiusScale));
    }

    public void setRadiusScale(float radiusScale)
    {
        // Re-uploading the stored radius makes a new scale take effect at once, not at the next
        // setRadius call.
        this.radiusScale = radiusScale;
        setRadius(radius);
    }

    public void setRatio(float ratio)
    {
        this.ratio = ratio;

        GLES20.glUseProgram(program);
        // Unlike radius, ratio is uploaded as given, with no scaling.
        GLES20.glUniform1f(ratioLoc, ratio);
        Log.e("JYICloneStampFilter", "setRatio: " + ratio);
    }
}
