/*
 * Connects a GalleryFragment to its inflated layout. The constructor looks up each required view
 * by id and stores the typed ones in the fragment's fields. It routes clicks from the album label,
 * sort button, back icon and camera icon to the fragment's one OnClick(View) handler, which must
 * tell them apart by the view passed in. The four clickable views are also kept here so unbind can
 * detach their listeners. unbind clears the fragment's fields and may run only once per binding.
 */
package prilaren.com.pack.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class GalleryFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private GalleryFragment target;

  private View viewTvAlbum;

  private View viewBtnSort;

  private View viewIvBack;

  private View viewIvCamera;

  @UiThread
  public GalleryFragment_ViewBinding(final GalleryFragment target, View source) {
    this.target = target;

    View view;
    // The description text goes into the error ButterKnife raises when the id is missing from the
    // layout, so a bad layout fails here rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.tvAlbum, "field 'tvAlbum' and method 'OnClick'");
    target.tvAlbum = Utils.castView(view, R.id.tvAlbum, "field 'tvAlbum'", TextView.class);
    viewTvAlbum = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so OnClick does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.rvFileItem = Utils.findRequiredViewAsType(source, R.id.rvFileItem, "field 'rvFileItem'", RecyclerView.class);
    target.vFocusAlbum = Utils.findRequiredView(source, R.id.vFocusAlbum, "field 'vFocusAlbum'");
    target.rvFileKind = Utils.findRequiredViewAsType(source, R.id.rvFileKind, "field 'rvFileKind'", WrapRecyclerView.class);
    target.rlFileKind = Utils.findRequiredViewAsType(source, R.id.rlFileKind, "field 'rlFileKind'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSort, "field 'btnSort' and method 'OnClick'");
    target.btnSort = view;
    viewBtnSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    target.tvPortraitHint = Utils.findRequiredViewAsType(source, R.id.tvPortraitHint, "field 'tvPortraitHint'", TextView.class);
    // ivBack and ivCamera have no field in the fragment; they are found only to attach the click
    // handler, and their references live in this class alone.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'OnClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCamera, "method 'OnClick'");
    viewIvCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading the target and then nulling the field means a second unbind sees null and throws
    // instead of touching views that were already released.
    GalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlbum = null;
    target.rvFileItem = null;
    target.vFocusAlbum = null;
    target.rvFileKind = null;
    target.rlFileKind = null;
    target.btnSort = null;
    target.tvPortraitHint = null;

    // Listeners are cleared through the saved views rather than the fragment fields, because the
    // fragment's fields were nulled above and two of these views never had one.
    viewTvAlbum.setOnClickListener(null);
    viewTvAlbum = null;
    viewBtnSort.setOnClickListener(null);
    viewBtnSort = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvCamera.setOnClickListener(null);
    viewIvCamera = null;
  }
}
