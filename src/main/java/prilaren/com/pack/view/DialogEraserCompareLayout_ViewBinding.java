/*
 * Looks up ivCompare and ivEditEye by id in source and stores them in the target, throwing if
 * either is missing or not an ImageView; unbind nulls both, and calling it twice throws.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class DialogEraserCompareLayout_ViewBinding implements Unbinder {
  private DialogEraserCompareLayout target;

  @UiThread
  public DialogEraserCompareLayout_ViewBinding(DialogEraserCompareLayout target, View source) {
    this.target = target;

    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
    target.ivEditEye = Utils.findRequiredViewAsType(source, R.id.ivEditEye, "field 'ivEditEye'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogEraserCompareLayout target = this.target;
    // target is cleared before the fields, so a repeated unbind is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCompare = null;
    target.ivEditEye = null;
  }
}
