package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.DarkPreset;
import graphics.filter.art.render.RenderConfig;

/** The "dark" style: the graph of DarkPreset. */
public class DarkEffect extends PresetEffect {
    public DarkEffect(Context context, RenderConfig settings) {
        super(context, settings, DarkPreset::new);
    }
}
