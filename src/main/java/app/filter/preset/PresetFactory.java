/*
 * Maps a display name to a new preset instance built over the given bitmap, falling back to
 * DefaultPreset for names it does not know.
 */
package app.filter.preset;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Locale;

import app.filter.graph.node.RenderContext;

public final class PresetFactory {
    /**
     * Each call constructs a fresh preset, so that preset's constructor, with its resource loads,
     * runs again. A null name throws NullPointerException at toLowerCase.
     */
    public static Preset create(String name, Context ctx,
                                RenderContext renderContext,
                                Bitmap src) {

        // Lowercasing with Locale.ROOT makes the match case-insensitive and independent of the
        // device locale. For example, "Lux 1" selects LuxPreset, while "lux1", without the space,
        // falls through to default.
        switch (name.toLowerCase(Locale.ROOT)) {
        case "dark 1":
            return new DarkPreset(ctx, renderContext, src);
        case "rich 1":
            return new RichPreset(ctx, renderContext, src);
        case "flow 1":
            return new FlowPreset(ctx, renderContext, src);
        case "stamp 1":
            return new StampPreset(ctx, renderContext, src);
        case "obama 1":
            return new ObamaPreset(ctx, renderContext, src);
        case "oil 1":
            return new OilPreset(ctx, renderContext, src);
        case "paint 1":
            return new PaintPreset(ctx, renderContext, src);
        case "comics 1":
            return new ComicsPreset(ctx, renderContext, src);
        case "ink 1":
            return new InkPreset(ctx, renderContext, src);
        case "lively 1":
            return new LivelyPreset(ctx, renderContext, src);
        case "grunge 1":
            return new GrungePreset(ctx, renderContext, src);
        case "lux 1":
            return new LuxPreset(ctx, renderContext, src);
        default:
            return new DefaultPreset(ctx, renderContext, src);
        }
    }
}
