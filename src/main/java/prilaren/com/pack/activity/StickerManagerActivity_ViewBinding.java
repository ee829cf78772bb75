/*
 * Binds StickerManagerActivity's views from a root view into its fields. It attaches debounced
 * click listeners to the back button and the store row; both call onViewClicked, which tells them
 * apart by view id. unbind nulls every bound field and detaches the two listeners. The first
 * unbind clears the activity reference, so a second call throws.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class StickerManagerActivity_ViewBinding implements Unbinder {
  private StickerManagerActivity activity;

  /**
   * Kept separately from the activity's fields so that unbind can remove the listeners after those
   * fields are nulled.
   */
  private View ivBackView;

  private View rlStoreView;

  @UiThread
  public StickerManagerActivity_ViewBinding(final StickerManagerActivity target, View source) {
    this.activity = target;

    View view;
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // The message names both the field and the handler because this one view serves both. A
    // missing id throws with this message.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    target.ivStore = Utils.findRequiredViewAsType(source, R.id.ivStore, "field 'ivStore'", ImageView.class);
    // The store row follows the same pattern as the back button: a field plus a listener routed to
    // the shared handler.
    view = Utils.findRequiredView(source, R.id.rlStore, "field 'rlStore' and method 'onViewClicked'");
    target.rlStore = Utils.castView(view, R.id.rlStore, "field 'rlStore'", RelativeLayout.class);
    rlStoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tvAlbum, "field 'tvAlbum'", TextView.class);
    target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickerManagerActivity target = this.activity;
    // A second unbind throws here rather than clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.rootView = null;
    target.tvTitle = null;
    target.ivBack = null;
    target.topBar = null;
    target.ivStore = null;
    target.rlStore = null;
    target.tvAlbum = null;
    target.rvGroups = null;

    // Removing the listeners stops taps made after unbind from reaching the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlStoreView.setOnClickListener(null);
    rlStoreView = null;
  }
}
