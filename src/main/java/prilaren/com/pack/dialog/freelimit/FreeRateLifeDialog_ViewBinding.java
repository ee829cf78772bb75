/*
 * Binds FreeRateLifeDialog's views and sends clicks on both buttons to its single onClick(View).
 * The clicked view is passed along so the dialog can branch on its id. Both listeners are
 * debounced, so rapid taps do not run the handler twice. unbind nulls the dialog's fields, removes
 * both listeners, and throws if called again.
 */
package prilaren.com.pack.dialog.freelimit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

public class FreeRateLifeDialog_ViewBinding implements Unbinder {
  private FreeRateLifeDialog target;

  private View btnOkView;

  private View btnCancelView;

  @UiThread
  public FreeRateLifeDialog_ViewBinding(final FreeRateLifeDialog target, View source) {
    this.target = target;

    View view;
    target.animation_view = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animation_view'", LottieAnimationView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    // The description names both the field and the method so a missing view gives a clear
    // bind-time error.
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the tapped view so onClick can tell OK from Cancel.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeRateLifeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw at the check above.
    this.target = null;

    target.animation_view = null;
    target.tvTips = null;
    target.btnOk = null;
    target.btnCancel = null;

    // Only the ButterKnife listener is removed here; a listener that scheduleUnlock put on btnOk
    // is also replaced, since a view holds one click listener.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
