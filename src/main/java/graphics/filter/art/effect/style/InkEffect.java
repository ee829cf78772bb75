package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.InkPreset;
import graphics.filter.art.render.RenderConfig;

/** The "ink" style: the graph of InkPreset. */
public class InkEffect extends PresetEffect {
    public InkEffect(Context context, RenderConfig settings) {
        super(context, settings, InkPreset::new);
    }
}
