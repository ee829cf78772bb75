/*
 * Holds the two view lookups for a FileItemAdapter row holder, the thumbnail image and the
 * selection number label, filled in when ButterKnife.bind runs in the holder's constructor and
 * nulled by unbind.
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

public class FileItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileItemAdapter.ViewHolder target;

  @UiThread
  public FileItemAdapter$ViewHolder_ViewBinding(FileItemAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks either ID or holds another view type there.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tvSelected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileItemAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvSelected = null;
  }
}
