/*
 * Attaches the group row's five child views to the fields of InteractiveGroupAdapter.ViewHolder
 * and detaches them again on unbind. A missing id makes the lookup throw during construction. The
 * typed lookup also checks the view's class, while btnMore is taken as a plain View. unbind clears
 * the holder reference first, so a second call throws instead of repeating the work.
 */
package prilaren.com.pack.interactive;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class InteractiveGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InteractiveGroupAdapter.ViewHolder holder;

  @UiThread
  public InteractiveGroupAdapter$ViewHolder_ViewBinding(InteractiveGroupAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.ivGroup = Utils.findRequiredViewAsType(source, R.id.ivGroup, "field 'ivGroup'", ImageView.class);
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    holder.tvFinish = Utils.findRequiredViewAsType(source, R.id.tvFinish, "field 'tvFinish'", TextView.class);
    holder.btnMore = Utils.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    holder.rvInteractiveGroup = Utils.findRequiredViewAsType(source, R.id.rvInteractiveGroup, "field 'rvInteractiveGroup'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveGroupAdapter.ViewHolder holder = this.holder;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivGroup = null;
    holder.tvName = null;
    holder.tvFinish = null;
    holder.btnMore = null;
    holder.rvInteractiveGroup = null;
  }
}
