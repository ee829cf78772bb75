/*
 * A HatchSketchEffect preset; this class only chooses the arguments.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.effect.sketch.HatchSketchEffect;
import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Graphite: dark grey tones and wider lines. */
public class GraphiteEffect extends HatchSketchEffect {
    public GraphiteEffect(Context context, RenderConfig settings) {
        // Uses the same drawables as PencilSketchEffect, with tone arguments 1.5 and −0.05 and
        // integer 2.
        super(context, settings, new ToneFilter(context, settings, 0.0f, 1.5f, -0.05f),
                1.2f, 1.0f, 2, 0.15f, 0, R.drawable.cottonpaper);
    }
}
