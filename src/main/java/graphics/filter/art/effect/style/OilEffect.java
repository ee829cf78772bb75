package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.OilPreset;
import graphics.filter.art.render.RenderConfig;

/** The "oil" style: the graph of OilPreset. */
public class OilEffect extends PresetEffect {
    public OilEffect(Context context, RenderConfig settings) {
        super(context, settings, OilPreset::new);
    }
}
