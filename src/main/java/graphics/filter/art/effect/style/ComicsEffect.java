/*
 * Takes its graph from ComicsPreset; the constructor reference fits PresetMaker, and no source
 * bitmap is passed.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.ComicsPreset;
import graphics.filter.art.render.RenderConfig;

/** The "comics" style: the graph of ComicsPreset. */
public class ComicsEffect extends PresetEffect {
    public ComicsEffect(Context context, RenderConfig settings) {
        super(context, settings, ComicsPreset::new);
    }
}
