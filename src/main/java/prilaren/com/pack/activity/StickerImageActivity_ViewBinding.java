/*
 * Wires a StickerImageActivity to its layout. The constructor looks up each view by id inside the
 * given root view, stores it in the activity's fields, and hooks the back button and top bar to
 * the activity's onClick through debounced listeners. unbind reverses this by nulling those fields
 * and detaching both listeners. It works once per binding: it clears the activity reference, so a
 * second call throws.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class StickerImageActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private StickerImageActivity activity;

  /**
   * Kept apart from the activity's ivBack field so that unbind can still reach the view and remove
   * its listener after that field is nulled.
   */
  private View ivBackView;

  private View topBarView;

  @UiThread
  public StickerImageActivity_ViewBinding(final StickerImageActivity target, View source) {
    this.activity = target;

    View view;
    // findRequiredView throws if the id is absent from source. The quoted text names the field and
    // the method in that error message.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // Butter Knife's debouncing listener drops clicks that arrive while an earlier one is still
    // pending, so a rapid double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.topBar, "field 'topBar' and method 'onClick'");
    target.topBar = Utils.castView(view, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    topBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler are looked up and cast in one step, so a view of the wrong type
    // fails here rather than later when it is used.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", RoundedImageView.class);
    target.tvStickerName = Utils.findRequiredViewAsType(source, R.id.tvStickerName, "field 'tvStickerName'", TextView.class);
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rlDownload, "field 'rlDownload'", RelativeLayout.class);
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.vProgress, "field 'vProgress'", ProgressBar.class);
    target.ivStore = Utils.findRequiredViewAsType(source, R.id.ivStore, "field 'ivStore'", ImageView.class);
    target.ivHistory = Utils.findRequiredViewAsType(source, R.id.ivHistory, "field 'ivHistory'", ImageView.class);
    target.ivCustom = Utils.findRequiredViewAsType(source, R.id.ivCustom, "field 'ivCustom'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerImageActivity target = this.activity;
    // After the first unbind, activity is null, so a second call throws instead of touching stale
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.ivBack = null;
    target.topBar = null;
    target.rvList = null;
    target.rvGroups = null;
    target.rootView = null;
    target.ivDownload = null;
    target.tvStickerName = null;
    target.tvDownload = null;
    target.rlDownload = null;
    target.vProgress = null;
    target.ivStore = null;
    target.ivHistory = null;
    target.ivCustom = null;

    // Removing the listeners stops these views from calling into the unbound activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    topBarView.setOnClickListener(null);
    topBarView = null;
  }
}
