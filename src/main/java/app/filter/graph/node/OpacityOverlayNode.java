package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

/** Overlay of a texture whose alpha sets where it shows. */
public class OpacityOverlayNode extends TextureOverlayNode {
    public OpacityOverlayNode(Context context, RenderContext rc, Bitmap texture) {
        super(context, rc, texture);
    }
}
