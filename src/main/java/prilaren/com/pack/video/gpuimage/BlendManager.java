package prilaren.com.pack.video.gpuimage;

import java.util.EnumMap;
import java.util.Map;

import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.point.model.BlendModes;

/**
 * Keeps one BlendModes per blend mode for the GL thread of the compositor; init and release run
 * on that thread.
 */
public class BlendManager {
    private static final BlendManager instance = new BlendManager();
    private final Map<BlendModes.BlendMode, BlendModes> blendModes = new EnumMap<>(BlendModes.BlendMode.class);

    public static BlendManager getInstance() {
        return instance;
    }

    public void init() {
        release();
    }

    /** The renderer for the blend's mode, made on first use; null when the blend has no mode. */
    public BlendModes getBlendModes(Blend blend) {
        if (blend == null || blend.blendMode == null) {
            return null;
        }
        BlendModes modes = blendModes.get(blend.blendMode);
        if (modes == null) {
            modes = new BlendModes(blend.blendMode);
            blendModes.put(blend.blendMode, modes);
        }
        return modes;
    }

    public void release() {
        for (BlendModes modes : blendModes.values()) {
            modes.release();
        }
        blendModes.clear();
    }
}
