/*
 * Fills the eyes screen's view fields by id after the parent binding runs, and clears them again
 * in unbind.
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

public class GLEyesActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {
  private GLEyesActivity target;

  @UiThread
  public GLEyesActivity_ViewBinding(GLEyesActivity target, View source) {
    super(target, source);

    this.target = target;

    target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", FaceTextureView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'seekBar'", MySeekBar.class);
    // The list order matches the tab indexes 0 to 4, and findRequiredViewAsType throws when an id
    // is missing or has the wrong view type.
    target.layoutList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ll_size, "field 'layoutList'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ll_width, "field 'layoutList'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ll_height, "field 'layoutList'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ll_distance, "field 'layoutList'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ll_angle, "field 'layoutList'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    GLEyesActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touchView = null;
    target.textureView = null;
    target.seekBar = null;
    target.layoutList = null;

    // This class's fields are cleared before the parent clears its own.
    super.unbind();
  }
}
