/*
 * Looks up the swatch and selection mark of a colour list row into the holder, and clears them on
 * unbind; unbind throws if called a second time.
 */
package prilaren.com.pack.adapter.collage;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class ColorListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ColorListAdapter.ViewHolder target;

  @UiThread
  public ColorListAdapter$ViewHolder_ViewBinding(ColorListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws at holder creation if either id is absent from the row layout or resolves to a
    // non-ImageView.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call hits the check above.
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
  }
}
