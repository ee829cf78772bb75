/*
 * Binds StickerGroupDetailLayout's view fields and the title's long-click handler for ButterKnife.
 * The constructor finds each required view in source, casts it and stores it on target, and it
 * routes tvTitle long presses to onLongClickTitle. unbind reverses this: it clears every field and
 * detaches the listener.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class StickerGroupDetailLayout_ViewBinding implements Unbinder {
  private StickerGroupDetailLayout target;

  /**
   * Kept so unbind can remove the long-click listener after the target fields are cleared.
   */
  private View titleView;

  @UiThread
  public StickerGroupDetailLayout_ViewBinding(final StickerGroupDetailLayout target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    View view;
    // The description text is used in the error raised if the view is missing or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onLongClickTitle'");
    target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    titleView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickTitle();
      }
    });
    target.llDownload = Utils.findRequiredViewAsType(source, R.id.llDownload, "field 'llDownload'", LinearLayout.class);
    target.ivState = Utils.findRequiredViewAsType(source, R.id.ivState, "field 'ivState'", ImageView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.vProgress, "field 'vProgress'", ProgressBar.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", WrapRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerGroupDetailLayout target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.llDownload = null;
    target.ivState = null;
    target.tvPrice = null;
    target.vProgress = null;
    target.rvList = null;

    titleView.setOnLongClickListener(null);
    titleView = null;
  }
}
