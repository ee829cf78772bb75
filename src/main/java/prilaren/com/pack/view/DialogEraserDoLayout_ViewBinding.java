/*
 * Binds ivUndo and ivRedo of a DialogEraserDoLayout from a source view, throwing if an id is
 * missing or not an ImageView; unbind nulls both fields and rejects a second call.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class DialogEraserDoLayout_ViewBinding implements Unbinder {
  private DialogEraserDoLayout target;

  @UiThread
  public DialogEraserDoLayout_ViewBinding(DialogEraserDoLayout target, View source) {
    this.target = target;

    target.ivUndo = Utils.findRequiredViewAsType(source, R.id.ivUndo, "field 'ivUndo'", ImageView.class);
    target.ivRedo = Utils.findRequiredViewAsType(source, R.id.ivRedo, "field 'ivRedo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogEraserDoLayout target = this.target;
    // Once target is null, any later unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivUndo = null;
    target.ivRedo = null;
  }
}
