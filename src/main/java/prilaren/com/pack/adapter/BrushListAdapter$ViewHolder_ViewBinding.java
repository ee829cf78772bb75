/*
 * Wires a BrushListAdapter.ViewHolder to its item layout. The constructor looks up the preview,
 * selection mark, tag icon, name, failure indicator and circular progress views by id and stores
 * each one in the holder field of the same name. unbind clears all six fields and drops its
 * target, so the holder no longer references the item views.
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

public class BrushListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BrushListAdapter.ViewHolder target;

  @UiThread
  public BrushListAdapter$ViewHolder_ViewBinding(BrushListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view has a different type, so the layout must contain all six views.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrushListAdapter.ViewHolder target = this.target;
    // A second unbind call is rejected, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivIcon = null;
    target.tvName = null;
    target.progressState = null;
    target.circleProgressView = null;
  }
}
