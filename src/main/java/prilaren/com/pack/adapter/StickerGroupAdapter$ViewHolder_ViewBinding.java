/*
 * Binds the preview and background image fields of a StickerGroupAdapter.ViewHolder to the views
 * with those ids under the given root, throwing if either is missing or is not an ImageView.
 * unbind nulls both fields.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class StickerGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StickerGroupAdapter.ViewHolder target;

  @UiThread
  public StickerGroupAdapter$ViewHolder_ViewBinding(StickerGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", ImageView.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerGroupAdapter.ViewHolder target = this.target;
    // target is cleared on the first unbind, so any later call on the same binding throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPreview = null;
    target.ivBackground = null;
  }
}
