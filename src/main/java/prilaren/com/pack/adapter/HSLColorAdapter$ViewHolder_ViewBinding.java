/*
 * Binds the single colour swatch view of an HSL colour cell onto HSLColorAdapter.ViewHolder, and
 * unbind clears it again.
 */
package prilaren.com.pack.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleColorView;

public class HSLColorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HSLColorAdapter.ViewHolder target;

  @UiThread
  public HSLColorAdapter$ViewHolder_ViewBinding(HSLColorAdapter.ViewHolder target, View source) {
    this.target = target;

    // The lookup is required: if the id is missing or is not a CircleColorView, ButterKnife
    // throws.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", CircleColorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSLColorAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
  }
}
