/*
 * Binds the tvName text view of a SkyFilterGroupAdapter row holder to its inflated layout, and
 * clears it again on unbind. The constructor looks the view up in source, and each binding can be
 * unbound only once.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class SkyFilterGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SkyFilterGroupAdapter.ViewHolder target;

  @UiThread
  public SkyFilterGroupAdapter$ViewHolder_ViewBinding(SkyFilterGroupAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SkyFilterGroupAdapter.ViewHolder target = this.target;
    // The first unbind nulled target, so a repeated call throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
