/*
 * Builds a cartoon look from FeatureBase's output by chaining GPU filter passes through frame
 * buffers taken from a FrameBufferPool. The constructor registers every filter in the inherited
 * filters list, and the getter overrides hand FeatureBase this feature's own edge filter
 * instances. After FeatureBase's passes, generate runs three branches. The first is a median,
 * tone-bilateral, dilate-erode and bilateral chain. The second is a bilateral, quantize3 and
 * median chain on the same input. The third is a dogFilter line chain. customBlendFilter merges
 * the first two, that result is multiplied by the quantized lines, and a brightness pass finishes.
 * Each stage obtains a buffer, renders into it, calls bindSavedFramebuffer on it and then frees
 * the buffers it read.
 */
package app.world.feature;

import app.filter.cartoon.FeatureBase;

import app.filter.cartoon.edge.FlowGaussianFilter;
import app.filter.cartoon.edge.FlowSharpFilter;
import app.filter.cartoon.edge.FlowSharpFilter2;
import app.filter.cartoon.edge.LineSmoothFilter;
import app.filter.cartoon.edge.SNormalFilter;
import app.filter.cartoon.edge.STangentFilter;
import app.filter.cartoon.edge.StructureTensorFilter;
import app.filter.cartoon.edge.TensorSmoothFilter;
import app.filter.cartoon.tone.CustomBlendFilter;
import app.filter.cartoon.tone.DogFilter;
import app.filter.cartoon.tone.MedianFilter;
import app.filter.cartoon.tone.MultiplyFilter;
import app.filter.cartoon.tone.Quantify3Filter;
import app.filter.cartoon.tone.QuantifyFilter;
import app.filter.cartoon.tone.ToneBilateralFilter;
import filters.cartoon.tone.BrightnessFilter;
import filters.cartoon.bilateral.BilateralFilter;

import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.FrameBufferPool;

/**
 * Multi-pass filter chain; generate() returns the texture of the last pass.
 */
public class Cartoon1Feature extends FeatureBase {

    /**
     * Each filter is created once with the feature and reused on every generate call, and generate
     * sets its parameters again before each render.
     */
    private final ToneBilateralFilter toneBilateralFilter = new ToneBilateralFilter();
    private final QuantifyFilter quantifyFilter = new QuantifyFilter();
    private final MedianFilter medianFilter = new MedianFilter();
    private final BilateralFilter bilateralFilter = new BilateralFilter();
    private final MultiplyFilter multiplyFilter = new MultiplyFilter();
    private final DogFilter dogFilter = new DogFilter();
    private final Quantify3Filter quantify3Filter = new Quantify3Filter();
    private final CustomBlendFilter customBlendFilter = new CustomBlendFilter();
    private final BrightnessFilter brightnessFilter = new BrightnessFilter();
    private final FlowGaussianFilter flowGaussianFilter = new FlowGaussianFilter();
    private final FlowSharpFilter2 flowSharpFilter2 = new FlowSharpFilter2();
    private final LineSmoothFilter lineSmoothFilter = new LineSmoothFilter();
    private final FlowSharpFilter flowSharpFilter = new FlowSharpFilter();
    private final StructureTensorFilter structureTensorFilter = new StructureTensorFilter();
    private final TensorSmoothFilter tensorSmoothFilter = new TensorSmoothFilter();
    private final STangentFilter sTangentFilter = new STangentFilter();
    private final SNormalFilter sNormalFilter = new SNormalFilter();

    /**
     * Registers all seventeen filters in the inherited filters list, in an order that differs from
     * the order generate renders them.
     */
    public Cartoon1Feature(){
        filters.add(toneBilateralFilter);

        filters.add(quantifyFilter);
        filters.add(medianFilter);
        filters.add(bilateralFilter);

        filters.add(multiplyFilter);
        filters.add(dogFilter);
        filters.add(quantify3Filter);
        filters.add(customBlendFilter);
        filters.add(brightnessFilter);
        filters.add(flowGaussianFilter);
        filters.add(flowSharpFilter2);
        filters.add(lineSmoothFilter);
        filters.add(flowSharpFilter);
        filters.add(structureTensorFilter);
        filters.add(tensorSmoothFilter);
        filters.add(sTangentFilter);
        filters.add(sNormalFilter);
    }

    /**
     * This override and the ones after it return this feature's own instances through
     * FeatureBase's accessors, so FeatureBase code works on the registered objects.
     */
    @Override
    public FlowSharpFilter2 getFlowSharpFilter2() {
        return flowSharpFilter2;
    }

    @Override
    public FlowSharpFilter getFlowSharpFilter() {
        return flowSharpFilter;
    }

    @Override
    public LineSmoothFilter getLineSmoothFilter() {
        return lineSmoothFilter;
    }

    @Override
    public StructureTensorFilter getStructureTensorFilter() {
        return structureTensorFilter;
    }

    @Override
    public TensorSmoothFilter getTensorSmoothFilter() {
        return tensorSmoothFilter;
    }

    @Override
    public FlowGaussianFilter getFlowGaussianFilter() {
        return flowGaussianFilter;
    }

    @Override
    public SNormalFilter getSNormalFilter() {
        return sNormalFilter;
    }

    @Override
    public STangentFilter getSTangentFilter() {
        return sTangentFilter;
    }

    /**
     * Runs after FeatureBase's own passes, whose result replaces inputTexture. inputTexture is
     * read three times and is never released here. The returned texture
     * belongs to frameBuffer11, which is not marked free.
     */
    @Override
    public int generate(int inputTexture, int inputWidth, int inputHeight, FrameBufferPool pool) {
        // From here on, inputTexture means FeatureBase's result, not the caller's texture. The
        // median pass, the second bilateral pass and dogFilter all read it.
        inputTexture = super.generate(inputTexture, inputWidth, inputHeight, pool);
        // Every stage follows the same order: obtain a buffer sized to the input, render the pass,
        // then bind it with bindSavedFramebuffer. Its output is then read through getTextureId by
        // the next pass.
        FrameBuffer frameBuffer1 = pool.obtain(inputWidth, inputHeight);

        medianFilter.setSize(inputWidth, inputHeight);
        medianFilter.render(inputTexture, -1);
        frameBuffer1.bindSavedFramebuffer();
        FrameBuffer frameBuffer2 = pool.obtain(inputWidth, inputHeight);

        toneBilateralFilter.setSize(inputWidth, inputHeight);
        toneBilateralFilter.setSigmaS(2.0f);
        toneBilateralFilter.setSigmaR(1.32f);
        toneBilateralFilter.render(frameBuffer1.getTextureId(), -1);
        // frameBuffer1 is freed only after toneBilateralFilter has read it, its only reader.
        frameBuffer1.setInUse(false);
        frameBuffer2.bindSavedFramebuffer();

        // One dilate then erode round at size 4. frameBuffer2 is reassigned to erode's output, and
        // both the old frameBuffer2 and the dilated intermediate are freed after being read.
        for (int i = 0; i < 1; i++) {
            FrameBuffer frameBuffer3 = dilate(frameBuffer2.getTextureId(), inputWidth, inputHeight, 4, pool);
            frameBuffer2.setInUse(false);
            frameBuffer2 = erode(frameBuffer3.getTextureId(), inputWidth, inputHeight, 4, pool);
            frameBuffer3.setInUse(false);
        }
        // frameBuffer3 stays in use through the next four passes until customBlendFilter reads it.
        FrameBuffer frameBuffer3 = pool.obtain(inputWidth, inputHeight);

        // The first bilateral run smooths the closed tone image into frameBuffer3 with sigma2
        // 0.16.
        bilateralFilter.setSize(inputWidth, inputHeight);
        bilateralFilter.setSigma2(0.16f);
        bilateralFilter.render(frameBuffer2.getTextureId(), -1);
        frameBuffer2.setInUse(false);
        frameBuffer3.bindSavedFramebuffer();
        FrameBuffer frameBuffer4 = pool.obtain(inputWidth, inputHeight);

        // The same bilateralFilter instance is set up again and rendered on inputTexture, writing
        // frameBuffer4. This starts the second tone branch.
        bilateralFilter.setSize(inputWidth, inputHeight);
        bilateralFilter.setSigma2(0.16f);
        bilateralFilter.render(inputTexture, -1);
        frameBuffer4.bindSavedFramebuffer();
        FrameBuffer frameBuffer5 = pool.obtain(inputWidth, inputHeight);

        // quantify3Filter at level 3.5 reads frameBuffer4, which is freed right after. The median
        // pass then turns the result into frameBuffer6.
        quantify3Filter.setLevel(3.5f);
        quantify3Filter.render(frameBuffer4.getTextureId(), -1);
        frameBuffer4.setInUse(false);

        frameBuffer5.bindSavedFramebuffer();
        FrameBuffer frameBuffer6 = pool.obtain(inputWidth, inputHeight);

        medianFilter.setSize(inputWidth, inputHeight);
        medianFilter.render(frameBuffer5.getTextureId(), -1);
        frameBuffer5.setInUse(false);

        frameBuffer6.bindSavedFramebuffer();
        FrameBuffer frameBuffer7 = pool.obtain(inputWidth, inputHeight);

        // Blends the closed tone branch in frameBuffer3 with the quantized branch in frameBuffer6.
        // Both buffers are freed only after this render has read them.
        customBlendFilter.render(frameBuffer3.getTextureId(), frameBuffer6.getTextureId());
        frameBuffer3.setInUse(false);
        frameBuffer6.setInUse(false);

        frameBuffer7.bindSavedFramebuffer();
        // frameBuffer7 is held until multiplyFilter reads it.
        FrameBuffer frameBuffer8 = pool.obtain(inputWidth, inputHeight);

        // The line branch reads inputTexture directly, with sigmas 1.2 and 2.4 and strength 50, so
        // it does not depend on the tone branches.
        dogFilter.setSize(inputWidth, inputHeight);
        dogFilter.setSigma1(1.2f);
        dogFilter.setSigma2(2.4f);
        dogFilter.setStrength(50.0f);
        dogFilter.render(inputTexture, -1);
        frameBuffer8.bindSavedFramebuffer();

        // Two rounds of smooth then smoothEdges at size 2. In each round frameBuffer8 is freed
        // after smooth reads it and is then reassigned to smoothEdges' output, so after the loop
        // it holds the result of four passes.
        for (int i = 0; i < 2; i++) {
            FrameBuffer frameBuffer9 = smooth(frameBuffer8.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer8.setInUse(false);
            frameBuffer8 = smoothEdges(frameBuffer9.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer9.setInUse(false);
        }
        FrameBuffer frameBuffer9 = pool.obtain(inputWidth, inputHeight);

        // Quantizes the smoothed lines to level 4 into frameBuffer9.
        quantifyFilter.setLevel(4);
        quantifyFilter.render(frameBuffer8.getTextureId(), -1);
        frameBuffer8.setInUse(false);
        frameBuffer9.bindSavedFramebuffer();
        FrameBuffer frameBuffer10 = pool.obtain(inputWidth, inputHeight);

        // Multiplies the blended tones in frameBuffer7 by the quantized lines in frameBuffer9,
        // writing frameBuffer10. Both sources are freed after the read.
        multiplyFilter.render(frameBuffer7.getTextureId(), frameBuffer9.getTextureId());
        frameBuffer9.setInUse(false);
        frameBuffer7.setInUse(false);
        frameBuffer10.bindSavedFramebuffer();
        FrameBuffer frameBuffer11 = pool.obtain(inputWidth, inputHeight);

        // Brightness of 0.1 is applied to the multiplied image, and frameBuffer10 is freed once it
        // has been read.
        brightnessFilter.setBrightness(0.1f);
        brightnessFilter.render(frameBuffer10.getTextureId(), -1);
        frameBuffer10.setInUse(false);

        // frameBuffer11 holds brightnessFilter's output and is left in use, so its texture stays valid
        // after return.
        return frameBuffer11.getTextureId();
    }
}
