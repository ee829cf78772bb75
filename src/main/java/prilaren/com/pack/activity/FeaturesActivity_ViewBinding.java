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
 * ButterKnife binding for FeaturesActivity. It wires the album and back clicks and fills the iv
 * list.
 */
public class FeaturesActivity_ViewBinding implements Unbinder {
  private FeaturesActivity target;

  private View viewTvAlbumScroll;

  private View viewIvBack;

  @UiThread
  public FeaturesActivity_ViewBinding(final FeaturesActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvAlbumScroll, "method 'clickAlbum'");
    viewTvAlbumScroll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    // The list holds iv1 to iv4 in that order. Each lookup is required, so a missing view throws
    // instead of being filtered out.
    target.iv = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.iv1, "field 'iv'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv2, "field 'iv'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv3, "field 'iv'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv4, "field 'iv'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv = null;

    viewTvAlbumScroll.setOnClickListener(null);
    viewTvAlbumScroll = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
