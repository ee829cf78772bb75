/*
 * A HatchSketchEffect preset, the only one here that passes a nonzero drawable in both slots: a
 * pen-ink material and cotton paper.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.effect.sketch.HatchSketchEffect;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Scribble: loose pen-ink strokes over muted colours. */
public class ScribbleEffect extends HatchSketchEffect {
    public ScribbleEffect(Context context, RenderConfig settings) {
        // The tone filter's first argument, 0.5, is the highest among the hatch presets.
        super(context, settings, new ToneFilter(context, settings, 0.5f, 1.3f, 0.0f),
                1.5f, 0.8f, 2, 0.2f, R.drawable.mtr_penink3, R.drawable.cottonpaper);
    }
}
