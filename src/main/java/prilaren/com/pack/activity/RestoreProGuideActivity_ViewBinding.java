/*
 * Connects the guide screen's ivBack view to RestoreProGuideActivity.clickBack through a
 * debouncing click listener, keeping the view so unbind can detach it.
 */
package prilaren.com.pack.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class RestoreProGuideActivity_ViewBinding implements Unbinder {
  private RestoreProGuideActivity target;

  private View backBtnView;

  @UiThread
  public RestoreProGuideActivity_ViewBinding(RestoreProGuideActivity target, View source) {
    this.target = target;

    View view;
    // No field receives this view; only the click method is bound, and a missing id throws here.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
