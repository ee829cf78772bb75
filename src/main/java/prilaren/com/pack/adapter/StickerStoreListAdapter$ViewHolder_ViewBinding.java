/*
 * Connects the list adapter's ViewHolder to its row views. The constructor finds the thumbnail
 * image, the icon image and the progress bar by id and stores them in the holder, and unbind()
 * releases them. If a view id is missing from the layout, the lookup fails with an exception that
 * names the field.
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

public class StickerStoreListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerStoreListAdapter.ViewHolder holder;

  @UiThread
  public StickerStoreListAdapter$ViewHolder_ViewBinding(StickerStoreListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    holder.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    holder.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerStoreListAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // This is nulled first, so a repeated unbind() throws above.
    this.holder = null;

    holder.ivShow = null;
    holder.ivIcon = null;
    holder.progressState = null;
  }
}
