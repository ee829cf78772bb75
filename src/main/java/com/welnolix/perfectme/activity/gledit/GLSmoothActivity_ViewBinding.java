/*
 * Binds the smoothing screen's texture, touch and slider views into GLSmoothActivity after the
 * base binding, and sends cancel-button clicks to clickCancel through a debouncing listener.
 * unbind clears these fields and the listener before the base unbind, and a second call throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.texture.SmoothTextureView;
import com.cerdillac.phototoom.R;

public class GLSmoothActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {
    private GLSmoothActivity target;

    /**
     * Cancel button kept so unbind can remove its listener.
     */
    private View viewCancel;

    @UiThread
    public GLSmoothActivity_ViewBinding(final GLSmoothActivity target, View source) {
        super(target, source);

        this.target = target;

        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", SmoothTextureView.class);
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLBaseFaceTouchView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'seekBar'", SeekBar.class);
        View view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'clickCancel'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCancel();
            }
        });
    }

    @Override
    public void unbind() {
        GLSmoothActivity target = this.target;
        // A repeated unbind finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textureView = null;
        target.touchView = null;
        target.seekBar = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;

        super.unbind();
    }
}
