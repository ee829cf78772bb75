/*
 * A LUT colour grade, shade and a frame run in sequence; the LUT bitmap is loaded at construction.
 * No outline or abstraction filter is present, so nothing is adjustable.
 */
package graphics.filter.art.effect.style;

import android.content.Context;

import com.cerdillac.phototoom.R;

import graphics.filter.art.render.LutFilter;
import graphics.filter.art.render.adjust.ShadeFilter;
import graphics.filter.art.render.frame.FrameFilter;
import graphics.filter.art.util.BitmapLoader;
import graphics.filter.art.render.RenderConfig;

/** Oldtimer: faded vintage colours, shaded edges and a pale frame. */
public class OldtimerEffect extends ChainEffect {
    public OldtimerEffect(Context context, RenderConfig settings) {
        super(context, settings);
        FrameFilter frame = new FrameFilter(context, settings);
        // Configured before chain, which takes this instance as the last filter and therefore as
        // the output.
        frame.setParams(new float[]{8, 8, 224});
        chain(new LutFilter(context, settings, 0.3f, 1.1f, 0.0f, BitmapLoader.load(context, R.drawable.var_hono)),
                new ShadeFilter(context, settings), frame);
    }
}
