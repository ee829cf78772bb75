/*
 * Connects the sticker manager row's views to StickerManagerGroupAdapter.ViewHolder. The
 * constructor finds each of the seven views by id in the inflated row, checks its type and stores
 * it in the holder's field; unbind sets those fields back to null. ivPreview is looked up as a
 * RoundedImageView, so the layout must use that class for that id.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class StickerManagerGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerManagerGroupAdapter.ViewHolder target;

  @UiThread
  public StickerManagerGroupAdapter$ViewHolder_ViewBinding(
      StickerManagerGroupAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivRank = Utils.findRequiredViewAsType(source, R.id.ivRank, "field 'ivRank'", ImageView.class);
    target.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", RoundedImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvUse = Utils.findRequiredViewAsType(source, R.id.tvUse, "field 'tvUse'", TextView.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rlDownload, "field 'rlDownload'", RelativeLayout.class);
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.vProgress, "field 'vProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerManagerGroupAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because target is cleared on the first call; clearing it also drops
    // the reference to the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRank = null;
    target.ivPreview = null;
    target.tvTitle = null;
    target.tvUse = null;
    target.ivDownload = null;
    target.rlDownload = null;
    target.vProgress = null;
  }
}
