/*
 * The constructor, run on the UI thread with the activity's content view, looks up each view by id
 * and fails on any that is missing, and unbind clears all of it exactly once. Clicks go through
 * debouncing listeners that drop rapid repeats.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

/**
 * ButterKnife binding for FeaturesActivity. It wires the album and back clicks and fills the
 * thumbnailViews list.
 */
public class FeaturesActivity_ViewBinding implements Unbinder {
  private FeaturesActivity target;

  /**
   * Stored so that unbind can detach the click listeners later.
   */
  private View viewTvAlbum;

  private View viewIvBack;

  @UiThread
  public FeaturesActivity_ViewBinding(final FeaturesActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_album, "method 'clickAlbum'");
    viewTvAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    // The list keeps layout order, so index 0 is iv1 and index 3 is iv4; each lookup is required
    // and throws if its id is missing.
    target.thumbnailViews = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.iv1, "field 'thumbnailViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv2, "field 'thumbnailViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv3, "field 'thumbnailViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv4, "field 'thumbnailViews'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturesActivity target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailViews = null;

    // Clearing the listeners drops their captured reference to the activity.
    viewTvAlbum.setOnClickListener(null);
    viewTvAlbum = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
