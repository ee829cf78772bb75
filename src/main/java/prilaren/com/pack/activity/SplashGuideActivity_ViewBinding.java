package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUIBoldTextView;
import prilaren.com.pack.view.NoScrollViewPager;

/**
 * Binds SplashGuideActivity's views and click handlers; unbind reverses it.
 */
public class SplashGuideActivity_ViewBinding implements Unbinder {
    private SplashGuideActivity target;

    /**
     * These keep the clickable views themselves, so unbind can clear their listeners after the
     * target's fields are nulled.
     */
    private View view2131232572;
    private View view2131232471;
    private View view2131231735;
    private View view2131231736;
    private View view2131231737;
    private View view2131231738;

    @UiThread
    public SplashGuideActivity_ViewBinding(SplashGuideActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.ivShadow, "field 'ivShadow'", ImageView.class);
        View view;
        // tvTitle shares onViewClicked. That handler acts only on the tvNext id, so tapping the
        // title has no effect.
        view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onViewClicked'");
        target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", AppUIBoldTextView.class);
        view2131232471 = view;
        // ButterKnife's debouncing listener drops a click that arrives before the previous click's
        // reset has run. Rapid taps therefore reach the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvNext, "field 'tvNext' and method 'onViewClicked'");
        target.tvNext = Utils.castView(view, R.id.tvNext, "field 'tvNext'", TextView.class);
        view2131232572 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.page1, "field 'page1' and method 'onRatioClicked'");
        target.page1 = Utils.castView(view, R.id.page1, "field 'page1'", RadioButton.class);
        view2131231735 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRatioClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.page2, "field 'page2' and method 'onRatioClicked'");
        target.page2 = Utils.castView(view, R.id.page2, "field 'page2'", RadioButton.class);
        view2131231736 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRatioClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.page3, "field 'page3' and method 'onRatioClicked'");
        target.page3 = Utils.castView(view, R.id.page3, "field 'page3'", RadioButton.class);
        view2131231737 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRatioClicked(p0);
            }
        });
        target.pagePointer = Utils.findRequiredViewAsType(source, R.id.pagePointer, "field 'pagePointer'", RadioGroup.class);
        // page4 gets a click handler but no field of its own; it is reachable only through
        // rbPages.
        view = Utils.findRequiredView(source, R.id.page4, "method 'onRatioClicked'");
        view2131231738 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRatioClicked(p0);
            }
        });
        // rbPages holds page1 to page4 in this order. The pager indexes into it by position, so
        // the order matters.
        target.rbPages = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.page1, "field 'rbPages'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.page2, "field 'rbPages'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.page3, "field 'rbPages'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.page4, "field 'rbPages'", RadioButton.class));
    }

    @CallSuper
    @Override
    public void unbind() {
        SplashGuideActivity t = target;
        if (t == null) {
            // A second unbind throws. The target is nulled first so that later calls detect the
            // cleared state.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        t.viewPager = null;
        t.ivShadow = null;
        t.tvTitle = null;
        t.tvNext = null;
        t.rootView = null;
        t.page1 = null;
        t.page2 = null;
        t.page3 = null;
        t.pagePointer = null;
        t.rbPages = null;
        // Listeners are removed through the stored view references, since the target's view fields
        // are already null.
        view2131232471.setOnClickListener(null);
        view2131232471 = null;
        view2131232572.setOnClickListener(null);
        view2131232572 = null;
        view2131231735.setOnClickListener(null);
        view2131231735 = null;
        view2131231736.setOnClickListener(null);
        view2131231736 = null;
        view2131231737.setOnClickListener(null);
        view2131231737 = null;
        view2131231738.setOnClickListener(null);
        view2131231738 = null;
    }
}
