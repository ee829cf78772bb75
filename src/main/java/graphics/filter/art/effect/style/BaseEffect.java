package graphics.filter.art.effect.style;

import android.content.Context;

import app.effect.EffectController;
import app.effect.ParamSet;
import graphics.filter.art.render.RenderConfig;

/**
 * An art effect: a render graph wired in the subclass constructor, with adjustable parameters.
 * apply runs the graph on a texture at the size last set and keeps the result in textureId.
 */
public abstract class BaseEffect extends EffectController {
    /** The last result of apply; -1 before the first. */
    public int textureId = -1;

    protected BaseEffect(Context context, RenderConfig settings) {
        super(context, settings);
    }

    public abstract ParamSet getDefaultParams();

    public abstract void applyParams(ParamSet newParams);

    public void setSize(int width, int height) {
        setSettings(new RenderConfig(width, height, width, height));
    }

    public int apply(int inputTexture) {
        textureId = process(inputTexture);
        return textureId;
    }
}
