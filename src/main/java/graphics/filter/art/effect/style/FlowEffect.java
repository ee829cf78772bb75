package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.FlowPreset;
import graphics.filter.art.render.RenderConfig;

/** The "flow" style: the graph of FlowPreset. */
public class FlowEffect extends PresetEffect {
    public FlowEffect(Context context, RenderConfig settings) {
        super(context, settings, FlowPreset::new);
    }
}
