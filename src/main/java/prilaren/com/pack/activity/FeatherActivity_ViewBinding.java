/*
 * Binds FeatherActivity's layout views to its fields and sends taps on ivDone and ivBack to
 * onViewClicked; ButterKnife.bind(this) in onCreate builds it after setContentView, since the
 * views are looked up in the content view. unbind undoes everything once and keeps no reference to
 * the activity.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.MyImageView;

public class FeatherActivity_ViewBinding implements Unbinder {
  private FeatherActivity target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  private View viewIvDone;

  private View viewIvBack;

  @UiThread
  public FeatherActivity_ViewBinding(final FeatherActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws instead of returning null if the layout lacks the id, so a missing
    // view fails when the activity is created.
    view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onViewClicked'");
    target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
    viewIvDone = view;
    // The debouncing listener drops a second tap that arrives immediately after the first, which
    // guards the export button against double starts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.featherSeekBar = Utils.findRequiredViewAsType(source, R.id.featherSeekBar, "field 'featherSeekBar'", SeekBar.class);
    // ivBack has no field in the activity; only its click is wired.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatherActivity target = this.target;
    // A second call to unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDone = null;
    target.backImageView = null;
    target.textureView = null;
    target.tabContent = null;
    target.container = null;
    target.featherSeekBar = null;

    // Removing the listeners breaks their captured reference to the activity, so the views no
    // longer keep it alive.
    viewIvDone.setOnClickListener(null);
    viewIvDone = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
