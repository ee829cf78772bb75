/*
 * Looks up each view of a BrushesActivity layout by resource id and stores it in the activity's
 * fields. It also routes clicks from nine views to the activity's single onClick method through
 * ButterKnife debouncing listeners. The constructor fills everything in one pass and throws at
 * once if a required view is missing or has the wrong type. unbind reverses the work: it nulls
 * every field it set and detaches every listener, and it may run only once per binding.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.BrushShowView;
import prilaren.com.pack.view.BrushesView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;

public class BrushesActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, and that null is what marks the bindings as
     * cleared.
     */
    private BrushesActivity target;

    /**
     * Clickable views are kept here as well as in the activity, so unbind can remove their
     * listeners. For btnCancel, btnDone and btnEraserDone these are the only references, since the
     * activity has no field for them.
     */
    private View viewIvEditEye;
    private View viewIvErase;
    private View viewIvUndo;
    private View viewIvRedo;
    private View viewIvBrushSetting;
    private View viewBtnBrushesSettingDone;
    private View viewBtnCancel;
    private View viewBtnDone;
    private View viewBtnEraserDone;

    @UiThread
    public BrushesActivity_ViewBinding(final BrushesActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType also casts the view it finds, throwing IllegalStateException if,
        // for example, the layout holds a plain ImageView where a MyImageView is expected.
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", MyImageView.class);
        target.brushesView = Utils.findRequiredViewAsType(source, R.id.brushesView, "field 'brushesView'", BrushesView.class);
        // One local view is reused for each clickable id, because that same object goes into the
        // activity field, the private field and the listener.
        view = Utils.findRequiredView(source, R.id.ivEditEye, "field 'ivEditEye' and method 'onClick'");
        target.ivEditEye = view;
        viewIvEditEye = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still
        // pending on the main thread, so a fast double tap calls onClick once. The clicked View is
        // passed on, so one shared onClick can tell all nine buttons apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivErase, "field 'ivErase' and method 'onClick'");
        target.ivErase = view;
        viewIvErase = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
        target.ivUndo = view;
        viewIvUndo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
        target.ivRedo = view;
        viewIvRedo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rlEraserMenu = Utils.findRequiredView(source, R.id.rlEraserMenu, "field 'rlEraserMenu'");
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.ivBrushSetting, "field 'ivBrushSetting' and method 'onClick'");
        // The view is found untyped first so the listener can go on it, then cast for the
        // ImageView-typed field; a non-ImageView here throws IllegalStateException.
        target.ivBrushSetting = Utils.castView(view, R.id.ivBrushSetting, "field 'ivBrushSetting'", ImageView.class);
        viewIvBrushSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tabBrushSetting = Utils.findRequiredViewAsType(source, R.id.tabBrushSetting, "field 'tabBrushSetting'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.btnBrushesSettingDone, "field 'btnBrushesSettingDone' and method 'onClick'");
        target.btnBrushesSettingDone = view;
        viewBtnBrushesSettingDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.brushContainer = Utils.findRequiredViewAsType(source, R.id.brushContainer, "field 'brushContainer'", RelativeLayout.class);
        target.brushShowView = Utils.findRequiredViewAsType(source, R.id.brushShowView, "field 'brushShowView'", BrushShowView.class);
        target.rvGroups = Utils.findRequiredViewAsType(source, R.id.rvGroups, "field 'rvGroups'", RecyclerView.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
        target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
        target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
        target.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
        target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
        // The description names only the method, since this view is bound just for its click and
        // no activity field receives it.
        view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDone, "method 'onClick'");
        viewBtnDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnEraserDone, "method 'onClick'");
        viewBtnEraserDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BrushesActivity target = this.target;
        // A second call throws instead of passing silently, so a double unbind shows up as an
        // error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call sees the binding as already cleared.
        this.target = null;

        // After this the activity no longer holds the views, and any later use of these fields
        // fails with NullPointerException rather than touching an old layout.
        target.ivImage = null;
        target.brushesView = null;
        target.ivEditEye = null;
        target.ivErase = null;
        target.ivUndo = null;
        target.ivRedo = null;
        target.rlEraserMenu = null;
        target.seekBar = null;
        target.ivBrushSetting = null;
        target.tabBrushSetting = null;
        target.btnBrushesSettingDone = null;
        target.brushContainer = null;
        target.brushShowView = null;
        target.rvGroups = null;
        target.rvList = null;
        target.radiusContainer = null;
        target.radiusView = null;
        target.tabLottie = null;
        target.animationView = null;

        // Each listener captured target, so removing it breaks the link from the view back to the
        // activity. The private reference is then dropped as well.
        viewIvEditEye.setOnClickListener(null);
        viewIvEditEye = null;
        viewIvErase.setOnClickListener(null);
        viewIvErase = null;
        viewIvUndo.setOnClickListener(null);
        viewIvUndo = null;
        viewIvRedo.setOnClickListener(null);
        viewIvRedo = null;
        viewIvBrushSetting.setOnClickListener(null);
        viewIvBrushSetting = null;
        viewBtnBrushesSettingDone.setOnClickListener(null);
        viewBtnBrushesSettingDone = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnDone.setOnClickListener(null);
        viewBtnDone = null;
        viewBtnEraserDone.setOnClickListener(null);
        viewBtnEraserDone = null;
    }
}
