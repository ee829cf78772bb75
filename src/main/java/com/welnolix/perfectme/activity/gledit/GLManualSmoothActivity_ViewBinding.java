/*
 * Binds only the smoothing activity's texture view on top of the base bindings, and clears that
 * field and then the base ones on unbind; a second unbind throws.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;
import com.cerdillac.phototoom.R;

public class GLManualSmoothActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {

    private GLManualSmoothActivity target;

    @UiThread
    public GLManualSmoothActivity_ViewBinding(GLManualSmoothActivity target, View source) {
        super(target, source);

        this.target = target;
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", ManualSmoothTextureView.class);
    }

    @Override
    public void unbind() {
        GLManualSmoothActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.textureView = null;
        super.unbind();
    }
}
