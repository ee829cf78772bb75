/*
 * Looks up the five views a FeaturesFileItemAdapter row holder uses, by resource ID in the row's
 * layout, and stores them in the holder's fields; unbind later clears them again. ButterKnife.bind
 * in the holder's constructor creates this object.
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

public class FeaturesFileItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FeaturesFileItemAdapter.ViewHolder target;

  @UiThread
  public FeaturesFileItemAdapter$ViewHolder_ViewBinding(FeaturesFileItemAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the ID is absent or the view there has another type, so the row layout
    // must contain all five views.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivFrontShow = Utils.findRequiredViewAsType(source, R.id.ivFrontShow, "field 'ivFrontShow'", ImageView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tvSelected, "field 'tvSelected'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.ivDemo = Utils.findRequiredViewAsType(source, R.id.ivDemo, "field 'ivDemo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturesFileItemAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.ivFrontShow = null;
    target.tvSelected = null;
    target.tvHint = null;
    target.ivDemo = null;
  }
}
