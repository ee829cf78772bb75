package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.ObamaPreset;
import graphics.filter.art.render.RenderConfig;

/** The "obama" style: the graph of ObamaPreset. */
public class ObamaEffect extends PresetEffect {
    public ObamaEffect(Context context, RenderConfig settings) {
        super(context, settings, ObamaPreset::new);
    }
}
