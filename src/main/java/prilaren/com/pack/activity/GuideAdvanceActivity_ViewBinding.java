/*
 * Wires GuideAdvanceActivity to its layout for ButterKnife. The constructor looks up the title,
 * pager and pointer group by id and assigns them to the activity's fields. It then attaches
 * debounced click listeners that call the activity's four click methods. unbind undoes all of this
 * and may run only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class GuideAdvanceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees null and throws.
   */
  private GuideAdvanceActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View btnMaterials;
  private View btnDo1;
  private View btnDo;
  private View ivBack;

  @UiThread
  public GuideAdvanceActivity_ViewBinding(final GuideAdvanceActivity activity, View source) {
    this.target = activity;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type; the text names the
    // field in that error.
    activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    activity.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    activity.pagePointer = Utils.findRequiredViewAsType(source, R.id.pagePointer, "field 'pagePointer'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btnMaterials, "method 'clickMaterials'");
    btnMaterials = view;
    // DebouncingOnClickListener drops repeat clicks that come before the previous one has been
    // handled, so a double tap does not run a click method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.clickMaterials();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDo1, "method 'clickNewProject'");
    btnDo1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.clickNewProject();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDo, "method 'clickDownloadMaterials'");
    btnDo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.clickDownloadMaterials();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    ivBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideAdvanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind call fails fast.
    this.target = null;

    target.tvTitle = null;
    target.viewPager = null;
    target.pagePointer = null;

    // Removing the listeners stops a late click from calling into the released activity.
    btnMaterials.setOnClickListener(null);
    btnMaterials = null;
    btnDo1.setOnClickListener(null);
    btnDo1 = null;
    btnDo.setOnClickListener(null);
    btnDo = null;
    ivBack.setOnClickListener(null);
    ivBack = null;
  }
}
