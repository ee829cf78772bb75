/*
 * Wires a CanvasSizeAdapter.ViewHolder to its item layout. The constructor finds the preview
 * image, selection mark and name views by id and stores them in the holder's fields, and unbind
 * sets those three fields back to null.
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

public class CanvasSizeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CanvasSizeAdapter.ViewHolder target;

  @UiThread
  public CanvasSizeAdapter$ViewHolder_ViewBinding(CanvasSizeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // An id missing from the layout, or a view of another type, makes the lookup throw with the
    // field named in its message.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CanvasSizeAdapter.ViewHolder target = this.target;
    // Only the first unbind call goes through; any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.tvName = null;
  }
}
