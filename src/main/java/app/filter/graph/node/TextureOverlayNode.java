package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

import graphics.filter.art.render.adjust.TextureBlendFilter;

/** Overlays a texture bitmap on the image (TextureBlendFilter, slot 1). */
public class TextureOverlayNode extends TextureBlendFilter {
    public TextureOverlayNode(Context context, RenderContext rc, Bitmap texture) {
        this(context, rc, 3.0f, texture);
    }

    /** amount 3 is the full overlay; less fades it. */
    protected TextureOverlayNode(Context context, RenderContext rc, float amount, Bitmap texture) {
        super(context, rc);
        setAmount(amount / 3.0f);
        setInputBitmap(1, texture);
    }
}
