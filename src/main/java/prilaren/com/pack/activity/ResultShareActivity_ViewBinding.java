/*
 * Connects eight views of the share screen to the activity's single onClick method through
 * debounced listeners and stores none of them on the activity. Each view is kept only in this
 * binding so that unbind() can later detach its listener, which drops the reference to the
 * activity that the listener captured. The constructor must run on the UI thread after the layout
 * exists, and unbind() may succeed only once.
 */
package prilaren.com.pack.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

/**
 * ButterKnife binding for ResultShareActivity: finds its views in the inflated layout and routes
 * their clicks to onClick. unbind() clears both and may run only once.
 */
public class ResultShareActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), and the repeat-call check relies on that.
   */
  private ResultShareActivity target;

  /**
   * These eight views exist here only to be detached in unbind(); the activity has no fields for
   * them.
   */
  private View btnOkView;

  private View tvSharePinterestView;

  private View tvShareFacebookView;

  private View tvShareWhatsappView;

  private View tvShareOtherView;

  private View ivBackView;

  private View ivPurchaseView;

  private View ivHomeView;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set.
   */
  @UiThread
  public ResultShareActivity_ViewBinding(ResultShareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every listener forwards p0, the clicked view, to the same onClick, so that method must branch
   * on the view or its id. A missing id throws IllegalStateException and leaves the earlier
   * listeners attached.
   */
  @UiThread
  public ResultShareActivity_ViewBinding(final ResultShareActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names only the method, because no field is bound.
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'onClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSharePinterest, "method 'onClick'");
    tvSharePinterestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShareFacebook, "method 'onClick'");
    tvShareFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShareWhatsapp, "method 'onClick'");
    tvShareWhatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShareOther, "method 'onClick'");
    tvShareOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPurchase, "method 'onClick'");
    ivPurchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'onClick'");
    ivHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses overriding this must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    ResultShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With no activity fields to clear, unbind() only resets target and detaches listeners.
    this.target = null;

    // Detaching each listener drops its captured reference to the activity. The views are not
    // null-checked, so a constructor that failed partway would have left some of them null.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    tvSharePinterestView.setOnClickListener(null);
    tvSharePinterestView = null;
    tvShareFacebookView.setOnClickListener(null);
    tvShareFacebookView = null;
    tvShareWhatsappView.setOnClickListener(null);
    tvShareWhatsappView = null;
    tvShareOtherView.setOnClickListener(null);
    tvShareOtherView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivPurchaseView.setOnClickListener(null);
    ivPurchaseView = null;
    ivHomeView.setOnClickListener(null);
    ivHomeView = null;
  }
}
