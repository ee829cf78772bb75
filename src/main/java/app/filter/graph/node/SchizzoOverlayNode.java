/*
 * Overlay at TextureOverlayNode's default amount 3, passed to setAmount as 3 / 3 = 1.
 */
package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

/** Sketch-stroke (schizzo) texture overlay. */
public class SchizzoOverlayNode extends TextureOverlayNode {
    public SchizzoOverlayNode(Context context, RenderContext rc, Bitmap texture) {
        super(context, rc, texture);
    }
}
