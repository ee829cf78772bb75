/*
 * Produces a halftoned cartoon image from FeatureBase's output by combining a tone branch and a
 * line branch, each built from pooled frame buffers. The tone branch runs rgbDogFilter, then
 * bilateral, smoothEdges, gamma, quantize at level 3, an addLaplacian and smoothEdges round, and a
 * median pass. The line branch runs dogFilter and two smooth-and-smoothEdges rounds. The branches
 * are multiplied and then passed through colorHalfToneFilter. The constructor registers sixteen
 * filters in the inherited filters list, and the getter overrides expose this feature's edge
 * filter instances to FeatureBase.
 */
package app.world.feature;

import app.filter.cartoon.FeatureBase;

import app.filter.cartoon.edge.FlowGaussianFilter;
import app.filter.cartoon.edge.FlowSharpFilter;
import app.filter.cartoon.edge.NormalBilateralFilter;
import app.filter.cartoon.edge.SNormalFilter;
import app.filter.cartoon.edge.STangentFilter;
import app.filter.cartoon.edge.StructureTensorFilter;
import app.filter.cartoon.edge.TangentBilateralFilter;
import app.filter.cartoon.edge.TensorSmoothFilter;
import app.filter.cartoon.tone.ColorHalfToneFilter;
import app.filter.cartoon.tone.DogFilter;
import app.filter.cartoon.tone.MedianFilter;
import app.filter.cartoon.tone.MultiplyFilter;
import app.filter.cartoon.tone.QuantifyFilter;
import app.filter.cartoon.tone.RgbDogFilter;
import filters.cartoon.tone.GammaFilter;
import filters.cartoon.bilateral.BilateralFilter;

import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.FrameBufferPool;

/**
 * Multi-pass filter chain; generate() returns the texture of the last pass.
 */
public class Cartoon3Feature extends FeatureBase {

    /**
     * Each filter is created once with the feature and reused by every generate call, which sets
     * its parameters again before rendering.
     */
    private final RgbDogFilter rgbDogFilter = new RgbDogFilter();
    private final MedianFilter medianFilter = new MedianFilter();
    private final BilateralFilter bilateralFilter = new BilateralFilter();
    private final QuantifyFilter quantifyFilter = new QuantifyFilter();
    private final MultiplyFilter multiplyFilter = new MultiplyFilter();
    private final DogFilter dogFilter = new DogFilter();
    private final GammaFilter gammaFilter = new GammaFilter();
    private final ColorHalfToneFilter colorHalfToneFilter = new ColorHalfToneFilter();
    private final FlowGaussianFilter flowGaussianFilter = new FlowGaussianFilter();
    private final StructureTensorFilter structureTensorFilter = new StructureTensorFilter();
    private final TensorSmoothFilter tensorSmoothFilter = new TensorSmoothFilter();
    private final FlowSharpFilter flowSharpFilter = new FlowSharpFilter();
    private final STangentFilter sTangentFilter = new STangentFilter();
    private final SNormalFilter sNormalFilter = new SNormalFilter();
    private final NormalBilateralFilter normalBilateralFilter = new NormalBilateralFilter();
    private final TangentBilateralFilter tangentBilateralFilter = new TangentBilateralFilter();

    /**
     * Registers all sixteen filters in the inherited filters list, in an order that differs from
     * the render order in generate.
     */
    public Cartoon3Feature() {
        filters.add(rgbDogFilter);
        filters.add(medianFilter);
        filters.add(bilateralFilter);
        filters.add(quantifyFilter);
        filters.add(multiplyFilter);
        filters.add(dogFilter);
        filters.add(gammaFilter);
        filters.add(colorHalfToneFilter);
        filters.add(flowGaussianFilter);
        filters.add(structureTensorFilter);
        filters.add(tensorSmoothFilter);
        filters.add(flowSharpFilter);
        filters.add(sTangentFilter);
        filters.add(sNormalFilter);
        filters.add(normalBilateralFilter);
        filters.add(tangentBilateralFilter);
    }

    /**
     * This override and the ones after it hand FeatureBase this feature's own instances instead of
     * separate objects.
     */
    @Override
    public FlowSharpFilter getFlowSharpFilter() {
        return flowSharpFilter;
    }

    @Override
    public NormalBilateralFilter getNormalBilateralFilter() {
        return normalBilateralFilter;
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
    public TangentBilateralFilter getTangentBilateralFilter() {
        return tangentBilateralFilter;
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
     * Runs after FeatureBase's passes, whose result replaces inputTexture. Two branches start from
     * inputTexture: an rgbDogFilter tone chain and a dogFilter line chain. They are multiplied,
     * then halftoned into frameBuffer8, which is returned still in use.
     */
    @Override
    public int generate(int inputTexture, int inputWidth, int inputHeight, FrameBufferPool pool) {
        // inputTexture is replaced by FeatureBase's result. rgbDogFilter and dogFilter both read
        // this texture, so the two branches start from the same image.
        inputTexture = super.generate(inputTexture, inputWidth, inputHeight, pool);
        FrameBuffer frameBuffer1 = pool.obtain(inputWidth, inputHeight);

        // The tone branch starts here, with rgbDogFilter using sigmas 1.0 and 2.4 and strength 16,
        // writing frameBuffer1.
        rgbDogFilter.setSize(inputWidth, inputHeight);
        rgbDogFilter.setSigma1(1.0f);
        rgbDogFilter.setSigma2(2.4f);
        rgbDogFilter.setStrength(16.0f);
        rgbDogFilter.render(inputTexture, -1);
        frameBuffer1.bindSavedFramebuffer();
        FrameBuffer frameBuffer2 = pool.obtain(inputWidth, inputHeight);

        // The bilateral pass with sigma2 0.16 smooths the rgbDogFilter output into frameBuffer2,
        // and frameBuffer1 is freed after the read.
        bilateralFilter.setSize(inputWidth, inputHeight);
        bilateralFilter.setSigma2(0.16f);
        bilateralFilter.render(frameBuffer1.getTextureId(), -1);
        frameBuffer1.setInUse(false);
        frameBuffer2.bindSavedFramebuffer();

        // Runs once. frameBuffer1 was released above, and the variable is reused for
        // smoothEdges' output, which the gamma pass then reads.
        for (int i = 0; i < 1; i++) {
            frameBuffer1 = smoothEdges(frameBuffer2.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer2.setInUse(false);
        }
        FrameBuffer frameBuffer3 = pool.obtain(inputWidth, inputHeight);

        // The gamma pass uses alpha 0.9 and beta 1.0, reads smoothEdges' output, writes
        // frameBuffer3, and then frees its source.
        gammaFilter.setBeta(1.0f);
        gammaFilter.setAlpha(0.9f);
        gammaFilter.render(frameBuffer1.getTextureId(), -1);
        frameBuffer1.setInUse(false);
        frameBuffer3.bindSavedFramebuffer();
        FrameBuffer frameBuffer4 = pool.obtain(inputWidth, inputHeight);

        // Quantizes the gamma-adjusted image to level 3 into frameBuffer4.
        quantifyFilter.setLevel(3);
        quantifyFilter.render(frameBuffer3.getTextureId(), -1);
        frameBuffer3.setInUse(false);
        frameBuffer4.bindSavedFramebuffer();

        // One round of addLaplacian with argument 0.1 followed by smoothEdges at size 2.
        // frameBuffer4 is reassigned to the smoothed result and the intermediate is freed.
        for (int i = 0; i < 1; i++) {
            FrameBuffer frameBuffer5 = addLaplacian(frameBuffer4.getTextureId(), 0.1f, inputWidth, inputHeight, pool);
            frameBuffer4.setInUse(false);
            frameBuffer4 = smoothEdges(frameBuffer5.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer5.setInUse(false);
        }
        // This is a new pool buffer. The loop's frameBuffer5 went out of scope when the loop
        // ended.
        FrameBuffer frameBuffer5 = pool.obtain(inputWidth, inputHeight);

        // The median pass finishes the tone branch. It reads frameBuffer4, which is freed after
        // the read.
        medianFilter.setSize(inputWidth, inputHeight);
        medianFilter.render(frameBuffer4.getTextureId(), -1);
        frameBuffer4.setInUse(false);
        // frameBuffer5 stays in use through the line branch until the multiply.
        frameBuffer5.bindSavedFramebuffer();
        FrameBuffer frameBuffer6 = pool.obtain(inputWidth, inputHeight);

        // The line branch reads inputTexture directly, with sigmas 1.2 and 1.92 and strength 50,
        // writing frameBuffer6.
        dogFilter.setSize(inputWidth, inputHeight);
        dogFilter.setSigma1(1.2f);
        dogFilter.setSigma2(1.92f);
        dogFilter.setStrength(50.0f);
        dogFilter.render(inputTexture, -1);
        frameBuffer6.bindSavedFramebuffer();
        // Two rounds of smooth then smoothEdges at size 2. In each round frameBuffer6 is freed
        // once read and then reassigned to the newest output.
        for (int i = 0; i < 2; i++) {
            FrameBuffer frameBuffer7 = smooth(frameBuffer6.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer6.setInUse(false);
            frameBuffer6 = smoothEdges(frameBuffer7.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer7.setInUse(false);
        }
        FrameBuffer frameBuffer7 = pool.obtain(inputWidth, inputHeight);

        // Multiplies the tone result in frameBuffer5 by the smoothed lines in frameBuffer6 into
        // frameBuffer7, and both are freed after the read.
        multiplyFilter.render(frameBuffer5.getTextureId(), frameBuffer6.getTextureId());
        frameBuffer6.setInUse(false);
        frameBuffer5.setInUse(false);
        frameBuffer7.bindSavedFramebuffer();
        FrameBuffer frameBuffer8 = pool.obtain(inputWidth, inputHeight);

        // The halftone pass at scale 1.0 uses the input size, and its source frameBuffer7 is freed
        // once read.
        colorHalfToneFilter.setSize(inputWidth, inputHeight);
        colorHalfToneFilter.setScale(1.0f);
        colorHalfToneFilter.render(frameBuffer7.getTextureId(), -1);
        frameBuffer7.setInUse(false);

        // frameBuffer8 is never marked free here, so its texture stays valid for the caller.
        return frameBuffer8.getTextureId();
    }
}
