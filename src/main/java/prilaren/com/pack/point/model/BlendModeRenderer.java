package prilaren.com.pack.point.model;

import prilaren.com.pack.manager.IntensityMixFactory;
import prilaren.com.pack.video.gpuimage.Rotation;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.blend.ScaledMixtureFilter;

/**
 * A layer blend mode on the GPU: draws a base texture with a layer texture blended over it, at an
 * opacity, into the bound framebuffer. Built on the mixer IntensityMixFactory makes for the mode.
 */
public class BlendModeRenderer {

    /** Blend modes in the order of the blend list (TemplateLayer's blendType - 1). */
    public enum BlendMode {
        NORMAL("normal"), MULTIPLY("multiply"), COLOR_BURN("colorburn"), LIGHTEN("lighten"), SCREEN("screen"),
        COLOR_DODGE("colordodge"), LINEAR_DODGE("lineardodge"), OVERLAY("overlay"), SOFT_LIGHT("softlight"),
        HARD_LIGHT("hardlight"), VIVID_LIGHT("vividlight"), LINEAR_LIGHT("linearlight"), PIN_LIGHT("pinlight"),
        HARD_MIX("hardmix"), DIFFERENCE("difference"), EXCLUSION("exclusion"), DIVIDE("divide"), HUE("hue"),
        COLOR("color");

        public final String mixerName;

        BlendMode(String mixerName) {
            this.mixerName = mixerName;
        }
    }

    private final ScaledMixtureFilter mixer;

    public BlendModeRenderer(BlendMode mode) {
        mixer = IntensityMixFactory.getInstance().createMixer(mode.mixerName, 1f);
        // Both inputs are framebuffer textures: read them row for row.
        mixer.setRotation(prilaren.com.pack.video.gpuimage.Rotation.NORMAL, false, true);
    }

    /** Draws baseTexture with layerTexture blended over it at opacity (0..1). */
    public void apply(int baseTexture, int layerTexture, float opacity) {
        if (!mixer.isInitialized()) {
            mixer.init();
        }
        mixer.setTextureId(layerTexture, false);
        mixer.setScaleFactor(opacity);
        mixer.onDraw(baseTexture, GlUtils.VERTEX_BUFFER, GlUtils.FLIPPED_TEX_COORD_BUFFER);
    }

    public void release() {
        mixer.destroy();
    }
}
