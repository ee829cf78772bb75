/*
 * Connects the sticker list row's views to StickerListAdapter.ViewHolder. The constructor finds
 * each view by id in the inflated row, checks its type and stores it in the holder's matching
 * field. unbind sets those fields back to null.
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

public class StickerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerListAdapter.ViewHolder target;

  @UiThread
  public StickerListAdapter$ViewHolder_ViewBinding(StickerListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.ivIns = Utils.findRequiredViewAsType(source, R.id.ivIns, "field 'ivIns'", ImageView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerListAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because target is cleared on the first call. Clearing it also drops
    // this binding's reference to the holder before its view fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivIcon = null;
    target.ivIns = null;
    target.progressState = null;
  }
}
