/*
 * Binds the preview, name, red point, state, price and mark views of a
 * ShopStickerGroupListAdapter.ViewHolder from its item view when constructed. Unbind nulls all six
 * fields again. Each lookup is required, so a missing id or the wrong view class fails when the
 * holder is built.
 */
package prilaren.com.pack.adapter.shop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import prilaren.com.pack.view.AppUITextView;

public class ShopStickerGroupListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShopStickerGroupListAdapter.ViewHolder target;

  @UiThread
  public ShopStickerGroupListAdapter$ViewHolder_ViewBinding(
      ShopStickerGroupListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", RoundedImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppUITextView.class);
    // The red point is fetched as a plain View with no type check, since the holder only toggles
    // its visibility.
    target.redPointView = Utils.findRequiredView(source, R.id.redPointView, "field 'redPointView'");
    target.ivState = Utils.findRequiredViewAsType(source, R.id.ivState, "field 'ivState'", ImageView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.tvMark = Utils.findRequiredViewAsType(source, R.id.tvMark, "field 'tvMark'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopStickerGroupListAdapter.ViewHolder target = this.target;
    // Only the first unbind does anything. A repeat call throws, because the target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPreview = null;
    target.tvName = null;
    target.redPointView = null;
    target.ivState = null;
    target.tvPrice = null;
    target.tvMark = null;
  }
}
