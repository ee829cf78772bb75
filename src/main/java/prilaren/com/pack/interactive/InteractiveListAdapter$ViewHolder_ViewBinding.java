/*
 * Binds the tutorial row's banner, status icon and name views into
 * InteractiveListAdapter.ViewHolder, throwing during construction if any id is absent or has the
 * wrong type. unbind nulls the holder reference before clearing the three fields, so calling it
 * twice throws IllegalStateException instead of clearing again.
 */
package prilaren.com.pack.interactive;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class InteractiveListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InteractiveListAdapter.ViewHolder holder;

  @UiThread
  public InteractiveListAdapter$ViewHolder_ViewBinding(InteractiveListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.ivBanner = Utils.findRequiredViewAsType(source, R.id.ivBanner, "field 'ivBanner'", ImageView.class);
    holder.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveListAdapter.ViewHolder holder = this.holder;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivBanner = null;
    holder.ivIcon = null;
    holder.tvName = null;
  }
}
