/*
 * Binding for InteractiveRateDialog. The constructor looks up the tvTips view under the source
 * view, and the lookup fails with an exception if that id is absent or is not a TextView. unbind
 * checks for a held target first and throws IllegalStateException when there is none.
 */
package prilaren.com.pack.interactive;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class InteractiveRateDialog_ViewBinding implements Unbinder {
  private InteractiveRateDialog target;

  @UiThread
  public InteractiveRateDialog_ViewBinding(InteractiveRateDialog target, View source) {
    // InteractiveRateDialog declares no tvTips field to receive this view
    TextView tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    throw null;
  }

  @Override
  @CallSuper
  public void unbind() {
    InteractiveRateDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    throw null;
  }
}
