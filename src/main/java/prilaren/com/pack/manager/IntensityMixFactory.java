/*
 * Maps a blend-mode keyword to a new ScaledMixtureFilter subclass built with a caller-supplied
 * intensity. The factory keeps no state of its own. getInstance lazily creates the single instance
 * and repeats the null check inside the class lock, so threads racing on first use end up with one
 * object.
 */
package prilaren.com.pack.manager;

import android.util.Log;

import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.ColorBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.ColorBurnBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.ColorDodgeBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.DifferenceBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.DivideBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.ExclusionBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.HardLightBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.HardMixBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.HueBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.LightenBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.LinearDodgeBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.LinearLightBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.MultiplyBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.NormalBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.OpacityBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.OverlayBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.PinLightBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.ScreenBlendModeFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.SoftLightBlendFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.VividLightBlendFilter;

public class IntensityMixFactory {
    private static IntensityMixFactory instance;
    /**
     * Private so that getInstance is the only way to obtain the factory.
     */
    private IntensityMixFactory(){

    }

    public static IntensityMixFactory getInstance() {
        if(instance ==null){
            synchronized (IntensityMixFactory.class){
                if(instance ==null){
                    instance = new IntensityMixFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are lowercase and matched exactly, so "Overlay" or "soft light" falls through to
     * default. Every call returns a fresh filter, and intensity goes to the constructor unchanged,
     * with no range check here. A null name makes the String switch throw NullPointerException,
     * because Java switches on a String by calling its hashCode.
     */
    public ScaledMixtureFilter createMixer(String name, float intensity){
        ScaledMixtureFilter mixtureFilter = null;
        switch (name){
            case "softlight":
                mixtureFilter = new SoftLightBlendFilter(intensity);
                break;
            case "lineardodge":
                mixtureFilter = new LinearDodgeBlendFilter(intensity);
                break;
            case "linearlight":
                mixtureFilter = new LinearLightBlendFilter(intensity);
                break;
            case "vividlight":
                mixtureFilter = new VividLightBlendFilter(intensity);
                break;
            case "divide":
                mixtureFilter = new DivideBlendFilter(intensity);
                break;
            case "opacity":
                mixtureFilter = new OpacityBlendFilter(intensity);
                break;
            case "overlay":
                mixtureFilter = new OverlayBlendFilter(intensity);
                break;
            case "normal":
                mixtureFilter = new NormalBlendFilter(intensity);
                break;
            case "screen":
                mixtureFilter = new ScreenBlendModeFilter(intensity);
                break;
            case "hardlight":
                mixtureFilter = new HardLightBlendFilter(intensity);
                break;
            case "pinlight":
                mixtureFilter = new PinLightBlendFilter(intensity);
                break;
            case "hue":
                mixtureFilter = new HueBlendFilter(intensity);
                break;
            case "color":
                mixtureFilter = new ColorBlendFilter(intensity);
                break;
            case "lighten":
                mixtureFilter = new LightenBlendFilter(intensity);
                break;
            case "multiply":
                mixtureFilter = new MultiplyBlendFilter(intensity);
                break;
            case "hardmix":
                mixtureFilter = new HardMixBlendFilter(intensity);
                break;
            case "colordodge":
                mixtureFilter = new ColorDodgeBlendFilter(intensity);
                break;
            case "exclusion":
                mixtureFilter = new ExclusionBlendFilter(intensity);
                break;
            case "difference":
                mixtureFilter = new DifferenceBlendFilter(intensity);
                break;
            case "colorburn":
                mixtureFilter = new ColorBurnBlendFilter(intensity);
                break;
            // An unknown key still yields a working filter: a NormalBlendFilter with the same
            // intensity, plus an error-level log naming the key. A misspelled mode therefore
            // changes the blend instead of failing.
            default:
                mixtureFilter = new NormalBlendFilter(intensity);
                Log.e("IntensityMixFactory", "can not find "+name);
                break;
        }
        return  mixtureFilter;
    }

}
