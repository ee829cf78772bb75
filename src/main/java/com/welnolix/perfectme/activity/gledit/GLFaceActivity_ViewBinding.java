/*
 * Connects GLFaceActivity's view fields to its layout, after the base binding has run. Each field
 * is filled with a required view of the expected type. layoutList is built in the order width,
 * cheek, jaw, chin, and the activity's tab constants rely on that order. unbind clears these
 * fields and then the base ones.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.seekbar.MySeekBar;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.cerdillac.phototoom.R;

public class GLFaceActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {
    private GLFaceActivity target;

    @UiThread
    public GLFaceActivity_ViewBinding(GLFaceActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or has a different
        // view type.
        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", FaceTextureView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'seekBar'", MySeekBar.class);
        target.layoutList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.rl_width, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_cheek, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_jaw, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.rl_chin, "field 'layoutList'", LinearLayout.class));
    }

    @Override
    public void unbind() {
        GLFaceActivity target = this.target;
        // A second unbind throws because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.touchView = null;
        target.textureView = null;
        target.seekBar = null;
        target.layoutList = null;

        // Base-class fields are cleared only after this class has released its own.
        super.unbind();
    }
}
