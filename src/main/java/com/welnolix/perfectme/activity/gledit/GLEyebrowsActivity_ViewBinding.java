/*
 * Connects GLEyebrowsActivity's view fields to its layout. The constructor first lets the parent
 * binding set the base class fields. It then looks up the touch view, texture view, seek bar and
 * the five adjustment tabs by id and casts each one to its field type. unbind clears these fields
 * and then hands off to the parent.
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

public class GLEyebrowsActivity_ViewBinding extends GLBaseEditActivity_ViewBinding {
  private GLEyebrowsActivity target;

  @UiThread
  public GLEyebrowsActivity_ViewBinding(GLEyebrowsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", GLFaceTouchView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", FaceTextureView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.weight_bar, "field 'seekBar'", MySeekBar.class);
    // The order of the ids sets the order of layoutList, which must match the TYPE_ positions 0 to
    // 4 in the activity.
    target.layoutList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rl_thick, "field 'layoutList'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rl_lift, "field 'layoutList'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rl_shape, "field 'layoutList'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rl_tilt, "field 'layoutList'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.rl_raise, "field 'layoutList'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    GLEyebrowsActivity target = this.target;
    // A second call to unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touchView = null;
    target.textureView = null;
    target.seekBar = null;
    target.layoutList = null;

    // The parent clears its own fields only after this class has cleared its fields.
    super.unbind();
  }
}
