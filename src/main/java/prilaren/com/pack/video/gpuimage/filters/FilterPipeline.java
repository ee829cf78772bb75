/*
 * Holds one GpuFilter with a combined shader, plus one float per uniform. applyAdjust turns the
 * Adjust sliders into these floats. render initialises the filter on first use, so it must run on
 * the GL thread; it then uploads all thirteen floats and returns the texture from filter.apply.
 * setSize passes the output size to the filter, and release destroys it.
 */
package prilaren.com.pack.video.gpuimage.filters;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import prilaren.com.pack.bean.adjust.Adjust;
import prilaren.com.pack.video.gpuimage.GpuFilter;

/**
 * The layer's Adjust sliders in one pass: exposure, brightness, contrast, saturation, vibrance,
 * hue, temperature, tint, highlights, shadows, fade, vignette and grain. Sliders are 0..100 with
 * the neutral point of Adjust (50, or 0 for the one-way ones).
 */
public class FilterPipeline {
    /**
     * The steps run in a fixed order. Exposure scales by 2^exposure, brightness adds, and contrast
     * pivots around 0.5. Saturation mixes with luma, and vibrance does too but less for bright
     * pixels. Hue rotates the colour about the grey axis, and temperature and tint shift channels.
     * Highlights and shadows lift by luma, fade pulls toward mid-grey, vignette darkens away from
     * the centre and grain adds noise. Finally the result is clamped to 0..1 and alpha is kept.
     */
    private static final String FRAGMENT = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float exposure, brightness, contrast, saturation, vibrance, hue, temperature, tint;\n"
            + "uniform float highlights, shadows, fade, vignette, grain;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 rgb = c.rgb * pow(2.0, exposure) + brightness;\n"
            + "    rgb = (rgb - 0.5) * (1.0 + contrast) + 0.5;\n"
            + "    float l = dot(rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    rgb = mix(vec3(l), rgb, 1.0 + saturation);\n"
            + "    float mx = max(rgb.r, max(rgb.g, rgb.b));\n"
            + "    rgb = mix(vec3(l), rgb, 1.0 + vibrance * (1.0 - mx));\n"
            + "    vec3 k = vec3(0.57735);\n"
            + "    rgb = rgb * cos(hue) + cross(k, rgb) * sin(hue) + k * dot(k, rgb) * (1.0 - cos(hue));\n"
            + "    rgb += vec3(temperature, tint, -temperature) * 0.1;\n"
            + "    l = dot(rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    rgb += highlights * smoothstep(0.5, 1.0, l) * 0.3 + shadows * (1.0 - smoothstep(0.0, 0.5, l)) * 0.3;\n"
            + "    rgb = mix(rgb, vec3(0.5) + rgb * 0.5, fade * 0.5);\n"
            + "    rgb *= 1.0 - vignette * smoothstep(0.3, 0.8, distance(textureCoordinate, vec2(0.5)));\n"
            + "    rgb += grain * (fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453) - 0.5) * 0.3;\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n"
            + "}";
    /**
     * This order must match the indices in applyAdjust, because render pairs each name with
     * values[i] by position.
     */
    private static final String[] NAMES = {"exposure", "brightness", "contrast", "saturation", "vibrance", "hue",
            "temperature", "tint", "highlights", "shadows", "fade", "vignette", "grain"};

    private final GpuFilter filter = new GpuFilter(GpuFilter.NO_FILTER_VERTEX_SHADER, FRAGMENT);
    /**
     * All zeros until applyAdjust runs. That leaves the image unchanged apart from the clamp.
     */
    private final float[] values = new float[NAMES.length];

    public void setSize(int width, int height) {
        filter.setSize(width, height);
    }

    /** Maps the sliders onto the uniforms: two-way ones to -1..1 around 50, one-way ones to 0..1. */
    public void applyAdjust(Adjust adjust) {
        // For example, exposure 100 gives 1, which doubles the colour, and 0 gives -1, which
        // halves it.
        values[0] = (adjust.exposureProgress - 50) / 50f;
        // Brightness 0..100 maps to an added -0.25..0.25.
        values[1] = (adjust.brightnessProgress - 50) / 200f;
        // Contrast 0..100 maps to -0.5..0.5, so the contrast factor runs from 0.5 to 1.5.
        values[2] = (adjust.contrastProgress - 50) / 100f;
        values[3] = (adjust.saturationProgress - 50) / 50f;
        values[4] = (adjust.vibranceProgress - 50) / 50f;
        // Hue 0..100 maps to -π..π radians, which is a full turn across the slider.
        values[5] = (adjust.hueProgress - 50) / 50f * (float) Math.PI;
        values[6] = (adjust.tempProgress - 50) / 50f;
        values[7] = (adjust.tintProgress - 50) / 50f;
        values[8] = (adjust.highlightsProgress - 50) / 50f;
        values[9] = (adjust.shadowsProgress - 50) / 50f;
        // Fade 100 gives 1. The shader then mixes halfway toward 0.5 + rgb * 0.5.
        values[10] = adjust.fadeProgress / 100f;
        values[11] = adjust.vignetteProgress / 100f;
        values[12] = adjust.grainProgress / 100f;
    }

    /** Renders the texture with the current adjust into the filter's framebuffer; returns its texture. */
    public int render(int texture, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!filter.isInitialized()) {
            filter.init();
        }
        for (int i = 0; i < NAMES.length; i++) {
            // Each uniform location is looked up again on every render.
            filter.setFloat(GLES20.glGetUniformLocation(filter.getProgram(), NAMES[i]), values[i]);
        }
        return filter.apply(texture, cubeBuffer, textureBuffer);
    }

    public void release() {
        filter.destroy();
    }
}
