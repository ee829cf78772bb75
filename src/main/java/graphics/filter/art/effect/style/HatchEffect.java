/*
 * A HatchSketchEffect preset.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.effect.sketch.HatchSketchEffect;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Hatch: strong cross-hatching. */
public class HatchEffect extends HatchSketchEffect {
    public HatchEffect(Context context, RenderConfig settings) {
        // Its fourth float, 0.25, is the largest of all hatch presets; the tone filter's third
        // argument is 0.
        super(context, settings, new ToneFilter(context, settings, 0.0f, 1.2f, 0.0f),
                0.8f, 1.0f, 1, 0.25f, 0, R.drawable.cottonpaper);
    }
}
