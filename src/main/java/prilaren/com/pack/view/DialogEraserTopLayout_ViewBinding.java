/*
 * Binds the four top bar fields of a DialogEraserTopLayout by id from a source view and clears
 * them in unbind. A lookup throws when its id is missing or its view has a different type than the
 * field.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class DialogEraserTopLayout_ViewBinding implements Unbinder {
  private DialogEraserTopLayout target;

  @UiThread
  public DialogEraserTopLayout_ViewBinding(DialogEraserTopLayout target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.backBtn, "field 'backBtn'", ImageView.class);
    target.doneBtn = Utils.findRequiredViewAsType(source, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    // The view under mainContainer must itself be a DialogEraserTopLayout, or binding throws.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", DialogEraserTopLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogEraserTopLayout target = this.target;
    // target is nulled before the fields are cleared, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.doneBtn = null;
    target.topLayout = null;
    target.mainContainer = null;
  }
}
