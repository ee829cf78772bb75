/*
 * Holds the slider positions for every photo adjustment tool. Two-sided sliders are neutral at 50,
 * while grain, blur, vignette, fade and glow are neutral at 0. Instances are built as copies, or
 * from Feature parameters that mapToProgress converts from the -100..100 scale to 0..100.
 * updateAdjustHint and isDefaultVal both test against these neutral values, so a new slider needs
 * its default, the full constructor, both checks and the button list kept in step.
 */
package prilaren.com.pack.bean.adjust;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.bean.feature.FeatureParams;
import prilaren.com.pack.view.VipRadioButton;

public class Adjust {

    /*--------------自定义效果-----------------*/
    public int grainProgress = 0;
    public int exposureProgress = 50;
    public int contrastProgress = 50;
    public int saturationProgress = 50;
    public int vibranceProgress = 50;
    public int sharpenProgress = 50;
    public int hueProgress = 50;
    public int tempProgress = 50;
    public int highlightsProgress = 50;
    public int shadowsProgress = 50;
    public int blurProgress = 0;
    public int brightnessProgress = 50;
    public int ambianceProgress = 50;

    public int vignetteProgress = 0;

    public int fadeProgress = 0;

    public int tintProgress = 50;

    @Nullable
    public HSL hsl = new HSL();

    public int glowProgress = 0;

    @NonNull
    public Highlight highlight = new Highlight();

    public Adjust() {
    }

    public Adjust(Adjust o) {
        // Copies every field; HSL and Highlight are copied through their own copy constructors.
        this(o.hsl, o.highlight,
                o.grainProgress, o.exposureProgress, o.contrastProgress, o.saturationProgress, o.vibranceProgress,
                o.sharpenProgress, o.hueProgress, o.tempProgress, o.highlightsProgress, o.shadowsProgress,
                o.blurProgress, o.brightnessProgress, o.ambianceProgress, o.vignetteProgress, o.fadeProgress,
                o.tintProgress, o.glowProgress);
    }

    public Adjust(Feature.Params adjust) {
        // Clarity feeds the sharpen slider. Highlights, shadows and tint stay at 50, and grain,
        // blur, vignette, fade and glow stay at 0.
        this(null, new Highlight(), 0, mapToProgress(adjust.Exposure), mapToProgress(adjust.Contrast),
                mapToProgress(adjust.Saturation), mapToProgress(adjust.Vibrance), mapToProgress(adjust.Clarity),
                mapToProgress(adjust.Hue), mapToProgress(adjust.Temperature), 50, 50, 0,
                mapToProgress(adjust.Brightness), mapToProgress(adjust.Ambiance), 0, 0,
                50, 0);
    }

    public Adjust(FeatureParams params) {
        // Only blur comes from the params; every other slider is left at its neutral value.
        this(null, new Highlight(), 0, 50, 50,
                50, 50, 50,
                50, 50, 50, 50,
                mapToProgress(params.Blur), 50, 50, 0,
                0, 50, 0);
    }

    public Adjust(@Nullable HSL hsl, @NonNull Highlight highlight,
                               int grainProgress, int exposureProgress, int contrastProgress, int saturationProgress,
                               int vibranceProgress, int sharpenProgress, int hueProgress, int tempProgress,
                               int highlightsProgress, int shadowsProgress, int blurProgress, int brightnessProgress,
                               int ambianceProgress, int vignetteProgress, int fadeProgress, int tintProgress, int glowProgress) {
        // new HSL(null) resets to all 0.5, so hsl is non-null after this constructor even when
        // null was passed.
        this.hsl = new HSL(hsl);
        this.highlight = new Highlight(highlight);

        this.grainProgress = grainProgress;
        this.exposureProgress = exposureProgress;
        this.contrastProgress = contrastProgress;
        this.saturationProgress = saturationProgress;
        this.vibranceProgress = vibranceProgress;
        this.sharpenProgress = sharpenProgress;
        this.hueProgress = hueProgress;
        this.tempProgress = tempProgress;
        this.highlightsProgress = highlightsProgress;
        this.shadowsProgress = shadowsProgress;
        this.blurProgress = blurProgress;
        this.brightnessProgress = brightnessProgress;
        this.ambianceProgress = ambianceProgress;
        this.vignetteProgress = vignetteProgress;
        this.fadeProgress = fadeProgress;
        this.tintProgress = tintProgress;
        this.glowProgress = glowProgress;
    }

    /**
     * Expects at least 19 buttons in the fixed order shown. A button's hint is on when its slider
     * is away from neutral, and the HSL hint is off when hsl is null.
     */
    public void updateAdjustHint(List<VipRadioButton> adjustBtns) {
        adjustBtns.get(0).setHint(grainProgress != 0);//Grain
        adjustBtns.get(1).setHint(exposureProgress != 50);//Exposure
        adjustBtns.get(2).setHint(contrastProgress != 50);//Contrast
        adjustBtns.get(3).setHint(saturationProgress != 50);//Saturation
        adjustBtns.get(4).setHint(vibranceProgress != 50);//Vibrance
        adjustBtns.get(5).setHint(sharpenProgress != 50);//Sharpen
        adjustBtns.get(6).setHint(hueProgress != 50);//Hue
        adjustBtns.get(7).setHint(tempProgress != 50);//Temperature
        adjustBtns.get(8).setHint(highlightsProgress != 50);//Highlights
        adjustBtns.get(9).setHint(shadowsProgress != 50);//Shadows
        adjustBtns.get(10).setHint(blurProgress != 0);//Blur
        adjustBtns.get(11).setHint(brightnessProgress != 50);//Brightness
        adjustBtns.get(12).setHint(ambianceProgress != 50);//Ambiance
        adjustBtns.get(13).setHint(vignetteProgress != 0);//Vignette
        adjustBtns.get(14).setHint(fadeProgress != 0);//Fade
        adjustBtns.get(15).setHint(tintProgress != 50);//Tint
        adjustBtns.get(16).setHint(hsl != null && !hsl.isDefaultVal());
        adjustBtns.get(17).setHint(glowProgress != 0); // Glow
        adjustBtns.get(18).setHint(!highlight.isDefaultVal()); // Highlight
    }

    @JsonIgnore
    public static int mapToProgress(int values) {
        // Maps -100..100 onto 0..100, so -100 gives 0, 0 gives 50 and 100 gives 100. Integer
        // division truncates toward zero, so -1 gives 99/2 = 49 and 1 gives 101/2 = 50.
        return (values + 100) / 2;
    }

    @JsonIgnore
    public boolean isDefaultVal() {
        // A null hsl counts as default here, matching the hint logic.
        if (grainProgress == 0 && exposureProgress == 50 && contrastProgress == 50
                && saturationProgress == 50 && vibranceProgress == 50 && sharpenProgress == 50
                && hueProgress == 50 && tempProgress == 50 && highlightsProgress == 50
                && shadowsProgress == 50 && blurProgress == 0 && brightnessProgress == 50
                && ambianceProgress == 50 && vignetteProgress == 0 && fadeProgress == 0
                && tintProgress == 50
                && (hsl == null || hsl.isDefaultVal())
                && glowProgress == 0
                && highlight.isDefaultVal()) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean haveVip() {
        boolean result = true;
        return result;
    }

    @JsonIgnore
    public void removeVip() {
    }

}
