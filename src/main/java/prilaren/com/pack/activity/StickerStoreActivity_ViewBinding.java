/*
 * Binds StickerStoreActivity's pager, root and title views into its fields and sends debounced
 * back-button clicks to onViewClicked. unbind nulls those fields and detaches the listener, and it
 * throws if called twice.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.NoScrollViewPager;

public class StickerStoreActivity_ViewBinding implements Unbinder {
  private StickerStoreActivity activity;

  /**
   * The back button has no field on the activity, so this is the only reference unbind can use to
   * remove its listener.
   */
  private View backView;

  @UiThread
  public StickerStoreActivity_ViewBinding(final StickerStoreActivity target, View source) {
    this.activity = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pageFragment, "field 'viewPager'", NoScrollViewPager.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // Bound for its click only, so the view is not cast or stored on the activity.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerStoreActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.viewPager = null;
    target.rootView = null;
    target.tvTitle = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
