package app.filter.graph.node;

import android.content.Context;
import android.graphics.Bitmap;

/** A vintage look: tone and a lookup in the vintage colour table (LutFilter). */
public class VintageNode extends LutNode {
    public VintageNode(Context context, RenderContext rc, float saturation, float contrast, float brightness, Bitmap lut) {
        super(context, rc, saturation, contrast, brightness, lut);
    }
}
