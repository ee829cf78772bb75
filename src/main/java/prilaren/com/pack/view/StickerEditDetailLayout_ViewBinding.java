/*
 * Connects the six view fields of StickerEditDetailLayout to child views by id and clears them
 * again on unbind. ButterKnife.bind(this) in the layout's init finds this class by its name and
 * calls the constructor with the layout as both target and source.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class StickerEditDetailLayout_ViewBinding implements Unbinder {
  private StickerEditDetailLayout target;

  @UiThread
  public StickerEditDetailLayout_ViewBinding(StickerEditDetailLayout target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type, so a layout missing
    // any of these ids fails at bind time rather than later.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", RoundedImageView.class);
    target.tvStickerName = Utils.findRequiredViewAsType(source, R.id.tvStickerName, "field 'tvStickerName'", TextView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rlDownload, "field 'rlDownload'", RelativeLayout.class);
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.vProgress, "field 'vProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerEditDetailLayout target = this.target;
    // Target is cleared first, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
    target.ivDownload = null;
    target.tvStickerName = null;
    target.tvDownload = null;
    target.rlDownload = null;
    target.vProgress = null;
  }
}
