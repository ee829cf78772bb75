/*
 * Wires a BrushGroupAdapter.ViewHolder to its item layout. The constructor looks up the name view
 * by id and stores it in the holder's tvName field, and unbind clears that field again so the
 * holder stops referencing the view.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class BrushGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BrushGroupAdapter.ViewHolder target;

  @UiThread
  public BrushGroupAdapter$ViewHolder_ViewBinding(BrushGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the layout has no view with
    // this id or if the view is not a TextView.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrushGroupAdapter.ViewHolder target = this.target;
    // A second unbind call is rejected, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
