/*
 * Paper overlay made with TextureOverlayNode's three-argument constructor, which fixes the amount
 * at 3, full strength.
 */
package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

/** Paper texture overlay. */
public class PaperOverlayNode extends TextureOverlayNode {
    public PaperOverlayNode(Context context, RenderContext rc, Bitmap texture) {
        super(context, rc, texture);
    }
}
