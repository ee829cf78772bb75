package prilaren.com.pack.video.gpuimage;

import java.util.EnumMap;
import java.util.Map;

import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.point.model.BlendModeRenderer;

/**
 * Keeps one BlendModeRenderer per blend mode for the GL thread of the compositor; init and release run
 * on that thread.
 */
public class BlendManager {
    private static final BlendManager instance = new BlendManager();
    private final Map<BlendModeRenderer.BlendMode, BlendModeRenderer> renderers = new EnumMap<>(BlendModeRenderer.BlendMode.class);

    public static BlendManager getInstance() {
        return instance;
    }

    public void init() {
        release();
    }

    /** The renderer for the blend's mode, made on first use; null when the blend has no mode. */
    public BlendModeRenderer getRenderer(Blend blend) {
        if (blend == null || blend.blendMode == null) {
            return null;
        }
        BlendModeRenderer renderer = renderers.get(blend.blendMode);
        if (renderer == null) {
            renderer = new BlendModeRenderer(blend.blendMode);
            renderers.put(blend.blendMode, renderer);
        }
        return renderer;
    }

    public void release() {
        for (BlendModeRenderer renderer : renderers.values()) {
            renderer.release();
        }
        renderers.clear();
    }
}
