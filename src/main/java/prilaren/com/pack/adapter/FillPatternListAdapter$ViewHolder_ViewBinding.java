/*
 * Attaches the five view fields of a pattern list row holder to the views found by id under the
 * given root view, and lets them be released again. The constructor fills every field at once, and
 * each lookup is required, so a missing view or one of another type makes binding fail.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class FillPatternListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FillPatternListAdapter.ViewHolder holder;

  @UiThread
  public FillPatternListAdapter$ViewHolder_ViewBinding(FillPatternListAdapter.ViewHolder holder,
      View source) {
    // Kept so unbind can reach the same holder; null here marks the bindings as already cleared.
    this.holder = holder;

    holder.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", RoundedImageView.class);
    holder.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    holder.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
    holder.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    holder.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FillPatternListAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so a second unbind call reaches the exception above instead of
    // running again.
    this.holder = null;

    holder.ivShow = null;
    holder.ivIcon = null;
    holder.progressContainer = null;
    holder.progressState = null;
    holder.ivSelect = null;
  }
}
