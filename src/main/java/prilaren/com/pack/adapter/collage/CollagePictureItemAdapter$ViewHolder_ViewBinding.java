/*
 * Wires the thumbnail and the delete control of a collage picture row into
 * CollagePictureItemAdapter.ViewHolder, and later clears them. unbind works only once.
 */
package prilaren.com.pack.adapter.collage;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class CollagePictureItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CollagePictureItemAdapter.ViewHolder target;

  @UiThread
  public CollagePictureItemAdapter$ViewHolder_ViewBinding(CollagePictureItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    // The delete control is bound as a plain View, with no type cast.
    target.ivDelete = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CollagePictureItemAdapter.ViewHolder target = this.target;
    // Once target has been nulled by the first unbind, a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivDelete = null;
  }
}
