/*
 * ButterKnife binder that ButterKnife.bind(this) in StickerCustomAdjustActivity runs. The
 * constructor looks up each bound view in source and assigns it to the activity's field. It also
 * hooks ivBack and topBar to the activity's onClick. unbind undoes all of this and may be called
 * only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

public class StickerCustomAdjustActivity_ViewBinding implements Unbinder {
    /**
     * Set to null on unbind, which is how a second unbind is detected.
     */
    private StickerCustomAdjustActivity target;

    /**
     * Kept so unbind can detach their listeners after the activity's fields are cleared.
     */
    private View topBarView;
    private View ivBackView;

    @UiThread
    public StickerCustomAdjustActivity_ViewBinding(final StickerCustomAdjustActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout; the message names the
        // field and method bound to it.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // DebouncingOnClickListener drops further clicks until the first has been handled, so a
        // quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.topBar, "field 'topBar' and method 'onClick'");
        target.topBar = Utils.castView(view, R.id.topBar, "field 'topBar'", RelativeLayout.class);
        topBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Views without click bindings are only found and checked against their declared type.
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
        target.ivCancel = Utils.findRequiredViewAsType(source, R.id.ivCancel, "field 'ivCancel'", TextView.class);
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StickerCustomAdjustActivity target = this.target;
        // A second unbind fails at once instead of clearing fields that are already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivBack = null;
        target.topBar = null;
        target.rvList = null;
        target.rootView = null;
        target.ivCancel = null;
        target.ivDelete = null;

        // Listeners are removed so these views no longer hold the activity through the anonymous
        // listeners.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        topBarView.setOnClickListener(null);
        topBarView = null;
    }
}
