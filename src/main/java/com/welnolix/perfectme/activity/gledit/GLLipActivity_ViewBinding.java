/*
 * Fills GLLipActivity's view fields from the inflated layout after the base class has bound its
 * own fields, and clears them again on unbind. A view that is missing or has the wrong type makes
 * construction throw instead of leaving a field null.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.seekbar.MySeekBar;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.cerdillac.phototoom.R;

public class GLLipActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {

    /**
     * Held until unbind; null marks the bindings as already cleared.
     */
    private GLLipActivity target;

    @UiThread
    public GLLipActivity_ViewBinding(GLLipActivity target, View source) {
        // The base binding runs first, so the inherited fields are set before this class sets its
        // own.
        super(target, source);

        this.target = target;

        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
        target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", FaceTextureView.class);
        target.mySeekBar = Utils.findRequiredViewAsType(source, R.id.my_seek_bar, "field 'mySeekBar'", MySeekBar.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'seekBar'", MySeekBar.class);
        target.mIvLeft = Utils.findRequiredViewAsType(source, R.id.icon_left2, "field 'mIvLeft'", ImageView.class);
        target.mIvRight = Utils.findRequiredViewAsType(source, R.id.icon_right2, "field 'mIvRight'", ImageView.class);
        // The rows are listed in order size, width, height, brighten, smile, and that order fixes
        // the activity's tool indexes 0 to 4.
        target.layoutList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.ll_size, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_width, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_height, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_brighten, "field 'layoutList'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_smile, "field 'layoutList'", LinearLayout.class));
    }

    @Override
    public void unbind() {
        GLLipActivity target = this.target;
        if (target == null) {
            // A second unbind is rejected.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is dropped before the fields are cleared, so any later call fails the
        // check above.
        this.target = null;

        target.touchView = null;
        target.textureView = null;
        target.mySeekBar = null;
        target.seekBar = null;
        target.mIvLeft = null;
        target.mIvRight = null;
        target.layoutList = null;

        // The base fields are cleared last, after this class's own fields.
        super.unbind();
    }
}
