/*
 * Turns FeatureBase's output into a flat-toned image through one linear chain of pooled frame
 * buffers. The chain runs rgbDogFilter, a 0.2 threshold, a size-3 dilate and erode, quantize3 at
 * level 4, an addLaplacian and smoothEdges round, a median pass and a bilateral pass. The
 * constructor registers fourteen filters in the inherited filters list, and the getter overrides
 * expose this feature's edge filter instances to FeatureBase. Each stage obtains a buffer, renders
 * into it, calls bindSavedFramebuffer and then frees the buffer it read. The last buffer is
 * returned still in use.
 */
package app.world.feature;

import app.filter.cartoon.FeatureBase;

import app.filter.cartoon.edge.FlowGaussianFilter;
import app.filter.cartoon.edge.FlowSharpFilter2;
import app.filter.cartoon.edge.LineSmoothFilter;
import app.filter.cartoon.edge.NormalBilateralFilter;
import app.filter.cartoon.edge.SNormalFilter;
import app.filter.cartoon.edge.STangentFilter;
import app.filter.cartoon.edge.StructureTensorFilter;
import app.filter.cartoon.edge.TangentBilateralFilter;
import app.filter.cartoon.edge.TensorSmoothFilter;
import app.filter.cartoon.tone.MedianFilter;
import app.filter.cartoon.tone.Quantify3Filter;
import app.filter.cartoon.tone.RgbDogFilter;
import app.filter.cartoon.tone.ThresholdFilter;
import filters.cartoon.bilateral.BilateralFilter;

import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.FrameBufferPool;

/**
 * Multi-pass filter chain; generate() returns the texture of the last pass.
 */
public class Cartoon2Feature extends FeatureBase {

    /**
     * These filter instances live as long as the feature. generate sets their parameters again on
     * every call before rendering.
     */
    private final RgbDogFilter rgbDogFilter = new RgbDogFilter();
    private final ThresholdFilter thresholdFilter = new ThresholdFilter();
    private final MedianFilter medianFilter = new MedianFilter();
    private final BilateralFilter bilateralFilter = new BilateralFilter();
    private final Quantify3Filter quantify3Filter = new Quantify3Filter();
    private final FlowGaussianFilter flowGaussianFilter = new FlowGaussianFilter();
    private final FlowSharpFilter2 flowSharpFilter2 = new FlowSharpFilter2();
    private final LineSmoothFilter lineSmoothFilter = new LineSmoothFilter();
    private final StructureTensorFilter structureTensorFilter = new StructureTensorFilter();
    private final TensorSmoothFilter tensorSmoothFilter = new TensorSmoothFilter();
    private final STangentFilter sTangentFilter = new STangentFilter();
    private final SNormalFilter sNormalFilter = new SNormalFilter();
    private final NormalBilateralFilter normalBilateralFilter = new NormalBilateralFilter();
    private final TangentBilateralFilter tangentBilateralFilter = new TangentBilateralFilter();

    public Cartoon2Feature(){

        // Every pass is added to filters, but generate() here renders only rgbDogFilter through
        // bilateralFilter. The rest are reached through the getter overrides.
        filters.add(rgbDogFilter);
        filters.add(thresholdFilter);
        filters.add(medianFilter);
        filters.add(bilateralFilter);
        filters.add(quantify3Filter);
        filters.add(flowGaussianFilter);
        filters.add(flowSharpFilter2);
        filters.add(lineSmoothFilter);
        filters.add(structureTensorFilter);
        filters.add(tensorSmoothFilter);
        filters.add(sTangentFilter);
        filters.add(sNormalFilter);
        filters.add(normalBilateralFilter);
        filters.add(tangentBilateralFilter);
    }

    /**
     * This override and the ones after it return this feature's own instances through
     * FeatureBase's accessors.
     */
    @Override
    public FlowSharpFilter2 getFlowSharpFilter2() {
        return flowSharpFilter2;
    }

    @Override
    public LineSmoothFilter getLineSmoothFilter() {
        return lineSmoothFilter;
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
     * Runs after FeatureBase's passes, whose result replaces inputTexture. Unlike the other
     * features, inputTexture is read only once, by rgbDogFilter. Every later pass reads the previous
     * pass's buffer, which is released right after.
     */
    @Override
    public int generate(int inputTexture, int inputWidth, int inputHeight, FrameBufferPool pool) {
        // FeatureBase's passes run first, and their result is the only outside texture this method
        // reads.
        inputTexture = super.generate(inputTexture, inputWidth, inputHeight, pool);
        FrameBuffer frameBuffer1 = pool.obtain(inputWidth, inputHeight);

        // rgbDogFilter uses sigmas 1.0 and 2.4 and strength 16, and its output goes to
        // frameBuffer1.
        rgbDogFilter.setSize(inputWidth, inputHeight);
        rgbDogFilter.setSigma1(1.0f);
        rgbDogFilter.setSigma2(2.4f);
        rgbDogFilter.setStrength(16.0f);
        rgbDogFilter.render(inputTexture, -1);
        frameBuffer1.bindSavedFramebuffer();
        FrameBuffer frameBuffer2 = pool.obtain(inputWidth, inputHeight);

        // Threshold 0.2 is applied to the rgbDogFilter output. frameBuffer1 is freed only after
        // this read.
        thresholdFilter.setThreshold(0.2f);
        thresholdFilter.render(frameBuffer1.getTextureId(), -1);
        frameBuffer1.setInUse(false);
        frameBuffer2.bindSavedFramebuffer();

        // One dilate then erode round at size 3. frameBuffer2 is reassigned to the eroded result,
        // and both the previous buffer and the dilated intermediate are freed after they are read.
        for (int i = 0; i < 1; i++) {
            FrameBuffer frameBuffer = dilate(frameBuffer2.getTextureId(), inputWidth, inputHeight, 3, pool);
            frameBuffer2.setInUse(false);
            frameBuffer2 = erode(frameBuffer.getTextureId(), inputWidth, inputHeight, 3, pool);
            frameBuffer.setInUse(false);
        }
        FrameBuffer frameBuffer3 = pool.obtain(inputWidth, inputHeight);

        // quantify3Filter at level 4 reads the closed image, writes frameBuffer3, and frameBuffer2
        // is freed after the read.
        quantify3Filter.setLevel(4.0f);
        quantify3Filter.render(frameBuffer2.getTextureId(), -1);
        frameBuffer2.setInUse(false);
        frameBuffer3.bindSavedFramebuffer();

        // One round of addLaplacian with argument 0.1 followed by smoothEdges at size 3.
        // frameBuffer3 is reassigned to the smoothed result and the intermediate is freed.
        for (int i = 0; i < 1; i++) {
            FrameBuffer frameBuffer4 = addLaplacian(frameBuffer3.getTextureId(), 0.1f, inputWidth, inputHeight, pool);
            frameBuffer3.setInUse(false);
            frameBuffer3 = smoothEdges(frameBuffer4.getTextureId(), inputWidth, inputHeight, 3, pool);
            frameBuffer4.setInUse(false);
        }
        // This frameBuffer4 is a new pool buffer. The loop's variable of the same name went out of
        // scope when the loop ended.
        FrameBuffer frameBuffer4 = pool.obtain(inputWidth, inputHeight);

        // The median pass reads the smoothed image, and frameBuffer3 is freed right after.
        medianFilter.setSize(inputWidth, inputHeight);
        medianFilter.render(frameBuffer3.getTextureId(), -1);
        frameBuffer3.setInUse(false);
        frameBuffer4.bindSavedFramebuffer();
        FrameBuffer frameBuffer5 = pool.obtain(inputWidth, inputHeight);

        // The bilateral pass with sigma2 0.16 reads the median output. frameBuffer4 is freed after
        // the read, leaving frameBuffer5 as the only buffer from this method still in use.
        bilateralFilter.setSize(inputWidth, inputHeight);
        bilateralFilter.setSigma2(0.16f);
        bilateralFilter.render(frameBuffer4.getTextureId(), -1);
        frameBuffer4.setInUse(false);

        // frameBuffer5 is not marked free, so the returned texture stays valid after the method
        // returns.
        return frameBuffer5.getTextureId();
    }
}
