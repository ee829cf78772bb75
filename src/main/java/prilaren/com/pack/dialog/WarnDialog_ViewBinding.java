/*
 * Wires WarnDialog's six annotated fields to the views in source and forwards taps on the action
 * text, OK and Cancel to clickOperate, clickOk and clickCancel. The three tapped views are also
 * held here so unbind, which may run once, can null the dialog's fields and strip their click
 * listeners.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class WarnDialog_ViewBinding implements Unbinder {
    private WarnDialog target;

    private View viewTvOperate;
    private View viewBtnOk;
    private View viewBtnCancel;

    @UiThread
    public WarnDialog_ViewBinding(WarnDialog target, View source) {
        this.target = target;

        View view;
        // Lookups run in field order; the first missing id or mismatched type throws out of the
        // constructor and stops binding, with the quoted string naming the field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvOperate, "field 'tvOperate' and method 'clickOperate'");
        target.tvOperate = Utils.castView(view, R.id.tvOperate, "field 'tvOperate'", TextView.class);
        viewTvOperate = view;
        // Debounced so that a burst of taps within one main-thread cycle forwards only the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOperate();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'clickOk'");
        target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
        viewBtnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WarnDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields so a repeated unbind fails at the check above
        // instead of running twice.
        this.target = null;

        target.tvTitle = null;
        target.ivImage = null;
        target.tvTips = null;
        target.tvOperate = null;
        target.btnOk = null;
        target.btnCancel = null;

        // Listeners are removed through the held views because the dialog's fields are already
        // null by now.
        viewTvOperate.setOnClickListener(null);
        viewTvOperate = null;
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
