/*
 * Takes GrungePreset's graph, wired on a context sized from the settings; it has no adjustable
 * parameters.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.GrungePreset;
import graphics.filter.art.render.RenderConfig;

/** The "grunge" style: the graph of GrungePreset. */
public class GrungeEffect extends PresetEffect {
    public GrungeEffect(Context context, RenderConfig settings) {
        super(context, settings, GrungePreset::new);
    }
}
