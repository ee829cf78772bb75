/*
 * Binds the five views of one gallery grid cell onto the fields of GalleryItemAdapter.ViewHolder,
 * and unbind clears them again. The constructor fills every field before the holder is used, and
 * unbind empties them.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class GalleryItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GalleryItemAdapter.ViewHolder target;

  @UiThread
  public GalleryItemAdapter$ViewHolder_ViewBinding(GalleryItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is a required one: if the layout lacks the id, or the view there is not of the
    // given class, ButterKnife throws rather than leaving the field null.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivFrontShow = Utils.findRequiredViewAsType(source, R.id.ivFrontShow, "field 'ivFrontShow'", ImageView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tvSelected, "field 'tvSelected'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.ivDemo = Utils.findRequiredViewAsType(source, R.id.ivDemo, "field 'ivDemo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryItemAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivFrontShow = null;
    target.tvSelected = null;
    target.tvHint = null;
    target.ivDemo = null;
  }
}
