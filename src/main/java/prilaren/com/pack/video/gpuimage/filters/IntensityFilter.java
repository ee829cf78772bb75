/*
 * Looks up the uniform location in onInit and writes the value in onInitialized. setIntensity
 * keeps the value, so one set before init is applied once the program exists.
 */
package prilaren.com.pack.video.gpuimage.filters;

import android.opengl.GLES20;

import prilaren.com.pack.video.gpuimage.GpuFilter;

/**
 * Scales the colour by the intensity (1 keeps it, 0 gives black), keeping alpha.
 */
public class IntensityFilter extends GpuFilter {
    private static final String FRAGMENT = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(c.rgb * intensity, c.a);\n"
            + "}";
    private int intensityLocation;
    /**
     * The default of 1 passes the colour through unchanged.
     */
    private float intensity = 1f;

    public IntensityFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-sends the stored value now that the location is known.
        setIntensity(intensity);
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
        // For example, 0.5 turns (0.8, 0.4, 0.2) into (0.4, 0.2, 0.1).
        setFloat(intensityLocation, intensity);
    }
}
