/*
 * Wires the thumbnail, the selection-count label and the delete control of a collage gallery row
 * into CollageGalleryItemAdapter.ViewHolder, and later clears them. unbind works only once.
 */
package prilaren.com.pack.adapter.collage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class CollageGalleryItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CollageGalleryItemAdapter.ViewHolder target;

  @UiThread
  public CollageGalleryItemAdapter$ViewHolder_ViewBinding(CollageGalleryItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tvSelected, "field 'tvSelected'", TextView.class);
    // The delete control is looked up as a plain View without a type cast, matching the View type
    // of its field.
    target.ivDelete = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CollageGalleryItemAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so any further call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvSelected = null;
    target.ivDelete = null;
  }
}
