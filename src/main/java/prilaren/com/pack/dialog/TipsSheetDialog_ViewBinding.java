/*
 * Connects a TipsSheetDialog to its inflated views: the constructor looks up each view in source,
 * writes it into the dialog's fields and routes taps on the three buttons to clickOk, clickCancel
 * and clickClose. unbind reverses this once, clearing the fields and removing the click listeners.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class TipsSheetDialog_ViewBinding implements Unbinder {
    private TipsSheetDialog target;

    /**
     * Kept so unbind can detach listeners after the dialog's own fields are cleared.
     */
    private View viewBtnClose;
    private View viewBtnOk;
    private View viewBtnCancel;

    @UiThread
    public TipsSheetDialog_ViewBinding(TipsSheetDialog target, View source) {
        this.target = target;

        View view;
        // The findRequired lookups throw when the id is missing or the view has the wrong type;
        // the quoted text names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'clickOk'");
        target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
        viewBtnOk = view;
        // A DebouncingOnClickListener drops a repeat tap that arrives before the main thread has
        // moved past the first one.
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
        view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'clickClose'");
        // btnClose is stored as a plain View, so no type cast or check is made.
        target.btnClose = view;
        viewBtnClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TipsSheetDialog target = this.target;
        // A second unbind throws here because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvTips = null;
        target.btnOk = null;
        target.btnCancel = null;
        target.btnClose = null;

        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnClose.setOnClickListener(null);
        viewBtnClose = null;
    }
}
