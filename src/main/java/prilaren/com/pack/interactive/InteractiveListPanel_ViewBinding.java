/*
 * Copies three views found under the source view into an InteractiveListPanel's fields. Each
 * lookup throws if its id is missing or the view has the wrong type. unbind nulls those fields
 * again.
 */
package prilaren.com.pack.interactive;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.NumberProgressBar;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class InteractiveListPanel_ViewBinding implements Unbinder {
  private InteractiveListPanel target;

  @UiThread
  public InteractiveListPanel_ViewBinding(InteractiveListPanel target, View source) {
    this.target = target;

    target.rvInteractive = Utils.findRequiredViewAsType(source, R.id.rvInteractive, "field 'rvInteractive'", WrapRecyclerView.class);
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'pbProgress'", NumberProgressBar.class);
    target.tvLevelTips = Utils.findRequiredViewAsType(source, R.id.tvLevelTips, "field 'tvLevelTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveListPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a second unbind call fails at the check above instead of
    // running twice.
    this.target = null;

    target.rvInteractive = null;
    target.pbProgress = null;
    target.tvLevelTips = null;
  }
}
