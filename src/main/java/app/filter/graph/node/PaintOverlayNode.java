package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

/** Paint-stroke texture overlay; amount 3 is full strength. */
public class PaintOverlayNode extends TextureOverlayNode {
    public PaintOverlayNode(Context context, RenderContext rc, float amount, Bitmap texture) {
        super(context, rc, amount, texture);
    }
}
