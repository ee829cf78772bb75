/*
 * Maps a filter name to a newly built effect. The name is lowercased and matched in full against
 * fixed English and Chinese keys, and the chosen class is constructed with the given Context and
 * RenderConfig. Only two keys also pass photoPath on; every other key ignores it. A name that
 * matches no key falls through to DefaultEffect, so a result is always returned. Every call
 * constructs a fresh object, and nothing is cached between calls.
 */
package app.effect;

import android.content.Context;

import graphics.filter.art.effect.sketch.ColorPaintingSketchEffect;
import graphics.filter.art.effect.sketch.FountainPenSketchEffect;
import app.effect.sketch.InkSketchEffect;
import app.effect.sketch.LutSketchEffect;
import graphics.filter.art.effect.sketch.MintSketchEffect;
import graphics.filter.art.effect.sketch.PencilSketchEffect;
import app.effect.sketch.PhotoSketchEffect;
import graphics.filter.art.effect.sketch.RealisticSketchEffect;
import graphics.filter.art.effect.sketch.SoftMonoSketchEffect;
import graphics.filter.art.effect.sketch.TechnicalSketchEffect;
import graphics.filter.art.effect.style.BaseEffect;
import graphics.filter.art.effect.style.BloomEffect;
import graphics.filter.art.effect.style.BoldEffect;
import graphics.filter.art.effect.style.CanvasEffect;
import graphics.filter.art.effect.style.CartoonEffect;
import graphics.filter.art.effect.style.ChildEffect;
import graphics.filter.art.effect.style.CoalEffect;
import graphics.filter.art.effect.style.ComicsEffect;
import graphics.filter.art.effect.style.DarkEffect;
import graphics.filter.art.effect.style.FlagEffect;
import graphics.filter.art.effect.style.FlowEffect;
import graphics.filter.art.effect.style.GrainEffect;
import graphics.filter.art.effect.style.GraphiteEffect;
import graphics.filter.art.effect.style.GrungeEffect;
import graphics.filter.art.effect.style.HatchEffect;
import graphics.filter.art.effect.style.InkEffect;
import graphics.filter.art.effect.style.LivelyEffect;
import graphics.filter.art.effect.style.LuxEffect;
import graphics.filter.art.effect.style.ObamaEffect;
import graphics.filter.art.effect.style.OilEffect;
import graphics.filter.art.effect.style.OldtimerEffect;
import graphics.filter.art.effect.style.PaintEffect;
import graphics.filter.art.effect.style.PixyEffect;
import graphics.filter.art.effect.style.RichEffect;
import graphics.filter.art.effect.style.RingoEffect;
import graphics.filter.art.effect.style.ScribbleEffect;
import graphics.filter.art.effect.style.SketchEffect;
import graphics.filter.art.effect.style.SketchPencilEffect;
import graphics.filter.art.effect.style.StampEffect;
import graphics.filter.art.effect.style.SweetEffect;
import graphics.filter.art.effect.style.WatercolorEffect;
import graphics.filter.art.render.RenderConfig;

import java.util.Locale;

/**
 * Has no state; its only member is the static create method.
 */
public final class EffectFactory {

    /**
     * Two calls with the same name give two independent effects, each with its own render graph.
     */
    public static BaseEffect create(String filterName, Context context, RenderConfig settings, String photoPath) {
        // Left unassigned here; each case and the default assign it before leaving the switch,
        // which lets the single return compile.
        BaseEffect effect;

        // The name is lowercased with Locale.ROOT before matching, so "Canvas" and "CANVAS"
        // both select CanvasEffect. The Chinese keys are unchanged by lowercasing and must match
        // exactly. A null name throws NullPointerException.
        switch (filterName.toLowerCase(Locale.ROOT)) {
            // A string switch compares whole strings with equals. So "sketchpencil" never selects
            // the "sketch" case, and "sketch pencil" with a space matches neither and reaches the
            // default.
            case "canvas":
                effect = new CanvasEffect(context, settings);
                break;
            case "sketchpencil":
                effect = new SketchPencilEffect(context, settings);
                break;
            case "comics":
                effect = new ComicsEffect(context, settings);
                break;
            case "grunge":
                effect = new GrungeEffect(context, settings);
                break;
            case "lively":
                effect = new LivelyEffect(context, settings);
                break;
            case "sketch":
                effect = new SketchEffect(context, settings);
                break;
            case "scribble":
                effect = new ScribbleEffect(context, settings);
                break;
            // Builds InkEffect from the style package, a different class from the InkSketchEffect
            // chosen by "圆珠笔".
            case "ink":
                effect = new InkEffect(context, settings);
                break;
            case "lux":
                effect = new LuxEffect(context, settings);
                break;
            case "oil":
                effect = new OilEffect(context, settings);
                break;
            // Chinese keys have no English alias in this switch, so only their exact text selects
            // these sketch effects.
            case "薄荷":
                effect = new MintSketchEffect(context, settings);
                break;
            case "铅笔":
                effect = new PencilSketchEffect(context, settings);
                break;
            case "bold":
                effect = new BoldEffect(context, settings);
                break;
            case "coal":
                effect = new CoalEffect(context, settings);
                break;
            case "dark":
                effect = new DarkEffect(context, settings);
                break;
            case "flag":
                effect = new FlagEffect(context, settings);
                break;
            case "flow":
                effect = new FlowEffect(context, settings);
                break;
            case "pixy":
                effect = new PixyEffect(context, settings);
                break;
            case "rich":
                effect = new RichEffect(context, settings);
                break;
            // One of the two cases that pass photoPath on; the value is given to
            // RealisticSketchEffect as it is, null included.
            case "写实风":
                effect = new RealisticSketchEffect(context, settings, photoPath);
                break;
            // InkSketchEffect, PhotoSketchEffect and LutSketchEffect are the three classes here
            // taken from app.effect.sketch; every other effect comes from the library packages.
            case "圆珠笔":
                effect = new InkSketchEffect(context, settings);
                break;
            // PhotoSketchEffect decodes photoPath itself. When the path is null, or loading
            // throws, it wires a blurred shadow of its source instead, so a null path is accepted
            // here.
            case "抽象风":
                effect = new PhotoSketchEffect(context, settings, photoPath);
                break;
            case "bloom":
                effect = new BloomEffect(context, settings);
                break;
            case "child":
                effect = new ChildEffect(context, settings);
                break;
            case "grain":
                effect = new GrainEffect(context, settings);
                break;
            case "hatch":
                effect = new HatchEffect(context, settings);
                break;
            case "graphite":
                effect = new GraphiteEffect(context, settings);
                break;
            case "obama":
                effect = new ObamaEffect(context, settings);
                break;
            case "paint":
                effect = new PaintEffect(context, settings);
                break;
            case "ringo":
                effect = new RingoEffect(context, settings);
                break;
            case "stamp":
                effect = new StampEffect(context, settings);
                break;
            case "sweet":
                effect = new SweetEffect(context, settings);
                break;
            case "oldtimer":
                effect = new OldtimerEffect(context, settings);
                break;
            case "cartoon":
                effect = new CartoonEffect(context, settings);
                break;
            case "墨水钢笔":
                effect = new FountainPenSketchEffect(context, settings);
                break;
            case "彩色绘画":
                effect = new ColorPaintingSketchEffect(context, settings);
                break;
            case "技术绘画":
                effect = new TechnicalSketchEffect(context, settings);
                break;
            case "柔和黑白":
                effect = new SoftMonoSketchEffect(context, settings);
                break;
            case "蓝色墨水":
                effect = new LutSketchEffect(context, settings);
                break;
            case "watercolor":
                effect = new WatercolorEffect(context, settings);
                break;
            // Any name not listed, including one that differs only in spelling or spacing, gets
            // the pass-through DefaultEffect.
            default:
                effect = new DefaultEffect(context, settings);
        }

        return effect;
    }
}
