/*
 * Binds UnsplashActivity's annotated view fields to views looked up in a source view, and routes
 * ivBack clicks to the activity's onViewClicked. The constructor fills every field, and unbind
 * reverses this once by clearing the fields, the target and the click listener.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.AppUITextView;

public class UnsplashActivity_ViewBinding implements Unbinder {
    private UnsplashActivity target;

    /**
     * Kept so that unbind can remove the click listener set on it.
     */
    private View ivBackView;

    @UiThread
    public UnsplashActivity_ViewBinding(final UnsplashActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail when the id is absent from the source view. The description string
        // names what was being bound when that happens.
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // The debouncing listener forwards a tap to onViewClicked while filtering out rapid repeat
        // taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", AppUITextView.class);
        target.llHint = Utils.findRequiredViewAsType(source, R.id.llHint, "field 'llHint'", LinearLayout.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SwipeToLoadLayout.class);
        target.rvFileItem = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'rvFileItem'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UnsplashActivity target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.tvTitle = null;
        target.llHint = null;
        target.container = null;
        target.swipeToLoadLayout = null;
        target.rvFileItem = null;

        // Removes the listener so the view no longer holds a reference to the activity through it.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
