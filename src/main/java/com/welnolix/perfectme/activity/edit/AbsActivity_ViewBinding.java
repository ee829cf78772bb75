/*
 * Connects AbsActivity to its layout in the ButterKnife style: the constructor fills the two
 * required view fields and sends clicks on the help view to clickHelp through a debouncing
 * listener. unbind clears those fields and the listener.
 */
package com.welnolix.perfectme.activity.edit;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class AbsActivity_ViewBinding implements Unbinder {
    private AbsActivity target;

    private View helpView;

    @UiThread
    public AbsActivity_ViewBinding(final AbsActivity target, View source) {
        this.target = target;

        target.mIvOrigin = Utils.findRequiredViewAsType(source, R.id.iv_origin, "field 'mIvOrigin'", ImageView.class);
        target.mRvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'mRvMenu'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_help, "method 'clickHelp'");
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickHelp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AbsActivity target = this.target;
        // target is cleared first, so a second unbind throws IllegalStateException instead of
        // touching released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvOrigin = null;
        target.mRvMenu = null;

        helpView.setOnClickListener(null);
        helpView = null;
    }
}
