package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.StampPreset;
import graphics.filter.art.render.RenderConfig;

/** The "stamp" style: the graph of StampPreset. */
public class StampEffect extends PresetEffect {
    public StampEffect(Context context, RenderConfig settings) {
        super(context, settings, StampPreset::new);
    }
}
