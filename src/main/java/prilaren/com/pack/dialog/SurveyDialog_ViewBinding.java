/*
 * Attaches a SurveyDialog to its inflated layout. Required views are found by id and stored in the
 * dialog's fields, and the cancel button is wired to clickCancel. The three option buttons btn1,
 * btn2 and btn3 all call onViewClicked with the tapped view. unbind undoes this by nulling the
 * fields and removing the listeners, and throws if the binding was already cleared.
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

public class SurveyDialog_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind.
     */
    private SurveyDialog target;

    /**
     * Kept solely so unbind can remove the listeners; the other bound views need no reference
     * here.
     */
    private View btnCancelView;
    private View btn1View;
    private View btn2View;
    private View btn3View;

    @UiThread
    public SurveyDialog_ViewBinding(final SurveyDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup throws IllegalStateException when the id is missing from source and uses the
        // quoted description in its message. A layout lacking any of these views therefore fails
        // when the dialog binds.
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
        // The three option buttons follow one pattern: find the view, cast it to TextView,
        // remember it, and send its clicks with the view to the shared onViewClicked.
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
        view = Utils.findRequiredView(source, R.id.btn3, "field 'btn3' and method 'onViewClicked'");
        target.btn3 = Utils.castView(view, R.id.btn3, "field 'btn3'", TextView.class);
        btn3View = view;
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
        SurveyDialog target = this.target;
        // A second unbind reaches this with target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnCancel = null;
        target.container = null;
        target.tvTips = null;
        target.btn1 = null;
        target.btn2 = null;
        target.btn3 = null;

        // Each listener is removed before its reference is dropped, because every anonymous
        // listener captures the dialog and would keep it reachable from the view.
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btn1View.setOnClickListener(null);
        btn1View = null;
        btn2View.setOnClickListener(null);
        btn2View = null;
        btn3View.setOnClickListener(null);
        btn3View = null;
    }
}
