/*
 * Wraps LivelyPreset: the preset wires its graph on a RenderContext, and that graph becomes the
 * renderer.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.LivelyPreset;
import graphics.filter.art.render.RenderConfig;

/** The "lively" style: the graph of LivelyPreset. */
public class LivelyEffect extends PresetEffect {
    public LivelyEffect(Context context, RenderConfig settings) {
        super(context, settings, LivelyPreset::new);
    }
}
