/*
 * Assigns FaceDetectDialog's tvTips and tvRetry from the content view and routes clicks on
 * btnCancel to clickCancel through a debouncing listener. The cancel view is remembered so unbind
 * can detach that listener. tvRetry is bound but gets no click handler here.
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

public class FaceDetectDialog_ViewBinding implements Unbinder {
    private FaceDetectDialog target;

    private View cancelView;

    @UiThread
    public FaceDetectDialog_ViewBinding(final FaceDetectDialog target, View view) {
        this.target = target;

        target.tvTips = Utils.findRequiredViewAsType(view, R.id.tvTips, "field 'tvTips'", TextView.class);
        target.tvRetry = Utils.findRequiredViewAsType(view, R.id.tvRetry, "field 'tvRetry'", TextView.class);
        View view1;
        // btnCancel is required for the method binding and has no field of its own in the dialog;
        // the lookup throws if the id is absent.
        view1 = Utils.findRequiredView(view, R.id.btnCancel, "method 'clickCancel'");
        cancelView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FaceDetectDialog target = this.target;
        // Nulling target first makes a repeated unbind throw rather than clear the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTips = null;
        target.tvRetry = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
