/*
 * Wires SplashGuideActivity's annotated fields and click handlers to the views under a source
 * view, and undoes that wiring in unbind. The constructor looks up each id and throws if a
 * required view is missing or has the wrong type. It keeps each clickable view in its own field
 * and attaches listeners that call onViewClicked for tvTitle and tvNext, and onPageDotClicked for
 * the four dots. unbind may run only once: it nulls the target's fields and then detaches every
 * listener it added.
 */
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

public class SplashGuideActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private SplashGuideActivity target;

    /**
     * Kept so unbind can remove the listeners it attached, including page4, which has no single
     * field on the activity.
     */
    private View viewTvNext;
    private View viewTvTitle;
    private View viewPage1;
    private View viewPage2;
    private View viewPage3;
    private View viewPage4;

    @UiThread
    public SplashGuideActivity_ViewBinding(SplashGuideActivity target, View source) {
        this.target = target;

        // The description strings name the field or method, so a failed lookup reports which
        // binding needed that id.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.ivShadow, "field 'ivShadow'", ImageView.class);
        View view;
        // tvTitle is looked up once and serves both as the field and as the click source, so the
        // cast and the listener refer to the same view.
        view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onViewClicked'");
        target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", AppUIBoldTextView.class);
        viewTvTitle = view;
        // This listener type forwards one click and ignores further clicks until it re-enables
        // itself on a later main-thread pass, so a quick double tap reaches the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvNext, "field 'tvNext' and method 'onViewClicked'");
        target.tvNext = Utils.castView(view, R.id.tvNext, "field 'tvNext'", TextView.class);
        viewTvNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.page1, "field 'page1' and method 'onPageDotClicked'");
        target.page1 = Utils.castView(view, R.id.page1, "field 'page1'", RadioButton.class);
        viewPage1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPageDotClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.page2, "field 'page2' and method 'onPageDotClicked'");
        target.page2 = Utils.castView(view, R.id.page2, "field 'page2'", RadioButton.class);
        viewPage2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPageDotClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.page3, "field 'page3' and method 'onPageDotClicked'");
        target.page3 = Utils.castView(view, R.id.page3, "field 'page3'", RadioButton.class);
        viewPage3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPageDotClicked(p0);
            }
        });
        target.pagePointer = Utils.findRequiredViewAsType(source, R.id.pagePointer, "field 'pagePointer'", RadioGroup.class);
        // page4 only has a click handler here; it reaches the activity as a field only through
        // rbPages below.
        view = Utils.findRequiredView(source, R.id.page4, "method 'onPageDotClicked'");
        viewPage4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPageDotClicked(p0);
            }
        });
        // Collects the four dots in order page1 to page4, so an index in rbPages matches the page
        // position used by onPageSelected.
        target.rbPages = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.page1, "field 'rbPages'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.page2, "field 'rbPages'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.page3, "field 'rbPages'", RadioButton.class), Utils.findRequiredViewAsType(source, R.id.page4, "field 'rbPages'", RadioButton.class));
    }

    @CallSuper
    @Override
    public void unbind() {
        // Copied to a local before target is cleared, so a second call sees null and throws
        // instead of clearing twice.
        SplashGuideActivity t = target;
        if (t == null) {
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
        // Listeners are removed last so the views stop referring to the activity through the click
        // classes.
        viewTvTitle.setOnClickListener(null);
        viewTvTitle = null;
        viewTvNext.setOnClickListener(null);
        viewTvNext = null;
        viewPage1.setOnClickListener(null);
        viewPage1 = null;
        viewPage2.setOnClickListener(null);
        viewPage2 = null;
        viewPage3.setOnClickListener(null);
        viewPage3 = null;
        viewPage4.setOnClickListener(null);
        viewPage4 = null;
    }
}
