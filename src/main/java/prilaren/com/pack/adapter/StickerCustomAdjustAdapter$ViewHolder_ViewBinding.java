/*
 * Attaches the ivShow and ivDelete fields of a StickerCustomAdjustAdapter.ViewHolder to views in
 * its item layout by resource id and type, and nulls them again on unbind.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class StickerCustomAdjustAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerCustomAdjustAdapter.ViewHolder target;

  @UiThread
  public StickerCustomAdjustAdapter$ViewHolder_ViewBinding(
      StickerCustomAdjustAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerCustomAdjustAdapter.ViewHolder target = this.target;
    // The target is cleared first, so calling unbind twice throws instead of clearing the holder
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivDelete = null;
  }
}
