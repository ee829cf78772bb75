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
public class ShrubFeature extends FeatureBase {

    private final RgbDogFilter stem = new RgbDogFilter();
    private final MedianFilter stemPlacer = new MedianFilter();
    private final BilateralFilter stemScatter = new BilateralFilter();
    private final QuantifyFilter canopyPlacer = new QuantifyFilter();
    private final MultiplyFilter canopyScatter = new MultiplyFilter();
    private final DogFilter flowerScatter = new DogFilter();
    private final GammaFilter ringScatter = new GammaFilter();
    private final ColorHalfToneFilter leafScatter = new ColorHalfToneFilter();
    private final FlowGaussianFilter soilPlacer = new FlowGaussianFilter();
    private final StructureTensorFilter soilBlocks = new StructureTensorFilter();
    private final TensorSmoothFilter canopyBlocks = new TensorSmoothFilter();
    private final FlowSharpFilter branchBlocks = new FlowSharpFilter();
    private final STangentFilter rootBlocks = new STangentFilter();
    private final SNormalFilter flowerBlocks = new SNormalFilter();
    private final NormalBilateralFilter stemBlocks = new NormalBilateralFilter();
    private final TangentBilateralFilter topperBlocks = new TangentBilateralFilter();

    public ShrubFeature() {
        // Every pass is added to filters, but generate() here renders only the tone passes. The
        // flow and tensor passes are reached through the getter overrides.
        filters.add(stem);
        filters.add(stemPlacer);
        filters.add(stemScatter);
        filters.add(canopyPlacer);
        filters.add(canopyScatter);
        filters.add(flowerScatter);
        filters.add(ringScatter);
        filters.add(leafScatter);
        filters.add(soilPlacer);
        filters.add(soilBlocks);
        filters.add(canopyBlocks);
        filters.add(branchBlocks);
        filters.add(rootBlocks);
        filters.add(flowerBlocks);
        filters.add(stemBlocks);
        filters.add(topperBlocks);
    }

    @Override
    public FlowSharpFilter getFlowSharpFilter() {
        return branchBlocks;
    }

    @Override
    public NormalBilateralFilter getNormalBilateralFilter() {
        return stemBlocks;
    }

    /**
     * Returns soilBlocks, the structure-tensor pass. getFlowGaussianFilter below returns soilPlacer.
     */
    @Override
    public StructureTensorFilter getStructureTensorFilter() {
        return soilBlocks;
    }

    @Override
    public TensorSmoothFilter getTensorSmoothFilter() {
        return canopyBlocks;
    }

    @Override
    public FlowGaussianFilter getFlowGaussianFilter() {
        return soilPlacer;
    }

    @Override
    public TangentBilateralFilter getTangentBilateralFilter() {
        return topperBlocks;
    }

    @Override
    public SNormalFilter getSNormalFilter() {
        return flowerBlocks;
    }

    @Override
    public STangentFilter getSTangentFilter() {
        return rootBlocks;
    }

    /**
     * Runs after FeatureBase's passes, whose result replaces inputTexture. Two branches start from
     * inputTexture: a stem DoG tone chain and a flowerScatter line chain. They are multiplied,
     * then halftoned into frameBuffer8, which is returned still in use.
     */
    @Override
    public int generate(int inputTexture, int inputWidth, int inputHeight, FrameBufferPool pool) {
        inputTexture = super.generate(inputTexture, inputWidth, inputHeight, pool);
        FrameBuffer frameBuffer1 = pool.obtain(inputWidth, inputHeight);

        stem.setSize(inputWidth, inputHeight);
        stem.setSigma1(1.0f);
        stem.setSigma2(2.4f);
        // Sigma ratio is 2.4 / 1.0 = 2.4, with strength 16.
        stem.setStrength(16.0f);
        stem.render(inputTexture, -1);
        frameBuffer1.bindSavedFramebuffer();
        FrameBuffer frameBuffer2 = pool.obtain(inputWidth, inputHeight);

        stemScatter.setSize(inputWidth, inputHeight);
        stemScatter.setSigma2(0.16f);
        stemScatter.render(frameBuffer1.getTextureId(), -1);
        frameBuffer1.setInUse(false);
        frameBuffer2.bindSavedFramebuffer();

        // Runs once. frameBuffer1 was released at line 327, and the variable is reused for
        // smoothEdges' output, which the gamma pass then reads.
        for (int i = 0; i < 1; i++) {
            frameBuffer1 = smoothEdges(frameBuffer2.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer2.setInUse(false);
        }
        FrameBuffer frameBuffer3 = pool.obtain(inputWidth, inputHeight);

        ringScatter.setBeta(1.0f);
        ringScatter.setAlpha(0.9f);
        ringScatter.render(frameBuffer1.getTextureId(), -1);
        frameBuffer1.setInUse(false);
        frameBuffer3.bindSavedFramebuffer();
        FrameBuffer frameBuffer4 = pool.obtain(inputWidth, inputHeight);

        canopyPlacer.setLevel(3);
        canopyPlacer.render(frameBuffer3.getTextureId(), -1);
        frameBuffer3.setInUse(false);
        frameBuffer4.bindSavedFramebuffer();

        // Runs once: overlay at 0.1, then smoothEdges at radius 2. Afterwards frameBuffer4 holds
        // the smoothEdges result.
        for (int i = 0; i < 1; i++) {
            FrameBuffer frameBuffer5 = overlay(frameBuffer4.getTextureId(), 0.1f, inputWidth, inputHeight, pool);
            frameBuffer4.setInUse(false);
            frameBuffer4 = smoothEdges(frameBuffer5.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer5.setInUse(false);
        }
        FrameBuffer frameBuffer5 = pool.obtain(inputWidth, inputHeight);

        stemPlacer.setSize(inputWidth, inputHeight);
        stemPlacer.render(frameBuffer4.getTextureId(), -1);
        frameBuffer4.setInUse(false);
        // frameBuffer5 stays in use through the line branch until the multiply at line 376.
        frameBuffer5.bindSavedFramebuffer();
        FrameBuffer frameBuffer6 = pool.obtain(inputWidth, inputHeight);

        // Restarts from inputTexture, not from the tone chain. Sigma ratio is 1.92 / 1.2 = 1.6,
        // with strength 50.
        flowerScatter.setSize(inputWidth, inputHeight);
        flowerScatter.setSigma1(1.2f);
        flowerScatter.setSigma2(1.92f);
        flowerScatter.setStrength(50.0f);
        flowerScatter.render(inputTexture, -1);
        frameBuffer6.bindSavedFramebuffer();
        // Runs twice, alternating smooth and smoothEdges at radius 2. Afterwards frameBuffer6
        // holds the last smoothEdges result.
        for (int i = 0; i < 2; i++) {
            FrameBuffer frameBuffer7 = smooth(frameBuffer6.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer6.setInUse(false);
            frameBuffer6 = smoothEdges(frameBuffer7.getTextureId(), inputWidth, inputHeight, 2, pool);
            frameBuffer7.setInUse(false);
        }
        FrameBuffer frameBuffer7 = pool.obtain(inputWidth, inputHeight);

        // Multiplies the median tone image (frameBuffer5) by the smoothed line image
        // (frameBuffer6). Both are released after this render.
        canopyScatter.render(frameBuffer5.getTextureId(), frameBuffer6.getTextureId());
        frameBuffer6.setInUse(false);
        frameBuffer5.setInUse(false);
        frameBuffer7.bindSavedFramebuffer();
        FrameBuffer frameBuffer8 = pool.obtain(inputWidth, inputHeight);

        leafScatter.setSize(inputWidth, inputHeight);
        leafScatter.setScale(1.0f);
        leafScatter.render(frameBuffer7.getTextureId(), -1);
        frameBuffer7.setInUse(false);

        // frameBuffer8 holds the halftone output and is left in use, so its texture stays valid
        // after return.
        return frameBuffer8.getTextureId();
    }
}
