package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

/** Material texture overlay; amount 3 is full strength. */
public class MaterialOverlayNode extends TextureOverlayNode {
    public MaterialOverlayNode(Context context, RenderContext rc, float amount, Bitmap texture) {
        super(context, rc, amount, texture);
    }
}
