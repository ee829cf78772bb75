/*
 * Fills a TipsDialog's view fields from its layout and routes the OK and cancel buttons to clickOk
 * and clickCancel; unbind reverses both steps, once. The title, tips and divider are looked up
 * without listeners, and the divider is kept as a plain View.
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

public class TipsDialog_ViewBinding implements Unbinder {
    private TipsDialog target;

    /**
     * Held only so unbind can detach the listeners.
     */
    private View btnOkView;
    private View btnCancelView;

    @UiThread
    public TipsDialog_ViewBinding(final TipsDialog target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
        // findRequiredView throws if the id is absent, and castView throws if the view is not a
        // TextView. Both buttons must therefore exist in the layout, even when updateViews later
        // hides them.
        view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'clickOk'");
        target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
        btnOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOk();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
        // No cast is needed because the field is typed View.
        target.lineCenter = Utils.findRequiredView(source, R.id.lineCenter, "field 'lineCenter'");
    }

    @CallSuper
    @Override
    public void unbind() {
        TipsDialog target = this.target;
        // Throws on a second call, since the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvTips = null;
        target.btnOk = null;
        target.btnCancel = null;
        target.lineCenter = null;

        // Removing the listeners breaks the link from the button views back to the dialog through
        // the captured target.
        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}
