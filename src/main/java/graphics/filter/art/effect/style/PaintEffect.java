package graphics.filter.art.effect.style;

import android.content.Context;

import app.filter.preset.PaintPreset;
import graphics.filter.art.render.RenderConfig;

/** The "paint" style: the graph of PaintPreset. */
public class PaintEffect extends PresetEffect {
    public PaintEffect(Context context, RenderConfig settings) {
        super(context, settings, PaintPreset::new);
    }
}
