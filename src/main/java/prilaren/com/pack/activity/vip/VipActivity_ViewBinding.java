/*
 * Connects a VipActivity to the views of its inflated layout. The constructor looks up each view,
 * keeps those the activity needs in the activity's fields, and attaches listeners that pass clicks
 * and a long press to the activity's handlers. The views that carry listeners are also held here,
 * so that unbind can detach them. Every lookup is required, so the layout must already be set when
 * the constructor runs. unbind clears both the fields and the listeners, and may be called only
 * once.
 */
package prilaren.com.pack.activity.vip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AutoPollRecyclerView;

/**
 * ButterKnife binding for VipActivity: finds its views in the inflated layout and routes their
 * clicks to clickBack, clickMonthly, clickYearly, clickOneTime, clickRestorePro, and
 * longClickUnlockVip. unbind() clears both and may run only once.
 */
public class VipActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind uses this to detect that it has already run.
   */
  private VipActivity target;

  private View btnRestoreProView;

  private View ivBackView;

  private View tabMonthlyView;

  private View tabYearlyView;

  private View tabOneTimeView;

  /**
   * The view found by its raw numeric id in the long-press lookup, kept so that unbind can remove
   * its long-click listener.
   */
  private View view2131230836;

  @UiThread
  public VipActivity_ViewBinding(VipActivity target) {
    // Searches from the window's decor view, so the activity's content view must be set before
    // this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VipActivity_ViewBinding(final VipActivity target, View source) {
    this.target = target;

    target.arvFeatures = Utils.findRequiredViewAsType(source, R.id.arvFeatures, "field 'arvFeatures'", AutoPollRecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnRestorePro, "field 'btnRestorePro' and method 'clickRestorePro'");
    target.btnRestorePro = view;
    btnRestoreProView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its posted
    // reset, so a quick double tap reaches clickRestorePro once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRestorePro();
      }
    });
    target.ivHint = Utils.findRequiredViewAsType(source, R.id.ivHint, "field 'ivHint'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", ViewGroup.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabMonthly, "method 'clickMonthly'");
    tabMonthlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMonthly();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabYearly, "method 'clickYearly'");
    tabYearlyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickYearly();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabOneTime, "method 'clickOneTime'");
    tabOneTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOneTime();
      }
    });
    view = Utils.findRequiredView(source, 2131230836, "method 'longClickUnlockVip'");
    view2131230836 = view;
    // A plain long-click listener. The boolean from longClickUnlockVip tells the framework whether
    // the press was consumed; false lets the usual click handling go on.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.longClickUnlockVip();
      }
    });
    // The three purchase tabs are looked up again as ViewGroups in monthly, yearly, one-time
    // order, the same order as tvPurchasesPrice below, so index i of the two lists refers to the
    // same plan.
    target.tabPurchases = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tabMonthly, "field 'tabPurchases'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.tabYearly, "field 'tabPurchases'", ViewGroup.class),
        Utils.findRequiredViewAsType(source, R.id.tabOneTime, "field 'tabPurchases'", ViewGroup.class));
    target.tvPurchasesPrice = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvMonthlyPrice, "field 'tvPurchasesPrice'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvYearPrice, "field 'tvPurchasesPrice'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvOneTimePrice, "field 'tvPurchasesPrice'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    VipActivity target = this.target;
    // target is cleared on the next line before anything else, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arvFeatures = null;
    target.btnRestorePro = null;
    target.ivHint = null;
    target.scrollView = null;
    target.tabContent = null;
    target.tvContent = null;
    target.tabPurchases = null;
    target.tvPurchasesPrice = null;

    // Detaching the listeners stops a late click or long press from reaching an activity that is
    // already unbound.
    btnRestoreProView.setOnClickListener(null);
    btnRestoreProView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tabMonthlyView.setOnClickListener(null);
    tabMonthlyView = null;
    tabYearlyView.setOnClickListener(null);
    tabYearlyView = null;
    tabOneTimeView.setOnClickListener(null);
    tabOneTimeView = null;
    view2131230836.setOnLongClickListener(null);
    view2131230836 = null;
  }
}
