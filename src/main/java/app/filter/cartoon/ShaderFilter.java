package app.filter.cartoon;

import android.opengl.GLES20;
import android.util.Log;

import com.prilaren.utils.EncryptShaderUtil;

import prilaren.com.pack.video.gpuimage.GlUtils;

/**
 * One pass of the cartoon features: a program over the full quad that reads inputImageTexture
 * (unit 0) and optionally a second texture, drawn into the framebuffer the caller has bound.
 * The path constructor takes a fragment shader asset under artstyle/cartoon2/ and pairs it with
 * base_vs.glsl there; subclasses without an asset set vertexShader/fragmentShader themselves.
 * Shaders are compiled lazily in init(); a failed compile only logs.
 */
public class ShaderFilter {
    private static final String TAG = "ShaderFilter";
    /** Vertex shader for passes written in code: position plus texture coordinate into st. */
    public static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying highp vec2 st;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    st = inputTextureCoordinate;\n"
            + "}";

    protected String vertexShader;
    protected String fragmentShader;
    protected int program;
    private int positionLocation;
    private int texCoordLocation;
    private int inputTextureLocation;
    private int texture2Location;

    public ShaderFilter() {
    }

    public ShaderFilter(String fragmentAssetPath) {
        vertexShader = EncryptShaderUtil.instance.getShaderStringFromAsset("artstyle/cartoon2/base_vs.glsl");
        fragmentShader = EncryptShaderUtil.instance.getShaderStringFromAsset(fragmentAssetPath);
    }

    public void init() {
        if (program != 0) {
            return;
        }
        program = GlUtils.createProgram(vertexShader, fragmentShader);
        if (program == 0) {
            Log.e(TAG, "init: no program for " + getClass().getSimpleName());
        }
        GLES20.glUseProgram(program);
        initLocations();
    }

    public void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texture2Location = GLES20.glGetUniformLocation(program, "inputTexture2");
    }

    /** Called on every render, with the program in use: subclasses send their uniforms here. */
    public void setUniforms() {
    }

    /** Binds the second input on unit 1 as inputTexture2; -1 means there is none. */
    public void bindInputTexture(int texture2) {
        if (texture2 == -1) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
        GLES20.glUniform1i(texture2Location, 1);
    }

    /** Draws texture (and texture2 unless -1) through the pass, rows kept as they are. */
    public void render(int texture, int texture2) {
        init();
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(inputTextureLocation, 0);
        setUniforms();
        bindInputTexture(texture2);
        GlUtils.VERTEX_BUFFER.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GlUtils.FLIPPED_TEX_COORD_BUFFER.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, GlUtils.FLIPPED_TEX_COORD_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void setUniform(String name, float value) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
    }

    public void setUniform(String name, int value) {
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), value);
    }

    public void setUniform2(String name, int x, int y) {
        GLES20.glUniform2i(GLES20.glGetUniformLocation(program, name), x, y);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
