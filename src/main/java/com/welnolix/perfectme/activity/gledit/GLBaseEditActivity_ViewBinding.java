/*
 * Connects a GLBaseEditActivity to the views under a root view. The constructor fills mRlControl
 * and sends the cancel and done buttons to clickCancel and clickBtnDone. unbind detaches both
 * listeners and clears the references, so it can run only once per binding.
 */
package com.welnolix.perfectme.activity.gledit;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class GLBaseEditActivity_ViewBinding implements Unbinder {

    private GLBaseEditActivity target;

    private View viewCancel;

    private View viewDone;

    @UiThread
    public GLBaseEditActivity_ViewBinding(final GLBaseEditActivity target, View source) {
        this.target = target;

        // The required lookups throw if edit_view, btn_cancel or btn_done is missing from the
        // source view.
        target.mRlControl = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'mRlControl'", RelativeLayout.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'clickCancel'");
        viewCancel = view;
        // The debouncing listener drops repeated clicks that arrive in quick succession, so rapid
        // taps start only one cancel.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_done, "method 'clickBtnDone'");
        viewDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtnDone();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        GLBaseEditActivity target = this.target;
        // A second unbind throws, because target is cleared to null on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRlControl = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewDone.setOnClickListener(null);
        viewDone = null;
    }
}
