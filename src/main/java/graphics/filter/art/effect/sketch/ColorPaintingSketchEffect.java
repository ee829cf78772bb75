/*
 * Configures the shared hatch chain with a tone filter first, outline 0.6, detail 1.5, line width
 * 1, abstractness 0.15, no ink texture (id 0) and fabric canvas paper.
 */
package graphics.filter.art.effect.sketch;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Colour painting: rich colours, light lines, on canvas. */
public class ColorPaintingSketchEffect extends HatchSketchEffect {
    public ColorPaintingSketchEffect(Context context, RenderConfig settings) {
        // With detail 1.5 the outline filter gets 0.05 × (2 − 1.5) = 0.025, and abstraction and
        // hatch both start at 10 × 0.15 = 1.5.
        super(context, settings, new ToneFilter(context, settings, 1.4f, 1.1f, 0.05f),
                0.6f, 1.5f, 1, 0.15f, 0, R.drawable.fabriccanvas);
    }
}
