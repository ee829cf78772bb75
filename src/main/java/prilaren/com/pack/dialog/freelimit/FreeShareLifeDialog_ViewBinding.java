/*
 * Wires FreeShareLifeDialog's annotated fields and click handler to the views of an inflated
 * layout, following Butter Knife's generated-binding pattern. The constructor looks up each
 * required view and stores the five field views on the target. It also gives six clickable views a
 * debouncing listener that forwards to target.onClick. Those six views are kept here as well, so
 * unbind can detach their listeners and release both the views and the target.
 */
package prilaren.com.pack.dialog.freelimit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

public class FreeShareLifeDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private FreeShareLifeDialog target;

    /**
     * These are held only so unbind can remove the click listeners; the four share views have no
     * matching field on the dialog.
     */
    private View viewBtnOk;
    private View viewBtnCancel;
    private View viewShareWhatsapp;
    private View viewShareFacebook;
    private View viewSharePinterest;
    private View viewShareOther;

    @UiThread
    public FreeShareLifeDialog_ViewBinding(FreeShareLifeDialog target, View source) {
        this.target = target;

        View view;
        // Utils.findRequiredView throws when the id is absent from source, so the layout must
        // contain every id looked up here.
        target.animation_view = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animation_view'", LottieAnimationView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
        target.tabShareList = Utils.findRequiredView(source, R.id.tabShareList, "field 'tabShareList'");
        // btnOk is both a bound field and a click source, so the found view is cast to TextView
        // for the field and kept untyped here for listener removal.
        view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'onClick'");
        target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
        viewBtnOk = view;
        // DebouncingOnClickListener ignores further clicks until its posted reset runs, so a rapid
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvShareWhatsapp, "method 'onClick'");
        viewShareWhatsapp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvShareFacebook, "method 'onClick'");
        viewShareFacebook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSharePinterest, "method 'onClick'");
        viewSharePinterest = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvShareOther, "method 'onClick'");
        viewShareOther = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        FreeShareLifeDialog target = this.target;
        // A second unbind call fails here, because the first call nulled target just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.animation_view = null;
        target.tvTips = null;
        target.tabShareList = null;
        target.btnOk = null;
        target.btnCancel = null;

        // Removing the listeners drops their references to the target, including the listener the
        // dialog sets on btnOk after the unlock.
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewShareWhatsapp.setOnClickListener(null);
        viewShareWhatsapp = null;
        viewShareFacebook.setOnClickListener(null);
        viewShareFacebook = null;
        viewSharePinterest.setOnClickListener(null);
        viewSharePinterest = null;
        viewShareOther.setOnClickListener(null);
        viewShareOther = null;
    }
}
