/*
 * Connects the seven view fields of an ArtStyleListAdapter.ViewHolder to the views with matching
 * ids inside one inflated list item, and sets them back to null on unbind. The constructor looks
 * up every view at once, so a layout that lacks one of these ids fails while the holder is being
 * built, not later during binding.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleProgressView;

public class ArtStyleListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArtStyleListAdapter.ViewHolder target;

  @UiThread
  public ArtStyleListAdapter$ViewHolder_ViewBinding(ArtStyleListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup casts to the declared widget type. The quoted field name identifies the field in
    // the error raised when the view is missing or has another type.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivSetting = Utils.findRequiredViewAsType(source, R.id.ivSetting, "field 'ivSetting'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtStyleListAdapter.ViewHolder target = this.target;
    // Because target is cleared before the fields, a second unbind fails here instead of nulling
    // the same fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivSetting = null;
    target.ivIcon = null;
    target.tvName = null;
    target.progressState = null;
    target.circleProgressView = null;
  }
}
