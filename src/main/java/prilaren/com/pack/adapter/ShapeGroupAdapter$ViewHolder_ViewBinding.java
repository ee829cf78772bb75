/*
 * Binds the tvName text view of a ShapeGroupAdapter row holder to its inflated layout, and clears
 * it again on unbind. The constructor looks the view up in source, and each binding can be unbound
 * only once.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class ShapeGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShapeGroupAdapter.ViewHolder target;

  @UiThread
  public ShapeGroupAdapter$ViewHolder_ViewBinding(ShapeGroupAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShapeGroupAdapter.ViewHolder target = this.target;
    // The first unbind nulled target, so a second call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
