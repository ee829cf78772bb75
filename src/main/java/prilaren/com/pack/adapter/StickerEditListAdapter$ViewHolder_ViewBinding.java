/*
 * Binds the six view fields of a StickerEditListAdapter.ViewHolder to the views found by id under
 * the given root, checking that each image field is an ImageView, progressState is a ProgressBar
 * and tvName is a TextView. A missing view or a view of the wrong type makes the constructor
 * throw. unbind nulls all six fields.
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

public class StickerEditListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerEditListAdapter.ViewHolder target;

  @UiThread
  public StickerEditListAdapter$ViewHolder_ViewBinding(StickerEditListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.ivIns = Utils.findRequiredViewAsType(source, R.id.ivIns, "field 'ivIns'", ImageView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerEditListAdapter.ViewHolder target = this.target;
    // target is dropped on the first unbind, so a repeated call on the same binding reaches this
    // check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivIcon = null;
    target.ivIns = null;
    target.progressState = null;
    target.ivDelete = null;
    target.tvName = null;
  }
}
