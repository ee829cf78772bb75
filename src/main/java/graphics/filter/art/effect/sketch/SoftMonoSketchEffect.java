package graphics.filter.art.effect.sketch;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.ToneFilter;
import graphics.filter.art.render.RenderConfig;

/** Soft mono: low-contrast grey with soft wide lines on cotton paper. */
public class SoftMonoSketchEffect extends HatchSketchEffect {
    public SoftMonoSketchEffect(Context context, RenderConfig settings) {
        super(context, settings, new ToneFilter(context, settings, 0.0f, 0.8f, 0.1f),
                0.5f, 1.5f, 2, 0.12f, 0, R.drawable.cottonpaper);
    }
}
