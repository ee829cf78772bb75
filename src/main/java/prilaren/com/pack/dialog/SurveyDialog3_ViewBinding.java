/*
 * Connects a SurveyDialog3 to its inflated layout. The constructor finds each required child view,
 * stores it in the dialog's fields and attaches click listeners, and unbind reverses all of that.
 * The cancel button routes to clickCancel, while btn1 and btn2 both route to onViewClicked with
 * the tapped view. The view references kept here exist only so unbind can detach those listeners,
 * and unbind may run once per binding.
 */
package prilaren.com.pack.dialog;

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

import prilaren.com.pack.view.AppUIBoldTextView;

public class SurveyDialog3_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; its being null afterwards is what makes a
     * second unbind throw.
     */
    private SurveyDialog3 target;

    private View btnCancelView;
    private View btn1View;
    private View btn2View;

    @UiThread
    public SurveyDialog3_ViewBinding(final SurveyDialog3 target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from source, and the quoted text names the
        // field and method in that error. castView likewise throws if the view is not an
        // ImageView.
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
        // btn1 and btn2 share onViewClicked, and the clicked view passed to it is the only thing
        // that separates the two buttons' calls.
        view = Utils.findRequiredView(source, R.id.btn1, "field 'btn1' and method 'onViewClicked'");
        target.btn1 = Utils.castView(view, R.id.btn1, "field 'btn1'", TextView.class);
        btn1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn2, "field 'btn2' and method 'onViewClicked'");
        target.btn2 = Utils.castView(view, R.id.btn2, "field 'btn2'", TextView.class);
        btn2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The dialog is read into a local and the field nulled before any cleanup, so a second
        // call fails at the check instead of repeating the work.
        SurveyDialog3 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnCancel = null;
        target.container = null;
        target.tvTips = null;
        target.btn1 = null;
        target.btn2 = null;

        // Listeners are removed from the views kept by the constructor because each anonymous
        // listener captures the dialog and would keep it reachable from the view.
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btn1View.setOnClickListener(null);
        btn1View = null;
        btn2View.setOnClickListener(null);
        btn2View = null;
    }
}
