/*
 * Two-stage group whose stages run as a horizontal pass, then a vertical pass. Each stage gets
 * texel offset uniforms: the first stage only along x and the second only along y. Subclasses
 * supply the two factors. The offsets are computed again after init and whenever the output size
 * changes.
 */
package prilaren.com.pack.video.gpuimage.filters;

import android.opengl.GLES20;

import prilaren.com.pack.video.gpuimage.GpuFilter;

public class TwoPassBlurGroup extends TwoStageGroup {

    public TwoPassBlurGroup(String vertexShader1, String fragmentShader1,
                            String vertexShader2, String fragmentShader2) {
        super(vertexShader1, fragmentShader1, vertexShader2, fragmentShader2);
    }

    // Supplied by subclasses.
    public float getWidthFactor() {
        // throw null raises a NullPointerException, so a subclass that does not override this
        // fails as soon as the offsets are updated.
        throw null;
    }

    // Supplied by subclasses.
    public float getHeightFactor() {
        // Same as the width factor: a subclass that does not override this throws a
        // NullPointerException when the offsets are updated.
        throw null;
    }

    protected void updateTexelOffsets() {
        // there are only 2 filters, Horizontal and Vertical
        // so there's no need to check the specific name
        float widthFactor = getWidthFactor();
        // Each offset is a factor divided by a size in pixels: factor 1.0 with width 720 gives
        // about 0.00139, one texel, and a width of 0 gives infinity by float division.
        GpuFilter filter0 = filters.get(0);
        // The locations are looked up on every call; a uniform missing from a stage's shader gives
        // -1.
        int currentTexelWidthOffsetLocation = GLES20.glGetUniformLocation(filter0.getProgram(), "texelWidthOffset");
        int currentTexelHeightOffsetLocation = GLES20.glGetUniformLocation(filter0.getProgram(), "texelHeightOffset");
        filter0.setFloat(currentTexelWidthOffsetLocation, widthFactor / width);
        filter0.setFloat(currentTexelHeightOffsetLocation, 0);

        float heightFactor = getHeightFactor();
        GpuFilter filter1 = filters.get(1);
        currentTexelWidthOffsetLocation = GLES20.glGetUniformLocation(filter1.getProgram(), "texelWidthOffset");
        currentTexelHeightOffsetLocation = GLES20.glGetUniformLocation(filter1.getProgram(), "texelHeightOffset");
        filter1.setFloat(currentTexelWidthOffsetLocation, 0);
        filter1.setFloat(currentTexelHeightOffsetLocation, heightFactor / height);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The offsets need the stages' programs, so they are set only after super.onInit.
        updateTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // A new width or height changes the size of one texel, so both stages get new offsets.
        updateTexelOffsets();
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
    }
}
