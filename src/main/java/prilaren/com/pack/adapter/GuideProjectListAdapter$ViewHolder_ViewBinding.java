/*
 * Binds the image and name views of one guide project cell onto
 * GuideProjectListAdapter.ViewHolder, and unbind clears them again.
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

public class GuideProjectListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GuideProjectListAdapter.ViewHolder target;

  @UiThread
  public GuideProjectListAdapter$ViewHolder_ViewBinding(GuideProjectListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Both lookups are required: a missing id or a wrong view class makes ButterKnife throw.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideProjectListAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvName = null;
  }
}
