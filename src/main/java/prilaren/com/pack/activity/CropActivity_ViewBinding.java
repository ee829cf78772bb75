/*
 * Connects CropActivity's view fields and click handler to the inflated layout, and clears them
 * again on unbind. The constructor looks up each required view by id under the given root, assigns
 * the typed fields, wires ivBack and ivDone to target.onClick, and builds the ratio list in the
 * order the activity's ratio arrays expect. unbind can run only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.edmodo.cropper.GestureCropImageView;

import prilaren.com.pack.view.MyImageView;

public class CropActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private CropActivity target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View ivBackView;

  private View ivDoneView;

  @UiThread
  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type, so a
    // mismatched layout fails here instead of leaving a null field.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", GestureCropImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", HorizontalScrollView.class);
    target.cropDebugHint = Utils.findRequiredViewAsType(source, R.id.cropDebugHint, "field 'cropDebugHint'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    ivBackView = view;
    // The debouncing listener drops a repeated click that arrives right after another, so Done
    // cannot start two crops from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDone, "method 'onClick'");
    ivDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The argument order must match ratioWidths and ratioHeights, because the activity maps a list
    // position to a ratio; listFilteringNull drops any null entries.
    target.ivScaleViewList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivScaleFree, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale11, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale12, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale32, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale34, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale43, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale45, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale54, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale916, "field 'ivScaleViewList'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivScale169, "field 'ivScaleViewList'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    CropActivity target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.container = null;
    target.cropImageView = null;
    target.imageView = null;
    target.scrollView = null;
    target.cropDebugHint = null;
    target.ivScaleViewList = null;

    // Removing the listeners drops the references to target held by the anonymous click handlers.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
  }
}
