/*
 * Connects EditDialog's annotated view fields to views found by id in the dialog's content, and
 * routes clicks on the root view to clickRoot; unbind reverses both. Each required lookup throws
 * if its id is missing or the view has a different type, so the layout must contain all eight ids:
 * the seven fields plus rootView.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class EditDialog_ViewBinding implements Unbinder {
    private EditDialog target;

    /**
     * Kept so unbind can detach the click listener it installs.
     */
    private View rootView;

    @UiThread
    public EditDialog_ViewBinding(final EditDialog target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
        target.editNum = Utils.findRequiredViewAsType(source, R.id.edit_num, "field 'editNum'", EditText.class);
        target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'tvAlert'", TextView.class);
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
        target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.rootView, "method 'clickRoot'");
        rootView = view;
        // The debouncing listener ignores a second click that arrives before the first has been
        // handled on the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRoot(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditDialog target = this.target;
        // Clearing target first makes a second unbind fail fast instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvTips = null;
        target.editText = null;
        target.editNum = null;
        target.tvAlert = null;
        target.btnCancel = null;
        target.btnOk = null;

        rootView.setOnClickListener(null);
        rootView = null;
    }
}
