/*
 * Binds NewProjectActivity's view fields from its layout and clears them again on unbind. The
 * tvAlbum and tvCanvas views are looked up twice, once for their own fields and once for tvList.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.DrawableAppUIBoldTextView;
import prilaren.com.pack.view.NoScrollViewPager;

public class NewProjectActivity_ViewBinding implements Unbinder {
  private NewProjectActivity target;

  @UiThread
  public NewProjectActivity_ViewBinding(NewProjectActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pageFragment, "field 'viewPager'", NoScrollViewPager.class);
    target.tvCanvas = Utils.findRequiredViewAsType(source, R.id.tvCanvas, "field 'tvCanvas'", TextView.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tvAlbum, "field 'tvAlbum'", DrawableAppUIBoldTextView.class);
    // tvList reuses the tvAlbum and tvCanvas views and adds tvFreePhotos, in that order, so index 0 is the album label.
    target.tvList = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvAlbum, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvCanvas, "field 'tvList'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvFreePhotos, "field 'tvList'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    NewProjectActivity target = this.target;
    // unbind may run only once: a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated call fails fast rather than
    // touching the activity again.
    this.target = null;

    target.viewPager = null;
    target.tvCanvas = null;
    target.tvAlbum = null;
    target.tvList = null;
  }
}
