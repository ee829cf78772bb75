/*
 * Connects MainActivity's view fields and click handlers to the layout, then reverses both in
 * unbind. The constructor looks up each id as required and stores it in the matching field. For
 * clickable views it also keeps the view in a private field and attaches a debouncing listener
 * that calls the named method on the activity. unbind clears the activity's fields, then detaches
 * each listener through those private fields, so each view given a listener here needs a matching
 * line there. Binding fails at once if any id is missing from the layout.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.NoScrollViewPager;
import prilaren.com.pack.view.anim.SpreadView;
import prilaren.com.pack.view.clippathlayout.transition.TransitionFrameLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind; its null state is what marks the bindings as
   * cleared.
   */
  private MainActivity target;

  /**
   * Holds the ivCloseInteractive button, so that unbind can detach its clickCloseInteractive
   * listener.
   */
  private View viewTabInteractive;
  private View viewPurchase;
  private View viewFreeLimit;
  private View viewAdd;
  private View viewDelete;
  private View viewSelectAll;
  private View viewSave;
  private View viewSetting;
  private View viewCancel;
  private View viewTitle;
  private View viewInteractive;
  /**
   * Holds the ivGift view, so that unbind can detach its onClickGift listener.
   */
  private View viewEventGift;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.transitionFrameLayout = Utils.findRequiredViewAsType(source, R.id.transitionFrameLayout, "field 'transitionFrameLayout'", TransitionFrameLayout.class);
    target.tabMain = Utils.findRequiredViewAsType(source, R.id.tabMain, "field 'tabMain'", ViewGroup.class);
    // findRequiredViewAsType throws if the view is not a ViewGroup, so a layout change of that
    // type fails at bind time. Its close button ivCloseInteractive calls clickCloseInteractive.
    target.tabInteractive = Utils.findRequiredViewAsType(source, R.id.tabInteractive, "field 'tabInteractive'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.ivCloseInteractive, "method 'clickCloseInteractive'");
    viewTabInteractive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCloseInteractive();
      }
    });
    target.spreadView = Utils.findRequiredViewAsType(source, R.id.spreadView, "field 'spreadView'", SpreadView.class);
    target.loadingMask = Utils.findRequiredViewAsType(source, R.id.loadingMask, "field 'loadingMask'", ImageView.class);
    // ivPurchase and lottieFreeLimit both lead to clickPurchase, so either view starts the same
    // purchase handling.
    view = Utils.findRequiredView(source, R.id.ivPurchase, "field 'ivPurchase' and method 'clickPurchase'");
    target.ivPurchase = view;
    viewPurchase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPurchase();
      }
    });
    view = Utils.findRequiredView(source, R.id.lottieFreeLimit, "field 'lottieFreeLimit' and method 'clickPurchase'");
    target.lottieFreeLimit = view;
    viewFreeLimit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPurchase();
      }
    });
    // tagNewSetting, tvTest and tvExport2Template are bound as plain views with no handler here.
    target.tagNewSetting = Utils.findRequiredView(source, R.id.tagNewSetting, "field 'tagNewSetting'");
    target.tvTest = Utils.findRequiredView(source, R.id.tvTest, "field 'tvTest'");
    target.tvExport2Template = Utils.findRequiredView(source, R.id.tvExport2Template, "field 'tvExport2Template'");
    // ivAdd and ivSetting share onClick, and the clicked view is passed in, so the activity must
    // tell the two apart by that view, for example by its id.
    view = Utils.findRequiredView(source, R.id.ivAdd, "field 'ivAdd' and method 'onClick'");
    target.ivAdd = view;
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The field viewPager is bound from the id pageFragment and typed as NoScrollViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pageFragment, "field 'viewPager'", NoScrollViewPager.class);
    target.selectingBar = Utils.findRequiredView(source, R.id.selectingBar, "field 'selectingBar'");
    target.tvSelectedNum = Utils.findRequiredViewAsType(source, R.id.tvSelectedNum, "field 'tvSelectedNum'", TextView.class);
    target.selectingBottom = Utils.findRequiredView(source, R.id.selectingBottom, "field 'selectingBottom'");
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete' and method 'clickDelete'");
    target.tvDelete = view;
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectAll, "field 'tvSelectAll' and method 'clickSelectAll'");
    // castView checks that the found view is a TextView before assigning it, while tvDelete and
    // tvSave are kept as plain views.
    target.tvSelectAll = Utils.castView(view, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'clickSave'");
    target.tvSave = view;
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSave();
      }
    });
    // ivSetting, tvCancel, tvInteractive, ivGift and tvTitle get no field; their views are
    // kept only so unbind can detach the listeners.
    view = Utils.findRequiredView(source, R.id.ivSetting, "method 'onClick'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'clickCancel'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvInteractive, "method 'clickInteractive'");
    viewInteractive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickInteractive();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivGift, "method 'onClickGift'");
    viewEventGift = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGift();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTitle, "method 'onTitleLongClick'");
    viewTitle = view;
    // The long-click returns onTitleLongClick's result, so true consumes the press and false lets
    // it pass on.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onTitleLongClick();
      }
    });
    // tvList holds the four tab labels in the order Toolbox, Features, Templates, Projects, so
    // index 0 is Toolbox and index 3 is Projects. All four lookups are required, so none is null
    // and the list always has four entries.
    target.tvList = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tvToolbox, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvFeatures, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvTemplates, "field 'tvList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvProjects, "field 'tvList'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of detaching listeners from views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.transitionFrameLayout = null;
    target.tabMain = null;
    target.tabInteractive = null;
    target.spreadView = null;
    target.loadingMask = null;
    target.ivPurchase = null;
    target.lottieFreeLimit = null;
    target.tagNewSetting = null;
    target.tvTest = null;
    target.tvExport2Template = null;
    target.ivAdd = null;
    target.viewPager = null;
    target.selectingBar = null;
    target.tvSelectedNum = null;
    target.selectingBottom = null;
    target.tvDelete = null;
    target.tvSelectAll = null;
    target.tvSave = null;
    target.tvList = null;

    // Removing the listeners drops their captured references to the old activity, so clicks after
    // unbind reach no handler.
    viewTabInteractive.setOnClickListener(null);
    viewTabInteractive = null;
    viewPurchase.setOnClickListener(null);
    viewPurchase = null;
    viewFreeLimit.setOnClickListener(null);
    viewFreeLimit = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewInteractive.setOnClickListener(null);
    viewInteractive = null;
    viewEventGift.setOnClickListener(null);
    viewEventGift = null;
    // viewTitle is the only one cleared with setOnLongClickListener, since it was given only a
    // long-click listener.
    viewTitle.setOnLongClickListener(null);
    viewTitle = null;
  }
}
