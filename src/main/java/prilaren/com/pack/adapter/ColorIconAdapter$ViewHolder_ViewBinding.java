/*
 * Wires a ColorIconAdapter.ViewHolder to its item layout. The constructor finds the
 * CircleColorView by id and stores it in ivShow, and unbind clears that field.
 */
package prilaren.com.pack.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleColorView;

public class ColorIconAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ColorIconAdapter.ViewHolder target;

  @UiThread
  public ColorIconAdapter$ViewHolder_ViewBinding(ColorIconAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws an exception naming ivShow if the id is missing or the view is not a CircleColorView.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", CircleColorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorIconAdapter.ViewHolder target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
  }
}
