/*
 * Turns an effect name into a GpuFilterGroup for the GPU image pipeline. createFilter is the entry
 * point. Names in sDazzlingNames go to createComposedFilter, which builds a fixed chain for each
 * name from built-in filter classes, shader assets and bitmaps. Names in sPixelNames get one
 * ShaderFilter, and every other name gets one ShaderTimeFilter. Shader source is read from the
 * asset path "shaders/" plus the name, and a missing or empty shader yields a pass-through
 * GpuFilter, so an unknown name still returns a group rather than null.
 */
package prilaren.com.pack.manager;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.video.gpuimage.GpuFilterGroup;
import prilaren.com.pack.video.gpuimage.GpuFilter;
import prilaren.com.pack.video.gpuimage.filters.AmountFilter;
import prilaren.com.pack.video.gpuimage.filters.BlurFilter;
import prilaren.com.pack.video.gpuimage.filters.DuoToneFilter;
import prilaren.com.pack.video.gpuimage.filters.GlitchFilter;
import prilaren.com.pack.video.gpuimage.filters.IntensityFilter;
import prilaren.com.pack.video.gpuimage.filters.RadiusBlurFilter;
import prilaren.com.pack.video.gpuimage.filters.ShaderFilter;
import prilaren.com.pack.video.gpuimage.filters.ShaderTimeFilter;
import prilaren.com.pack.video.gpuimage.filters.SpookyFilter;
import prilaren.com.pack.video.gpuimage.filters.TwoInputFilter;
import prilaren.com.pack.video.gpuimage.filters.VcrDistortionFilter;
import prilaren.com.pack.video.gpuimage.filters.VhsStreakFilter;
import prilaren.com.pack.video.gpuimage.filters.WeirdFilter;
import prilaren.com.pack.video.gpuimage.blend.modes.OverlayBlendFilter;

public class FilterFactory {
    /**
     * Only membership matters here, through contains(), so the order of entries does not change
     * routing. Several names have no branch of their own in createComposedFilter: lowpass,
     * darkpass, sketch, Venue, OldTV, Visions, Dot, bnw and Luminance. These reach its final else
     * and become a single pass-through GpuFilter, and they are never loaded as shader assets.
     */
    public static final List<String> sDazzlingNames = new ArrayList<>();
    /**
     * Names here are built by createPrivateFilter, as a plain ShaderFilter read from "shaders/"
     * plus the name.
     */
    public static final List<String> sPixelNames = new ArrayList<>();
    static{
        sDazzlingNames.add("Dazzling");
        sDazzlingNames.add("Weird");
        sDazzlingNames.add("Spooky");
        sDazzlingNames.add("Vcrdistortion");
        sDazzlingNames.add("lowpass");
        sDazzlingNames.add("darkpass");
        sDazzlingNames.add("sketch");
        sDazzlingNames.add("Venue");
        sDazzlingNames.add("VHSStreak");
        sDazzlingNames.add("OldTV");
        sDazzlingNames.add("Blur");
        sDazzlingNames.add("Visions");
        sDazzlingNames.add("Dot");
        sDazzlingNames.add("bnw");
        sDazzlingNames.add("Luminance");
        sDazzlingNames.add("Scanvibrate2");
        sDazzlingNames.add("VHSStreak");

        sDazzlingNames.add("RGBGhost");
        sDazzlingNames.add("Coline");
        sDazzlingNames.add("BGhost");
        sDazzlingNames.add("DuoTone");

        sDazzlingNames.add("MagicParticles");
        sDazzlingNames.add("Glitter");
        sDazzlingNames.add("Bad TV");
    }
    static{
        sPixelNames.add("PixelGame");
        sPixelNames.add("RainDropsOnWindow");
        sPixelNames.add("RainDrops");
        sPixelNames.add("Star");
        sPixelNames.add("Stardust");
        sPixelNames.add("Snow");
        sPixelNames.add("Snowflake");
        sPixelNames.add("Facula");
        sPixelNames.add("GlitchEffect");
        sPixelNames.add("Fireworks");
        sPixelNames.add("SnowScreen");
        sPixelNames.add("SparksDrifting");
        sPixelNames.add("MasterSpark");
        sPixelNames.add("MotionBlur");
        sPixelNames.add("Blowout");
    }


    /**
     * The asset path has no extension added, so "Snow" reads "shaders/Snow". A null or empty name,
     * or an asset that reads as null or empty, gives a pass-through GpuFilter. Both outcomes are
     * logged at error level under the tag "createFilterByName".
     */
    private static GpuFilter createPrivateFilter(String name) {
        if(name==null || name.equals("")){
            return new GpuFilter();
        }
        String shaderCode = AssetUtil2.readShaderFromAsset("shaders/"+name);
        if (shaderCode != null&&!shaderCode.equals("")) {
            Log.e("FilterFactory", "createFilterByName: "+name);
            return new ShaderFilter(shaderCode);
        } else {
            Log.e("FilterFactory", "createFilterByName fail: "+name);
            return new GpuFilter();
        }
    }

    /**
     * Works the same way as createPrivateFilter but wraps the source in a ShaderTimeFilter. It is
     * used both for names in neither list and as a building block inside the composed chains,
     * where each missing asset quietly becomes a pass-through step.
     */
    public static GpuFilter createShaderFilter(String name) {
        if(name==null || name.equals("")){
            return new GpuFilter();
        }
        String shaderCode = AssetUtil2.readShaderFromAsset("shaders/"+name);
        if (shaderCode != null&&!shaderCode.equals("")) {
            Log.e("FilterFactory", "createFilterByName: "+name);
            return new ShaderTimeFilter(shaderCode);
        } else {
            Log.e("FilterFactory", "createFilterByName fail: "+name);
            return new GpuFilter();
        }
    }


    /**
     * Every path returns a GpuFilterGroup, even when it holds one filter. A null name is in neither
     * list, so it reaches createShaderFilter and comes back as a group with one pass-through
     * GpuFilter.
     */
    public static GpuFilter createFilter(String name){
        // The composed list is checked first, so a name added to both lists would take the
        // composed route.
        if(sDazzlingNames.contains(name)) {
            return createComposedFilter(name);
        }else{
            if (sPixelNames.contains(name)){
                // Pixel names are wrapped in a group too, so callers get the same type from every
                // route.
                GpuFilterGroup filterGroup = new GpuFilterGroup();
                GpuFilter filter = FilterFactory.createPrivateFilter(name);
                filterGroup.add(filter);
                return filterGroup;
            }else{
                GpuFilterGroup filterGroup = new GpuFilterGroup();
                GpuFilter filter = FilterFactory.createShaderFilter(name);
                filterGroup.add(filter);
                return filterGroup;
            }
        }
    }

    /**
     * Matching uses case-sensitive equals. The name must be non-null; createFilter guarantees this
     * because it only calls here for names found in sDazzlingNames. Each branch adds its steps to
     * the group in sequence.
     */
    private static GpuFilter createComposedFilter(String name) {
        GpuFilterGroup filterGroup = new GpuFilterGroup();
        if (name.equals("Blur")) {
            BlurFilter sharpenFilter = new BlurFilter();
            // The value 20.0f is passed to the RadiusBlurFilter constructor unchanged.
            RadiusBlurFilter radiusBlurFilter = new RadiusBlurFilter(20.0f);
            filterGroup.add(sharpenFilter);
            filterGroup.add(radiusBlurFilter);
        } else if (name.equals("Dazzling")) {
            GlitchFilter multiExposureFilter = new GlitchFilter();
            filterGroup.add(multiExposureFilter);

        } else if (name.equals("Weird")) {
            WeirdFilter weirdFilter = new WeirdFilter();
            filterGroup.add(weirdFilter);
        } else if (name.equals("Spooky")) {
            SpookyFilter spookyFilter = new SpookyFilter();
            filterGroup.add(spookyFilter);
        } else if (name.equals("Vcrdistortion")) {
            VcrDistortionFilter vcrDistortionFilter = new VcrDistortionFilter();
            filterGroup.add(vcrDistortionFilter);
        }else if(name.equals("Scanvibrate2")){
            // Each of the two shader steps falls back to pass-through on its own, so the group
            // always holds two filters even if an asset is missing.
            GpuFilter noiseFilter = FilterFactory.createShaderFilter("NoiseLine");
            GpuFilter wavyFilter = FilterFactory.createShaderFilter("WavyTwist");
            filterGroup.add(noiseFilter);
            filterGroup.add(wavyFilter);
        }else if(name.equals("Bad TV")){
            // The chain holds five steps: the three shader filters, an IntensityFilter set to
            // 0.35, and an OverlayBlendFilter at 0.4 whose second input is an asset bitmap.
            GpuFilter noiseFilter = FilterFactory.createShaderFilter("NoiseLine");
            GpuFilter wavyFilter = FilterFactory.createShaderFilter("WavyTwist");
            GpuFilter vFilter = FilterFactory.createShaderFilter("V-Move");
            // created but not added to the group
            FilterFactory.createShaderFilter("LineGlitch");
            IntensityFilter intensityFilter = new IntensityFilter();
            OverlayBlendFilter blendFilter = new OverlayBlendFilter(0.4f);

            // The bitmap is loaded synchronously on every creation of this chain, so each call
            // holds its own copy.
            Bitmap bitmap = BitmapUtil.loadAssetBitmap("filter/FO_7_V2.jpg");
            blendFilter.setBitmap(bitmap);
            intensityFilter.setIntensity(0.35f);

            filterGroup.add(noiseFilter);
            filterGroup.add(wavyFilter);
            filterGroup.add(vFilter);
            filterGroup.add(intensityFilter);
            filterGroup.add(blendFilter);
        }
        else if (name.equals("VHSStreak")) {
            VhsStreakFilter vhsStreakFilter = new VhsStreakFilter();
            filterGroup.add(vhsStreakFilter);
        } else if (name.equals("RGBGhost")) {
            String shaderCode = AssetUtil2.readShaderFromAsset("shaders/RgbShift");
            // Without this shader the group holds only the Glow step.
            if (shaderCode != null && !shaderCode.isEmpty()) {
                // 0.048 is the amount handed to the RgbShift shader. The Coline branch uses the
                // same shader with 0.017.
                AmountFilter filter = new AmountFilter(shaderCode, 0.048f);
                filterGroup.add(filter);
            }
            GpuFilter filter = FilterFactory.createShaderFilter("Glow");
            filterGroup.add(filter);
        } else if (name.equals("Coline")) {
            GpuFilter filter = FilterFactory.createShaderFilter("Edge");
            GpuFilter filter2 = FilterFactory.createShaderFilter("Linocut");
            filterGroup.add(filter);
            filterGroup.add(filter2);
            // Here RgbShift comes last, after Edge and Linocut. It is skipped entirely when the
            // asset is missing, instead of being replaced by a pass-through step.
            String shaderCode = AssetUtil2.readShaderFromAsset("shaders/RgbShift");
            if (shaderCode != null && !shaderCode.isEmpty()) {
                AmountFilter amountFilter = new AmountFilter(shaderCode, 0.017f);
                filterGroup.add(amountFilter);
            }
        } else if (name.equals("BGhost")) {
            GpuFilter filter = FilterFactory.createShaderFilter("Wobble");
            GpuFilter filter2 = FilterFactory.createShaderFilter("Solarize");
            GpuFilter filter3 = FilterFactory.createShaderFilter("Vignette");
            filterGroup.add(filter);
            filterGroup.add(filter2);
            filterGroup.add(filter3);
        } else if (name.equals("DuoTone")) {
            // Reads "shaders/DuoTone" because name equals "DuoTone" in this branch.
            String shaderCode = AssetUtil2.readShaderFromAsset("shaders/"+name);
            if (shaderCode != null && !shaderCode.isEmpty()) {
                DuoToneFilter filter = new DuoToneFilter(shaderCode);
                filterGroup.add(filter);
            }else{
                GpuFilter filter = new GpuFilter();
                filterGroup.add(filter);
            }
        }else if(name.equals("MagicParticles")){
            String shaderCode = AssetUtil2.readShaderFromAsset("shaders/"+name);
            if (shaderCode != null && !shaderCode.isEmpty()) {
                GpuFilter filter =new ShaderFilter(shaderCode);
                filterGroup.add(filter);
            }else{
                GpuFilter filter = new GpuFilter();
                filterGroup.add(filter);
            }
        }else if(name.equals("Glitter")){
            // The second texture, "shaders/Glitter.png", is loaded through the application context
            // only when the shader exists. On the fallback path no bitmap is read.
            String shaderCode = AssetUtil2.readShaderFromAsset("shaders/"+name);
            if (shaderCode != null && !shaderCode.isEmpty()) {
                TwoInputFilter filter =new TwoInputFilter(shaderCode);
                Bitmap bitmap = AssetUtil2.loadBitmapFromAsset(MyApplication.appContext, "shaders/Glitter.png");
                filter.setBitmap(bitmap);
                filterGroup.add(filter);
            }else{
                GpuFilter filter = new GpuFilter();
                filterGroup.add(filter);
            }
        } else {
            // Reached by listed names that have no branch above. They get one pass-through step.
            GpuFilter filter = new GpuFilter();
            filterGroup.add(filter);
        }

        // Every branch adds at least one filter, so the returned group is never empty.
        return filterGroup;
    }
}
