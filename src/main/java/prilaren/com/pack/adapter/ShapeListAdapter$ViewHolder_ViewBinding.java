/*
 * Binds the four views of a ShapeListAdapter row holder to its inflated layout: the preview image,
 * the selection mark, the tag icon and the download progress bar. The constructor fills these
 * fields from source, and unbind nulls them again. Each binding can be unbound only once.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class ShapeListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShapeListAdapter.ViewHolder target;

  @UiThread
  public ShapeListAdapter$ViewHolder_ViewBinding(ShapeListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShapeListAdapter.ViewHolder target = this.target;
    // The first unbind nulled target, so a second call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivIcon = null;
    target.progressState = null;
  }
}
