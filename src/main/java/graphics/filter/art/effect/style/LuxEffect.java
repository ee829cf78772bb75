package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.LuxPreset;
import graphics.filter.art.render.RenderConfig;

/** The "lux" style: the graph of LuxPreset. */
public class LuxEffect extends PresetEffect {
    public LuxEffect(Context context, RenderConfig settings) {
        super(context, settings, LuxPreset::new);
    }
}
