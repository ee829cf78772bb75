/*
 * Connects FreeLimitDialog's bound fields and click handlers to views found under the given root
 * view, and undoes this on unbind. Each required lookup fails at bind time if the id is missing or
 * the view has the wrong type. Both buttons use DebouncingOnClickListener, so rapid repeated taps
 * do not run the handler twice. unbind nulls the target first, so a second call throws instead of
 * clearing twice.
 */
package prilaren.com.pack.dialog.freelimit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.VideoView.MutedVideoView;

public class FreeLimitDialog_ViewBinding implements Unbinder {
  private FreeLimitDialog target;

  /**
   * Kept so unbind can remove the click listener after the dialog's fields are cleared.
   */
  private View btnOkView;

  private View btnCancelView;

  @UiThread
  public FreeLimitDialog_ViewBinding(final FreeLimitDialog target, View source) {
    this.target = target;

    View view;
    target.mutedVideoView = Utils.findRequiredViewAsType(source, R.id.mutedVideoView, "field 'mutedVideoView'", MutedVideoView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    // One lookup serves both the field and the click method; the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'clickOk'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeLimitDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.mutedVideoView = null;
    target.ivImage = null;
    target.tvHint = null;
    target.tvTips = null;
    target.btnOk = null;
    target.btnCancel = null;

    // Removing the listeners drops their references to the dialog.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
