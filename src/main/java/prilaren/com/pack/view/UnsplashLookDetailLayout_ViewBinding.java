/*
 * ButterKnife binding for UnsplashLookDetailLayout: the constructor looks up each bound view by id
 * and casts it into the layout's field, and unbind releases them again.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class UnsplashLookDetailLayout_ViewBinding implements Unbinder {
  private UnsplashLookDetailLayout target;

  @UiThread
  public UnsplashLookDetailLayout_ViewBinding(UnsplashLookDetailLayout target, View source) {
    this.target = target;

    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivDown = Utils.findRequiredViewAsType(source, R.id.ivDown, "field 'ivDown'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvSplash = Utils.findRequiredViewAsType(source, R.id.tvSplash, "field 'tvSplash'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnsplashLookDetailLayout target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.ivBack = null;
    target.ivDown = null;
    target.tvName = null;
    target.tvSplash = null;
  }
}
