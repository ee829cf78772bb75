/*
 * Records a layer's glitch effect for undo under type code 7, copied so later edits leave the
 * record unchanged.
 */
package prilaren.com.pack.undo;

import prilaren.com.pack.bean.Effect;
import prilaren.com.pack.bean.layers.Layer;

public class GlitchAction extends UndoOperate {

    public Effect glitch;

    /**
     * A null glitch is stored as the shared Effect.originalGlitch.
     */
    public GlitchAction(Layer layer) {
        super(layer.id);

        // Effect.originalGlitch is shared and kept by reference, not copied.
        glitch = layer.glitch != null ? new Effect(layer.glitch) : Effect.originalGlitch;

        type = 7;
    }

    public GlitchAction(long layerId) {
        super(layerId);

        glitch = Effect.originalGlitch;

        type = 7;
    }
}
