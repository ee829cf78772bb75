/*
 * Connects the fields of FilterListAdapter's ViewHolder to the child views of one inflated row,
 * and releases them again. The constructor fills all seven fields from the row view by id, and
 * unbind clears them. Each instance serves one holder and can be unbound only once.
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

public class FilterListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FilterListAdapter.ViewHolder target;

  @UiThread
  public FilterListAdapter$ViewHolder_ViewBinding(FilterListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the row has no view with that id or the view has another type, and the
    // quoted field name goes into that message. The row layout must therefore contain all seven
    // ids.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.ivFavorite = Utils.findRequiredViewAsType(source, R.id.ivFavorite, "field 'ivFavorite'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading the target before nulling it makes a second unbind call throw instead of passing
    // silently. Clearing the fields lets the holder drop its views.
    FilterListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivIcon = null;
    target.ivFavorite = null;
    target.tvName = null;
    target.progressState = null;
    target.circleProgressView = null;
  }
}
