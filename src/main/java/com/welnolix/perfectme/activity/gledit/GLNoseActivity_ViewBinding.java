/*
 * Binds GLNoseActivity's touch view, texture view, seek bar and four option rows from the inflated
 * layout, after the base edit binding has run. unbind later clears them.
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

public class GLNoseActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {

  private GLNoseActivity target;

  @UiThread
  public GLNoseActivity_ViewBinding(GLNoseActivity target, View source) {
    super(target, source);

    this.target = target;

    target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", FaceTextureView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'seekBar'", MySeekBar.class);
    // The rows are listed in the order size, width, narrow, length, which gives the activity's 0–3
    // row positions.
    target.layoutList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ll_size, "field 'layoutList'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.ll_width, "field 'layoutList'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.ll_narrow, "field 'layoutList'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.ll_length, "field 'layoutList'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    GLNoseActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touchView = null;
    target.textureView = null;
    target.seekBar = null;
    target.layoutList = null;

    // The base binding is released only after this class's own fields are cleared.
    super.unbind();
  }
}
