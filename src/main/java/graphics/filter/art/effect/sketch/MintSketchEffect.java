package graphics.filter.art.effect.sketch;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.LutFilter;
import graphics.filter.art.render.RenderConfig;
import graphics.filter.art.util.BitmapLoader;

/** Mint: fresh colours from the parco table, thin lines on cotton paper. */
public class MintSketchEffect extends HatchSketchEffect {
    public MintSketchEffect(Context context, RenderConfig settings) {
        super(context, settings, new LutFilter(context, settings, 0.6f, 1.1f, 0.05f, BitmapLoader.load(context, R.drawable.lut_parco)),
                0.8f, 1.0f, 1, 0.1f, 0, R.drawable.cottonpaper);
    }
}
