package app.filter.cartoon;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import app.filter.cartoon.edge.FlowGaussianFilter;
import app.filter.cartoon.edge.FlowSharpFilter;
import app.filter.cartoon.edge.FlowSharpFilter2;
import app.filter.cartoon.edge.LineSmoothFilter;
import app.filter.cartoon.edge.NormalBilateralFilter;
import app.filter.cartoon.edge.SNormalFilter;
import app.filter.cartoon.edge.STangentFilter;
import app.filter.cartoon.edge.StructureTensorFilter;
import app.filter.cartoon.edge.TangentBilateralFilter;
import app.filter.cartoon.edge.TensorSmoothFilter;
import app.filter.cartoon.tone.LaplaceFilter;
import app.world.feature.Cartoon1Feature;
import app.world.feature.Cartoon2Feature;
import app.world.feature.Cartoon3Feature;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.FrameBufferPool;

/**
 * A cartoon art style: a chain of ShaderFilter passes rendered through a FrameBufferPool.
 * generate() first runs the flow-field passes a subclass supplies through the getters (structure
 * tensor, its smoothing, tangent and normal fields, then the flow-guided bilateral, gaussian, sharp
 * and line-smooth passes on the image); subclasses go on from its result. When render() returns,
 * the result is in the pool's current buffer, which is still bound.
 */
public class FeatureBase {
    private static final int KERNEL_RADIUS = 5;
    private static final float SIGMA_R = 0.15f;

    protected final List<ShaderFilter> filters = new ArrayList<>();
    private final KernelFilter dilateFilter = new KernelFilter("max(acc, c)", "vec4(0.0)", "acc");
    private final KernelFilter erodeFilter = new KernelFilter("min(acc, c)", "vec4(1.0)", "acc");
    private final KernelFilter smoothFilter = new KernelFilter("acc + c", "vec4(0.0)", "acc / n");
    private final KernelFilter edgeFilter = new KernelFilter(
            "acc + vec4(c.rgb, 1.0) * exp(-dot(c.rgb - center.rgb, c.rgb - center.rgb) * 50.0)", "vec4(0.0)",
            "vec4(acc.rgb / acc.a, center.a)");
    private final LaplaceFilter laplaceFilter = new LaplaceFilter();

    /** The feature for an art style name (config/artstyles.json); a pass-through for others. */
    public static FeatureBase create(String name) {
        String key = name == null ? "" : name.trim().toLowerCase();
        switch (key) {
            case "cartoon 1":
                return new Cartoon1Feature();
            case "cartoon 2":
                return new Cartoon2Feature();
            case "cartoon 3":
                return new Cartoon3Feature();
            default:
                return new FeatureBase();
        }
    }

    public FeatureBase() {
        filters.add(dilateFilter);
        filters.add(erodeFilter);
        filters.add(smoothFilter);
        filters.add(edgeFilter);
        filters.add(laplaceFilter);
    }

    public void init() {
        for (ShaderFilter filter : filters) {
            filter.init();
        }
    }

    public void release() {
        for (ShaderFilter filter : filters) {
            filter.release();
        }
    }

    public void render(int texture, int width, int height, FrameBufferPool pool) {
        GLES20.glViewport(0, 0, width, height);
        int result = generate(texture, width, height, pool);
        if (result == texture) {
            // Nothing was drawn: copy the input so the pool's current buffer holds the result.
            pool.obtain(width, height);
            smoothFilter.radius = 0;
            smoothFilter.width = width;
            smoothFilter.height = height;
            smoothFilter.render(texture, -1);
        }
    }

    /**
     * Runs the flow passes the subclass supplies and returns the texture of the last one, whose
     * buffer stays in use; with none, the input texture itself.
     */
    public int generate(int texture, int width, int height, FrameBufferPool pool) {
        FrameBuffer tangent = null;
        FrameBuffer normal = null;
        StructureTensorFilter tensor = getStructureTensorFilter();
        TensorSmoothFilter tensorSmooth = getTensorSmoothFilter();
        if (tensor != null) {
            tensor.setSize(width, height);
            FrameBuffer field = pass(tensor, texture, -1, width, height, pool);
            if (tensorSmooth != null) {
                tensorSmooth.setSize(width, height);
                tensorSmooth.setKernelRadius(KERNEL_RADIUS);
                FrameBuffer smoothed = pass(tensorSmooth, field.getTextureId(), -1, width, height, pool);
                field.setInUse(false);
                field = smoothed;
            }
            if (getSTangentFilter() != null) {
                tangent = pass(getSTangentFilter(), field.getTextureId(), -1, width, height, pool);
            }
            if (getSNormalFilter() != null) {
                normal = pass(getSNormalFilter(), field.getTextureId(), -1, width, height, pool);
            }
            field.setInUse(false);
        }
        int tangentTexture = tangent != null ? tangent.getTextureId() : -1;
        int normalTexture = normal != null ? normal.getTextureId() : tangentTexture;
        FrameBuffer result = null;
        TangentBilateralFilter tangentBilateral = getTangentBilateralFilter();
        if (tangentBilateral != null) {
            tangentBilateral.setSize(width, height);
            tangentBilateral.setSigmaR(SIGMA_R);
            result = next(result, pass(tangentBilateral, current(result, texture), tangentTexture, width, height, pool));
        }
        NormalBilateralFilter normalBilateral = getNormalBilateralFilter();
        if (normalBilateral != null) {
            normalBilateral.setSize(width, height);
            normalBilateral.setSigmaR(SIGMA_R);
            result = next(result, pass(normalBilateral, current(result, texture), normalTexture, width, height, pool));
        }
        FlowGaussianFilter gaussian = getFlowGaussianFilter();
        if (gaussian != null) {
            gaussian.setSize(width, height);
            result = next(result, pass(gaussian, current(result, texture), tangentTexture, width, height, pool));
        }
        FlowSharpFilter sharp = getFlowSharpFilter();
        if (sharp != null) {
            sharp.setSize(width, height);
            result = next(result, pass(sharp, current(result, texture), tangentTexture, width, height, pool));
        }
        FlowSharpFilter2 sharp2 = getFlowSharpFilter2();
        if (sharp2 != null) {
            sharp2.setSize(width, height);
            result = next(result, pass(sharp2, current(result, texture), tangentTexture, width, height, pool));
        }
        LineSmoothFilter lineSmooth = getLineSmoothFilter();
        if (lineSmooth != null) {
            lineSmooth.setSize(width, height);
            result = next(result, pass(lineSmooth, current(result, texture), tangentTexture, width, height, pool));
        }
        if (tangent != null) tangent.setInUse(false);
        if (normal != null) normal.setInUse(false);
        return current(result, texture);
    }

    private static int current(FrameBuffer result, int texture) {
        return result != null ? result.getTextureId() : texture;
    }

    private static FrameBuffer next(FrameBuffer previous, FrameBuffer result) {
        if (previous != null) {
            previous.setInUse(false);
        }
        return result;
    }

    /** Renders one pass into a new pool buffer and returns that buffer, unbound and still in use. */
    private static FrameBuffer pass(ShaderFilter filter, int texture, int texture2, int width, int height,
                                    FrameBufferPool pool) {
        FrameBuffer buffer = pool.obtain(width, height);
        filter.render(texture, texture2);
        buffer.bindSavedFramebuffer();
        return buffer;
    }

    /** Grey-scale dilation (per-channel maximum) over a (2r+1)² window; the buffer is left in use. */
    protected FrameBuffer dilate(int texture, int width, int height, int radius, FrameBufferPool pool) {
        return dilateFilter.run(texture, width, height, radius, pool);
    }

    /** Per-channel minimum over a (2r+1)² window; the buffer is left in use. */
    protected FrameBuffer erode(int texture, int width, int height, int radius, FrameBufferPool pool) {
        return erodeFilter.run(texture, width, height, radius, pool);
    }

    /** Box mean over a (2r+1)² window; the buffer is left in use. */
    protected FrameBuffer smooth(int texture, int width, int height, int radius, FrameBufferPool pool) {
        return smoothFilter.run(texture, width, height, radius, pool);
    }

    /** Mean of the window's similar colours only, so edges stay sharp; the buffer is left in use. */
    protected FrameBuffer smoothEdges(int texture, int width, int height, int radius, FrameBufferPool pool) {
        return edgeFilter.run(texture, width, height, radius, pool);
    }

    /** Adds amount of the Laplacian (edge detail) back onto the image; the buffer is left in use. */
    protected FrameBuffer addLaplacian(int texture, float amount, int width, int height, FrameBufferPool pool) {
        laplaceFilter.setSize(width, height);
        laplaceFilter.setAlpha(amount);
        laplaceFilter.setRadius(1);
        return pass(laplaceFilter, texture, -1, width, height, pool);
    }

    public FlowSharpFilter2 getFlowSharpFilter2() { return null; }

    public FlowSharpFilter getFlowSharpFilter() { return null; }

    public LineSmoothFilter getLineSmoothFilter() { return null; }

    public StructureTensorFilter getStructureTensorFilter() { return null; }

    public TensorSmoothFilter getTensorSmoothFilter() { return null; }

    public FlowGaussianFilter getFlowGaussianFilter() { return null; }

    public SNormalFilter getSNormalFilter() { return null; }

    public STangentFilter getSTangentFilter() { return null; }

    public NormalBilateralFilter getNormalBilateralFilter() { return null; }

    public TangentBilateralFilter getTangentBilateralFilter() { return null; }

    /**
     * A window pass: folds every pixel c of the (2 radius + 1)² window into acc with the given
     * GLSL expression (center is the middle pixel, n the pixel count) and writes the result.
     */
    private static class KernelFilter extends ShaderFilter {
        int radius;
        int width, height;

        KernelFilter(String fold, String start, String result) {
            vertexShader = VERTEX_SHADER;
            fragmentShader = ""
                    + "precision highp float;\n"
                    + "varying highp vec2 st;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform ivec2 size;\n"
                    + "uniform int radius;\n"
                    + "void main() {\n"
                    + "    vec2 px = 1.0 / max(vec2(size), vec2(1.0));\n"
                    + "    vec4 center = texture2D(inputImageTexture, st);\n"
                    + "    vec4 acc = " + start + ";\n"
                    + "    float n = 0.0;\n"
                    + "    for (int x = -8; x <= 8; x++) {\n"
                    + "        for (int y = -8; y <= 8; y++) {\n"
                    + "            if (x < -radius || x > radius || y < -radius || y > radius) continue;\n"
                    + "            vec4 c = texture2D(inputImageTexture, st + vec2(float(x), float(y)) * px);\n"
                    + "            acc = " + fold + ";\n"
                    + "            n += 1.0;\n"
                    + "        }\n"
                    + "    }\n"
                    + "    gl_FragColor = " + result + ";\n"
                    + "}";
        }

        @Override
        public void setUniforms() {
            setUniform2("size", width, height);
            setUniform("radius", radius);
        }

        FrameBuffer run(int texture, int width, int height, int radius, FrameBufferPool pool) {
            this.width = width;
            this.height = height;
            this.radius = radius;
            return pass(this, texture, -1, width, height, pool);
        }
    }
}
