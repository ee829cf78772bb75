package graphics.filter.art.effect.sketch;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Technical drawing: hard grey tones with blue ink lines, no paper. */
public class TechnicalSketchEffect extends HatchSketchEffect {
    public TechnicalSketchEffect(Context context, RenderConfig settings) {
        super(context, settings, new ToneFilter(context, settings, 0.0f, 1.6f, 0.0f),
                1.2f, 0.5f, 1, 0.05f, R.drawable.mtr_blueink, 0);
    }
}
