package graphics.filter.art.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.GpuFilter;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;

/**
 * One pass of an art effect: a fragment shader over the full quad with up to three inputs
 * (inputImageTexture, inputImageTexture2, inputImageTexture3). An input comes from the graph, or
 * from a bitmap set with setInputBitmap, which is uploaded on first use. The pass draws into its
 * own framebuffer at the config's output size. The program is built lazily on the GL thread; a
 * failed compile only logs (GlUtils), and the pass then draws nothing.
 */
public class Filter {
    /** Shared head of the fragment shaders: inputs, texel size, intensity and helpers. */
    protected static final String HEAD = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float intensity;\n"
            + "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "float lumaAt(sampler2D s, vec2 o) { return luma(texture2D(s, textureCoordinate + o).rgb); }\n"
            + "float sobel(sampler2D s, vec2 d) {\n"
            + "    float tl = lumaAt(s, vec2(-d.x, d.y)), t = lumaAt(s, vec2(0.0, d.y)), tr = lumaAt(s, d);\n"
            + "    float l = lumaAt(s, vec2(-d.x, 0.0)), r = lumaAt(s, vec2(d.x, 0.0));\n"
            + "    float bl = lumaAt(s, -d), b = lumaAt(s, vec2(0.0, -d.y)), br = lumaAt(s, vec2(d.x, -d.y));\n"
            + "    return length(vec2(tr + 2.0 * r + br - tl - 2.0 * l - bl, tl + 2.0 * t + tr - bl - 2.0 * b - br));\n"
            + "}\n"
            + "vec3 blur5(sampler2D s, vec2 d) {\n"
            + "    vec3 sum = vec3(0.0);\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            float w = (3.0 - abs(float(i))) * (3.0 - abs(float(j)));\n"
            + "            sum += w * texture2D(s, textureCoordinate + vec2(float(i), float(j)) * d).rgb;\n"
            + "        }\n"
            + "    }\n"
            + "    return sum / 81.0;\n"
            + "}\n"
            + "vec3 overlay(vec3 a, vec3 b) { return mix(2.0 * a * b, 1.0 - 2.0 * (1.0 - a) * (1.0 - b), step(0.5, a)); }\n";
    private static final String PASS = "void main() { gl_FragColor = texture2D(inputImageTexture, textureCoordinate); }";
    private static final String[] SAMPLERS = {"inputImageTexture", "inputImageTexture2", "inputImageTexture3"};

    protected Context context;
    protected RenderConfig config;
    private final String fragmentShader;
    private final Map<String, float[]> uniforms = new LinkedHashMap<>();
    private final Bitmap[] bitmaps = new Bitmap[SAMPLERS.length];
    private final int[] bitmapTextures = {-1, -1, -1};
    private final FrameBuffer frameBuffer = new FrameBuffer();
    private int program;

    public Filter(Context context, RenderConfig config) {
        this(context, config, PASS);
    }

    /** body: the fragment shader after HEAD (its own uniforms and main). */
    protected Filter(Context context, RenderConfig config, String body) {
        this.context = context;
        this.config = config;
        this.fragmentShader = HEAD + body;
        set("intensity", 1.0f);
    }

    /** A bitmap for an input slot, in place of a graph input. */
    public void setInputBitmap(int slot, Bitmap bitmap) {
        bitmaps[slot] = bitmap;
        bitmapTextures[slot] = OpenGlUtils.deleteTexture(bitmapTextures[slot]);
    }

    public void setIntensity(float intensity) {
        set("intensity", intensity);
    }

    public float getIntensity() {
        return uniforms.get("intensity")[0];
    }

    /** Sets a float, vec2, vec3 or vec4 uniform, sent on every draw. */
    protected void set(String name, float... values) {
        uniforms.put(name, values);
    }

    public RenderConfig getConfig() {
        return config;
    }

    public void setConfig(RenderConfig config) {
        this.config = config;
    }

    protected int outputWidth() {
        return config == null ? 0 : config.outputWidth > 0 ? config.outputWidth : config.width;
    }

    protected int outputHeight() {
        return config == null ? 0 : config.outputHeight > 0 ? config.outputHeight : config.height;
    }

    /** Runs the pass on the input textures (-1 = none); returns its output texture, or input 0 without a size. */
    public int render(int[] inputs) {
        return renderInto(frameBuffer, inputs);
    }

    protected int renderInto(FrameBuffer target, int[] inputs) {
        int width = outputWidth(), height = outputHeight();
        if (width <= 0 || height <= 0) {
            return inputs[0];
        }
        target.bind(width, height);
        GLES20.glViewport(0, 0, width, height);
        draw(inputs, GlUtils.FLIPPED_TEX_COORD_BUFFER);
        target.unbind();
        return target.getTexture();
    }

    /** Draws the pass into the bound framebuffer with the given texture coordinates. */
    public void draw(int[] inputs, FloatBuffer texCoords) {
        if (program == 0) {
            program = GlUtils.createProgram(GpuFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
        }
        int[] textures = new int[SAMPLERS.length];
        for (int i = 0; i < textures.length; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                if (bitmapTextures[i] == -1) {
                    bitmapTextures[i] = GlUtils.createTexture(bitmaps[i]);
                }
                textures[i] = bitmapTextures[i];
            } else {
                textures[i] = i < inputs.length && inputs[i] > 0 ? inputs[i] : 0;
            }
        }
        GLES20.glUseProgram(program);
        int width = outputWidth(), height = outputHeight();
        if (width > 0 && height > 0) {
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texelSize"), 1.0f / width, 1.0f / height);
        }
        for (Map.Entry<String, float[]> e : uniforms.entrySet()) {
            int location = GLES20.glGetUniformLocation(program, e.getKey());
            float[] v = e.getValue();
            switch (v.length) {
                case 1: GLES20.glUniform1f(location, v[0]); break;
                case 2: GLES20.glUniform2fv(location, 1, v, 0); break;
                case 3: GLES20.glUniform3fv(location, 1, v, 0); break;
                default: GLES20.glUniform4fv(location, 1, v, 0); break;
            }
        }
        GlUtils.drawQuad(program, textures, GlUtils.VERTEX_BUFFER, texCoords);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        for (int i = 0; i < bitmapTextures.length; i++) {
            bitmapTextures[i] = OpenGlUtils.deleteTexture(bitmapTextures[i]);
        }
        frameBuffer.release();
    }
}
