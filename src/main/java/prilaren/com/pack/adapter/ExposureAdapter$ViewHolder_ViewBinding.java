/*
 * Copies views from an inflated item view into the fields of an ExposureAdapter.ViewHolder, and
 * clears those fields again on unbind. The constructor looks up each required view by id and type,
 * so a layout that lacks one of these ids fails at bind time. unbind may run only once for each
 * binding.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.CircleProgressView;

public class ExposureAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ExposureAdapter.ViewHolder target;

  @UiThread
  public ExposureAdapter$ViewHolder_ViewBinding(ExposureAdapter.ViewHolder target, View source) {
    // Kept so that unbind can find the holder whose fields it has to null.
    this.target = target;

    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.progressState = Utils.findRequiredViewAsType(source, R.id.progressState, "field 'progressState'", ProgressBar.class);
    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExposureAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared first, so a second unbind call hits the exception above instead of
    // repeating the work.
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.ivIcon = null;
    target.tvName = null;
    target.progressState = null;
    target.circleProgressView = null;
  }
}
