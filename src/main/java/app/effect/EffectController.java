/*
 * Holds a Context, a RenderConfig and a RenderGraph it creates itself. It passes frame processing
 * and release straight to that graph, and hands a new config to the graph only when one of the
 * four tracked dimensions changes.
 */
package app.effect;

import android.content.Context;

import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.render.RenderGraph;

public class EffectController {

    protected Context context;
    protected RenderGraph renderer;
    protected RenderConfig settings;

    public EffectController(Context context, RenderConfig settings) {
        this.context = context;
        this.settings = settings;
        this.renderer = new RenderGraph();
    }

    // 资源释放
    public void release() {
        renderer.release();
    }

    public int process(int inputTexture) {
        // Returns whatever RenderGraph.process gives for that texture.
        return renderer.process(inputTexture);
    }

    /**
     * A null argument or the same object is ignored. If the stored config has equal width, height,
     * outputWidth and outputHeight, the new object is dropped and the old one stays stored. For
     * example, 1080x1920 in and out both times means setConfig is never called.
     */
    public void setSettings(RenderConfig settings) {
        if (settings != null && settings != this.settings) {
            if (this.settings != null) {
                if (settings.width == this.settings.width
                        && settings.height == this.settings.height
                        && settings.outputWidth == this.settings.outputWidth
                        && settings.outputHeight == this.settings.outputHeight) {
                    return;
                }
            }
            this.settings = settings;
            renderer.setConfig(settings);
        }
    }
}
