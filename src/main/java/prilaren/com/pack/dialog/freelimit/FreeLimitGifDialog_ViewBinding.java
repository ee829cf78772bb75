/*
 * Binds FreeLimitGifDialog's single Lottie view from the given root and clears it on unbind.
 */
package prilaren.com.pack.dialog.freelimit;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

public class FreeLimitGifDialog_ViewBinding implements Unbinder {
  private FreeLimitGifDialog target;

  @UiThread
  public FreeLimitGifDialog_ViewBinding(FreeLimitGifDialog target, View source) {
    this.target = target;

    // Throws at bind time if the layout lacks this id or the view is not a LottieAnimationView.
    target.animation_view = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animation_view'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeLimitGifDialog target = this.target;
    // Because target is nulled on the first call, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.animation_view = null;
  }
}
