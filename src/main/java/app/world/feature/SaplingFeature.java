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
public class SaplingFeature extends FeatureBase {

    private final RgbDogFilter stem = new RgbDogFilter();
    private final ThresholdFilter stemPlacer = new ThresholdFilter();
    private final MedianFilter stemScatter = new MedianFilter();
    private final BilateralFilter flowerScatter = new BilateralFilter();
    private final Quantify3Filter branchPlacer = new Quantify3Filter();
    private final FlowGaussianFilter soilPlacer = new FlowGaussianFilter();
    private final FlowSharpFilter2 leafScatter = new FlowSharpFilter2();
    private final LineSmoothFilter branchBlocks = new LineSmoothFilter();
    private final StructureTensorFilter canopyBlocks = new StructureTensorFilter();
    private final TensorSmoothFilter rootPlacer = new TensorSmoothFilter();
    private final STangentFilter rootBlocks = new STangentFilter();
    private final SNormalFilter flowerBlocks = new SNormalFilter();
    private final NormalBilateralFilter stemBlocks = new NormalBilateralFilter();
    private final TangentBilateralFilter topperBlocks = new TangentBilateralFilter();

    public SaplingFeature(){

        // Every pass is added to filters, but generate() here renders only stem through
        // flowerScatter. The rest are reached through the getter overrides.
        filters.add(stem);
        filters.add(stemPlacer);
        filters.add(stemScatter);
        filters.add(flowerScatter);
        filters.add(branchPlacer);
        filters.add(soilPlacer);
        filters.add(leafScatter);
        filters.add(branchBlocks);
        filters.add(canopyBlocks);
        filters.add(rootPlacer);
        filters.add(rootBlocks);
        filters.add(flowerBlocks);
        filters.add(stemBlocks);
        filters.add(topperBlocks);
    }

    @Override
    public FlowSharpFilter2 getFlowSharpFilter2() {
        return leafScatter;
    }

    @Override
    public LineSmoothFilter getLineSmoothFilter() {
        return branchBlocks;
    }

    @Override
    public NormalBilateralFilter getNormalBilateralFilter() {
        return stemBlocks;
    }

    @Override
    public StructureTensorFilter getStructureTensorFilter() {
        return canopyBlocks;
    }

    @Override
    public TensorSmoothFilter getTensorSmoothFilter() {
        return rootPlacer;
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
     * Runs after FeatureBase's passes, whose result replaces inputTexture. Unlike the other
     * features, inputTexture is read only once, by stem. Every later pass reads the previous
     * pass's buffer, which is released right after.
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

        // The threshold of 0.2 is applied to the DoG output held in frameBuffer1.
        stemPlacer.setThreshold(0.2f);
        stemPlacer.render(frameBuffer1.getTextureId(), -1);
        frameBuffer1.setInUse(false);
        frameBuffer2.bindSavedFramebuffer();

        // Runs exactly once: a dilation followed by an erosion, both with radius 3. The
        // intermediate buffer is released inside the loop.
        for (int i = 0; i < 1; i++) {
            FrameBuffer frameBuffer = dilate(frameBuffer2.getTextureId(), inputWidth, inputHeight, 3, pool);
            frameBuffer2.setInUse(false);
            frameBuffer2 = erode(frameBuffer.getTextureId(), inputWidth, inputHeight, 3, pool);
            frameBuffer.setInUse(false);
        }
        FrameBuffer frameBuffer3 = pool.obtain(inputWidth, inputHeight);

        // Quantizes the closed image at level 4.0.
        branchPlacer.setLevel(4.0f);
        branchPlacer.render(frameBuffer2.getTextureId(), -1);
        frameBuffer2.setInUse(false);
        frameBuffer3.bindSavedFramebuffer();

        // Runs once: overlay at 0.1, then smoothEdges at radius 3. Afterwards frameBuffer3 holds
        // the smoothEdges result.
        for (int i = 0; i < 1; i++) {
            FrameBuffer frameBuffer4 = overlay(frameBuffer3.getTextureId(), 0.1f, inputWidth, inputHeight, pool);
            frameBuffer3.setInUse(false);
            frameBuffer3 = smoothEdges(frameBuffer4.getTextureId(), inputWidth, inputHeight, 3, pool);
            frameBuffer4.setInUse(false);
        }
        FrameBuffer frameBuffer4 = pool.obtain(inputWidth, inputHeight);

        stemScatter.setSize(inputWidth, inputHeight);
        stemScatter.render(frameBuffer3.getTextureId(), -1);
        frameBuffer3.setInUse(false);
        frameBuffer4.bindSavedFramebuffer();
        FrameBuffer frameBuffer5 = pool.obtain(inputWidth, inputHeight);

        // Final bilateral pass with sigma2 0.16 on the median output.
        flowerScatter.setSize(inputWidth, inputHeight);
        flowerScatter.setSigma2(0.16f);
        flowerScatter.render(frameBuffer4.getTextureId(), -1);
        frameBuffer4.setInUse(false);

        // frameBuffer5 holds the bilateral output and is left in use, so its texture stays valid
        // after return.
        return frameBuffer5.getTextureId();
    }
}
