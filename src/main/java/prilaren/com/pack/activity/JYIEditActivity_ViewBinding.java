/*
 * Fills JYIEditActivity's textureView from the layout and clears it in unbind. The lookup is
 * required and typed, so a missing view, or one that is not a VideoTextureView, fails at bind
 * time.
 */
package prilaren.com.pack.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;

public class JYIEditActivity_ViewBinding implements Unbinder {
  private JYIEditActivity target;

  @UiThread
  public JYIEditActivity_ViewBinding(JYIEditActivity target, View source) {
    this.target = target;

    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JYIEditActivity target = this.target;
    // A second unbind throws rather than clearing an already cleared field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textureView = null;
  }
}
