/*
 * Uploads the source bitmap the first time render runs and lets RenderGraph.process run the nodes
 * on it. It then draws the result through a plain screen Filter, using the config of the last node
 * in order().
 */
package app.filter.graph.node;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.List;

import graphics.filter.art.render.Filter;
import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.RenderGraph;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;

/**
 * A preset's graph of nodes over one source bitmap: every source node reads the bitmap (uploaded
 * once); then links a node into slot 0 of the next, thenInput into any slot. render draws the
 * output node's result upright into the framebuffer bound when it is called.
 */
public class FilterGraph extends RenderGraph {
    /**
     * If this is null or recycled, nothing is uploaded and process receives -1.
     */
    private final Bitmap source;
    /**
     * -1 means the bitmap has not been uploaded yet.
     */
    private int sourceTexture = -1;
    private Filter screen;

    public class Chain extends RenderGraph.Chain {
        Chain(Filter node) {
            super(node);
        }

        /**
         * Returns a Chain on the new node, so calls can keep going down the line.
         */
        public Chain then(Filter node) {
            next(node);
            return new Chain(node);
        }

        public void thenInput(Filter target, int slot) {
            connectTo(target, slot);
        }
    }

    public FilterGraph(Bitmap source) {
        this.source = source;
    }

    public Chain addSource(Filter node) {
        addInput(node);
        return new Chain(node);
    }

    @Override
    public Chain from(Filter node) {
        super.from(node);
        return new Chain(node);
    }

    @Override
    public void setOutput(Filter node) {
        super.setOutput(node);
        if (node.getConfig() instanceof RenderContext) {
            ((RenderContext) node.getConfig()).graph = this;
        }
    }

    public void render() {
        if (sourceTexture == -1 && source != null && !source.isRecycled()) {
            sourceTexture = GlUtils.createTexture(source);
        }
        int result = process(sourceTexture);
        List<Filter> order = order();
        // With no nodes this returns without drawing, although the upload and process have already
        // run.
        if (order.isEmpty()) {
            return;
        }
        RenderConfig config = order.get(order.size() - 1).getConfig();
        // The screen filter is created once, with no Context, and reused; its config is reset on
        // every render because the last node may change.
        if (screen == null) {
            screen = new Filter(null, config);
        }
        screen.setConfig(config);
        // A width or height of 0 or less falls back to the config's plain size.
        GLES20.glViewport(0, 0, config.outputWidth > 0 ? config.outputWidth : config.width,
                config.outputHeight > 0 ? config.outputHeight : config.height);
        screen.draw(new int[]{result, -1, -1}, GlUtils.TEXTURE_BUFFER);
    }

    @Override
    public void release() {
        super.release();
        sourceTexture = OpenGlUtils.deleteTexture(sourceTexture);
        if (screen != null) {
            screen.release();
            screen = null;
        }
    }
}
