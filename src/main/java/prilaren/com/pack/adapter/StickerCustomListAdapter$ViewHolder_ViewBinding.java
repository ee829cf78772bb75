/*
 * Attaches the ivShow, ivIcon and progressState fields of a StickerCustomListAdapter.ViewHolder to
 * views in its item layout, and clears them on unbind. Each lookup throws with the field name if
 * the id is missing or the view's type differs.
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

public class StickerCustomListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerCustomListAdapter.ViewHolder target;

  @UiThread
  public StickerCustomListAdapter$ViewHolder_ViewBinding(StickerCustomListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerCustomListAdapter.ViewHolder target = this.target;
    // Clearing target first means a repeated unbind throws rather than touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivIcon = null;
    target.progressState = null;
  }
}
