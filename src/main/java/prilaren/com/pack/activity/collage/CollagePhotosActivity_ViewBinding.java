/*
 * Connects CollagePhotosActivity's ButterKnife fields and click handlers to views found under a
 * given root view, and undoes that again. The constructor looks up each required view, casts it
 * where a typed field needs it, assigns the activity's fields, and attaches debouncing click
 * listeners that call clickAlbum, clickSort, clickCamera and clickBack. unbind clears those fields
 * and listeners and may be called only once.
 */
package prilaren.com.pack.activity.collage;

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

public class CollagePhotosActivity_ViewBinding implements Unbinder {
  private CollagePhotosActivity target;

  /**
   * Views that carry click listeners are kept so unbind can detach them; ivCamera and ivBack have
   * no activity field.
   */
  private View albumView;

  private View backView;

  private View cameraView;

  private View sortView;

  @UiThread
  public CollagePhotosActivity_ViewBinding(final CollagePhotosActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.tvAlbum, "field 'tvAlbum' and method 'clickAlbum'");
    target.tvAlbum = Utils.castView(view, R.id.tvAlbum, "field 'tvAlbum'", TextView.class);
    albumView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // does not toggle the drawer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAlbum();
      }
    });
    target.rvFileItem = Utils.findRequiredViewAsType(source, R.id.rvFileItem, "field 'rvFileItem'", RecyclerView.class);
    target.rvFileKind = Utils.findRequiredViewAsType(source, R.id.rvFileKind, "field 'rvFileKind'", WrapRecyclerView.class);
    target.rlFileKind = Utils.findRequiredViewAsType(source, R.id.rlFileKind, "field 'rlFileKind'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSort, "field 'btnSort' and method 'clickSort'");
    target.btnSort = view;
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSort();
      }
    });
    target.tabPictures = Utils.findRequiredView(source, R.id.tabPictures, "field 'tabPictures'");
    target.rvChoosePictures = Utils.findRequiredViewAsType(source, R.id.rvChoosePictures, "field 'rvChoosePictures'", RecyclerView.class);
    target.tvChoosePictures = Utils.findRequiredViewAsType(source, R.id.tvChoosePictures, "field 'tvChoosePictures'", TextView.class);
    target.btnDeletePictures = Utils.findRequiredView(source, R.id.btnDeletePictures, "field 'btnDeletePictures'");
    target.btnNext = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext'");
    view = Utils.findRequiredView(source, R.id.ivCamera, "method 'clickCamera'");
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollagePhotosActivity target = this.target;
    // A second unbind fails because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity detect destroyed views, as refreshKindShown and the
    // drawer collapse do.
    target.tvAlbum = null;
    target.rvFileItem = null;
    target.rvFileKind = null;
    target.rlFileKind = null;
    target.btnSort = null;
    target.tabPictures = null;
    target.rvChoosePictures = null;
    target.tvChoosePictures = null;
    target.btnDeletePictures = null;
    target.btnNext = null;

    // Listeners are removed so the views no longer call back into the activity.
    albumView.setOnClickListener(null);
    albumView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
