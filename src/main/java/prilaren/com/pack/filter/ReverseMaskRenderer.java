/*
 * Draws a mask texture with every channel inverted into whatever framebuffer is bound, using the
 * stock pass-through vertex shader and one program kept until release.
 */
package prilaren.com.pack.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.GpuFilter;

/**
 * The mask "reverse" pass: draws a mask texture inverted (1 - value on every channel) into the
 * bound framebuffer.
 */
public class ReverseMaskRenderer {
    /**
     * Alpha is inverted as well: opaque white (1,1,1,1) comes out fully transparent and
     * transparent black comes out opaque white.
     */
    private static final String FRAGMENT = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = vec4(1.0) - texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";
    private int program = GlUtils.createProgram(GpuFilter.NO_FILTER_VERTEX_SHADER, FRAGMENT);

    public void draw(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        GlUtils.drawQuad(program, new int[]{texture}, vertexBuffer, texCoordBuffer);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }
}
