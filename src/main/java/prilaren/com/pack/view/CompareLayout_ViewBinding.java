/*
 * Binder used by ButterKnife.bind for CompareLayout: the constructor looks up textureView and
 * ivAdjust by id in source and stores them in the target's fields, and unbind clears them again.
 */
package prilaren.com.pack.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;

public class CompareLayout_ViewBinding implements Unbinder {
  private CompareLayout target;

  @UiThread
  public CompareLayout_ViewBinding(CompareLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a bad
    // layout fails at bind time.
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
    target.ivAdjust = Utils.findRequiredView(source, R.id.ivAdjust, "field 'ivAdjust'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CompareLayout target = this.target;
    // Clearing target first makes a second unbind throw instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textureView = null;
    target.ivAdjust = null;
  }
}
