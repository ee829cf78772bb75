/*
 * Binds the four views of a layout list row into the holder's fields and nulls them on unbind,
 * which may run only once per binding.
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

public class LayoutListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LayoutListAdapter.ViewHolder target;

  @UiThread
  public LayoutListAdapter$ViewHolder_ViewBinding(LayoutListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws at holder creation if the row layout lacks the id or the view has another
    // type, so the layout must contain all four.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LayoutListAdapter.ViewHolder target = this.target;
    // Guards against a second unbind; the field is cleared right after, so the next call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivIcon = null;
    target.tvName = null;
  }
}
