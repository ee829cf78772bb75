package graphics.filter.art.effect.style;

import android.content.Context;
import android.graphics.Bitmap;

import app.effect.ParamSet;
import app.filter.graph.node.RenderContext;
import app.filter.preset.Preset;
import graphics.filter.art.render.RenderConfig;

/**
 * A style effect that is one of the app.filter.preset presets: the preset wires its graph on a
 * context of this effect's sizes, and that graph becomes this effect's render graph. The presets
 * have fixed parameters, so there is nothing to adjust.
 */
public abstract class PresetEffect extends BaseEffect {
    protected interface PresetMaker {
        Preset make(Context context, RenderContext renderContext, Bitmap source);
    }

    protected PresetEffect(Context context, RenderConfig settings, PresetMaker maker) {
        super(context, settings);
        RenderContext rc = new RenderContext();
        if (settings != null) {
            rc.inputWidth = rc.width = settings.width;
            rc.inputHeight = rc.height = settings.height;
            rc.outputWidth = settings.outputWidth;
            rc.outputHeight = settings.outputHeight;
        }
        maker.make(context, rc, null);
        renderer = rc.graph;
    }

    @Override
    public ParamSet getDefaultParams() {
        return new ParamSet();
    }

    @Override
    public void applyParams(ParamSet newParams) {
    }
}
