/*
 * Uses Filter's pass-through shader to copy its input into its own framebuffer.
 */
package graphics.filter.art.render;

import android.content.Context;

/** Passes its input through. */
public class BasicFilter extends Filter {
    public BasicFilter(Context context, RenderConfig config) {
        super(context, config);
    }
}
