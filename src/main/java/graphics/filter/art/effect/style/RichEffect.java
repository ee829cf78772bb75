package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.RichPreset;
import graphics.filter.art.render.RenderConfig;

/** The "rich" style: the graph of RichPreset. */
public class RichEffect extends PresetEffect {
    public RichEffect(Context context, RenderConfig settings) {
        super(context, settings, RichPreset::new);
    }
}
