/*
 * Binds the result screen's views to the activity and connects ten clickable views to its click
 * handlers through debounced listeners. Some views get both a field on the activity and a
 * listener. Others, from btnSaveHD onward, get only a listener, and their View is kept solely in
 * this binding. unbind() nulls the seven activity fields first and then detaches all ten
 * listeners, which needs the constructor to have finished.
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
 * ButterKnife binding for ResultActivity: finds its views in the inflated layout and routes their
 * clicks to clickSave, clickSaveHD, clickShare, clickRemoveWatermark, clickWatermarkDelete,
 * clickBack, clickHome, clickPurchase, clickFollowIns, and clickFollowPinterest. unbind() clears
 * both and may run only once.
 */
public class ResultActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null here means the bindings were already cleared.
   */
  private ResultActivity target;

  /**
   * These ten fields keep the clickable views so unbind() can detach their listeners. For the
   * method-only views they are the only reference.
   */
  private View ivWatermarkDeleteView;

  private View btnRemoveWatermarkView;

  private View ivPurchaseView;

  private View btnSaveView;

  private View btnSaveHDView;

  private View btnShareView;

  private View ivBackView;

  private View ivHomeView;

  private View insView;

  private View pinterestView;

  /**
   * Looks views up in the window's decor view, so it must be called once the content view is set.
   */
  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup throws IllegalStateException when its id is missing or, for typed lookups, when
   * the view is the wrong class. Listeners are installed in the order shown, so a failure leaves
   * the earlier ones attached.
   */
  @UiThread
  public ResultActivity_ViewBinding(final ResultActivity target, View source) {
    this.target = target;

    target.ivResult = Utils.findRequiredViewAsType(source, R.id.ivResult, "field 'ivResult'", ImageView.class);
    target.ivWatermark = Utils.findRequiredViewAsType(source, R.id.ivWatermark, "field 'ivWatermark'", ImageView.class);
    View view;
    // castView checks the view is an ImageView, while the raw view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.ivWatermarkDelete, "field 'ivWatermarkDelete' and method 'clickWatermarkDelete'");
    target.ivWatermarkDelete = Utils.castView(view, R.id.ivWatermarkDelete, "field 'ivWatermarkDelete'", ImageView.class);
    ivWatermarkDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWatermarkDelete(p0);
      }
    });
    // Stored as a plain View with no cast, so the activity field accepts any view class.
    view = Utils.findRequiredView(source, R.id.btnRemoveWatermark, "field 'btnRemoveWatermark' and method 'clickRemoveWatermark'");
    target.btnRemoveWatermark = view;
    btnRemoveWatermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRemoveWatermark(p0);
      }
    });
    // The listener calls clickPurchase() with no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.ivPurchase, "field 'ivPurchase' and method 'clickPurchase'");
    target.ivPurchase = view;
    ivPurchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPurchase();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'clickSave'");
    target.btnSave = view;
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave(p0);
      }
    });
    // Field only: tabContent gets no click listener.
    target.tabContent = Utils.findRequiredView(source, R.id.tabContent, "field 'tabContent'");
    // Method-only binding: the activity has no field for this view, and the quoted text names only
    // the method in a lookup error.
    view = Utils.findRequiredView(source, R.id.btnSaveHD, "method 'clickSaveHD'");
    btnSaveHDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSaveHD(p0);
      }
    });
    // clickShare, clickBack and clickHome take no argument; their listeners discard p0.
    view = Utils.findRequiredView(source, R.id.btnShare, "method 'clickShare'");
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'clickHome'");
    ivHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHome();
      }
    });
    // The follow buttons pass the clicked view, like save and save-HD.
    view = Utils.findRequiredView(source, R.id.ins, "method 'clickFollowIns'");
    insView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFollowIns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinterest, "method 'clickFollowPinterest'");
    pinterestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFollowPinterest(p0);
      }
    });
  }

  /**
   * Subclasses overriding this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    ResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so a repeated call fails at the check above.
    this.target = null;

    // Only the seven views that were stored on the activity are cleared here; the method-only
    // views never had an activity field.
    target.ivResult = null;
    target.ivWatermark = null;
    target.ivWatermarkDelete = null;
    target.btnRemoveWatermark = null;
    target.ivPurchase = null;
    target.btnSave = null;
    target.tabContent = null;

    // Removing each listener releases its captured reference to the activity. The views are
    // dereferenced without null checks.
    ivWatermarkDeleteView.setOnClickListener(null);
    ivWatermarkDeleteView = null;
    btnRemoveWatermarkView.setOnClickListener(null);
    btnRemoveWatermarkView = null;
    ivPurchaseView.setOnClickListener(null);
    ivPurchaseView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnSaveHDView.setOnClickListener(null);
    btnSaveHDView = null;
    btnShareView.setOnClickListener(null);
    btnShareView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivHomeView.setOnClickListener(null);
    ivHomeView = null;
    insView.setOnClickListener(null);
    insView = null;
    pinterestView.setOnClickListener(null);
    pinterestView = null;
  }
}
