/*
 * Connects the group adapter's ViewHolder to its row layout. The constructor finds the preview
 * image, the name text and the red-point view in the inflated row and assigns them to the holder's
 * fields. unbind() later drops those references, and it may run only once per binding.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class StickerStoreGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerStoreGroupAdapter.ViewHolder holder;

  @UiThread
  public StickerStoreGroupAdapter$ViewHolder_ViewBinding(StickerStoreGroupAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", RoundedImageView.class);
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    holder.redPointView = Utils.findRequiredView(source, R.id.redPointView, "field 'redPointView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerStoreGroupAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is cleared before the fields are nulled, so a second unbind() reaches
    // the exception above instead of running again.
    this.holder = null;

    holder.ivPreview = null;
    holder.tvName = null;
    holder.redPointView = null;
  }
}
