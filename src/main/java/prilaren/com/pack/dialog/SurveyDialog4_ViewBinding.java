/*
 * Binds a SurveyDialog4 to its layout. The constructor looks up the cancel button, container, tips
 * text, submit button and text field and writes them into the dialog's fields. It routes cancel
 * clicks to clickCancel and submit clicks to onViewClicked. unbind clears those fields and
 * detaches both listeners, and may run only once.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUIBoldTextView;

public class SurveyDialog4_ViewBinding implements Unbinder {
    private SurveyDialog4 target;

    private View btnCancelView;
    private View tvSubmitView;

    @UiThread
    public SurveyDialog4_ViewBinding(final SurveyDialog4 target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong class throws at bind time, and the quoted text names
        // the field and method involved.
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ImageView.class);
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel();
            }
        });
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", AppUIBoldTextView.class);
        view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onViewClicked'");
        target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
        tvSubmitView = view;
        // The debouncing listener filters rapid repeat taps before calling onViewClicked with the
        // tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // No listener is attached to the text field here; SurveyDialog4 adds its own watcher after
        // binding.
        target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tvEdit, "field 'tvEdit'", EditText.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Nulling this.target first makes any later unbind throw at the check.
        SurveyDialog4 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnCancel = null;
        target.container = null;
        target.tvTips = null;
        target.tvSubmit = null;
        target.tvEdit = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        // Only the two clickable views are kept, because only they carry listeners that capture
        // the dialog.
        tvSubmitView.setOnClickListener(null);
        tvSubmitView = null;
    }
}
