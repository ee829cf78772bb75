/*
 * Butter Knife view binder for DoodleBrushActivity. The constructor looks up each view by id under
 * source, stores it in the activity's fields, and attaches debounced click listeners that forward
 * to target.onClick. unbind reverses this by nulling the activity's fields and detaching the
 * listeners, and it can succeed only once per binding. The six clickable views are also kept in
 * private fields so unbind can reach them.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.DoodleBrushView;

public class DoodleBrushActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private DoodleBrushActivity target;

    /**
     * Private copies of the clickable views, kept so unbind can remove their click listeners after
     * the activity's fields are cleared.
     */
    private View viewIvEditEye;

    private View viewIvErase;

    private View viewIvUndo;

    private View viewIvRedo;

    /**
     * ivBack and ivDone are held only here; no activity field receives them.
     */
    private View viewIvBack;

    private View viewIvDone;

    /**
     * Must run on the UI thread. Each findRequiredView call fails if the id is absent under
     * source, and the quoted description names the field or method in the error.
     */
    @UiThread
    public DoodleBrushActivity_ViewBinding(final DoodleBrushActivity target, View source) {
        this.target = target;

        // Reused as a temporary for each view that gets a click listener.
        View view;
        // findRequiredViewAsType also casts to the given class, so a layout declaring a different
        // view type fails here.
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", RelativeLayout.class);
        target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", RelativeLayout.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
        target.doodleBrushView = Utils.findRequiredViewAsType(source, R.id.doodleBrushView, "field 'doodleBrushView'", DoodleBrushView.class);
        target.tabBrushSetting = Utils.findRequiredViewAsType(source, R.id.tabBrushSetting, "field 'tabBrushSetting'", RadioGroup.class);
        // tabColor, tabScale, rlEraserMenu, btnCancel, btnDone and tabLottie are bound as plain
        // View with no cast.
        target.tabColor = Utils.findRequiredView(source, R.id.tabColor, "field 'tabColor'");
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
        target.tabScale = Utils.findRequiredView(source, R.id.tabScale, "field 'tabScale'");
        // The description names both the field and onClick, because this view fills a field and
        // also gets a listener.
        view = Utils.findRequiredView(source, R.id.ivEditEye, "field 'ivEditEye' and method 'onClick'");
        target.ivEditEye = view;
        viewIvEditEye = view;
        // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so a
        // double tap reaches target.onClick once.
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
        target.seekBarEraser = Utils.findRequiredViewAsType(source, R.id.seekBarEraser, "field 'seekBarEraser'", SeekBar.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        target.btnCancel = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel'");
        target.btnDone = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone'");
        target.ivPicker = Utils.findRequiredViewAsType(source, R.id.ivPicker, "field 'ivPicker'", ImageView.class);
        target.ivPanel = Utils.findRequiredViewAsType(source, R.id.ivPanel, "field 'ivPanel'", ImageView.class);
        target.llRightColor = Utils.findRequiredViewAsType(source, R.id.llRightColor, "field 'llRightColor'", LinearLayout.class);
        target.llLeftColor = Utils.findRequiredViewAsType(source, R.id.llLeftColor, "field 'llLeftColor'", LinearLayout.class);
        target.rlPickerHint = Utils.findRequiredViewAsType(source, R.id.rlPickerHint, "field 'rlPickerHint'", RelativeLayout.class);
        target.brushContainer = Utils.findRequiredViewAsType(source, R.id.brushContainer, "field 'brushContainer'", RelativeLayout.class);
        target.brushShowView = Utils.findRequiredViewAsType(source, R.id.brushShowView, "field 'brushShowView'", BrushShowView.class);
        target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
        target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
        target.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
        target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
        // Only the method is bound here: the listener is attached, but no activity field receives
        // the view.
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivDone, "method 'onClick'");
        viewIvDone = view;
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
        DoodleBrushActivity target = this.target;
        // A second unbind lands here because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields drops the activity's view references; the views themselves stay in
        // the layout.
        target.mainContainer = null;
        target.tabContent = null;
        target.ivImage = null;
        target.doodleBrushView = null;
        target.tabBrushSetting = null;
        target.tabColor = null;
        target.rvList = null;
        target.tabScale = null;
        target.ivEditEye = null;
        target.ivErase = null;
        target.ivUndo = null;
        target.ivRedo = null;
        target.rlEraserMenu = null;
        target.seekBarEraser = null;
        target.seekBar = null;
        target.btnCancel = null;
        target.btnDone = null;
        target.ivPicker = null;
        target.ivPanel = null;
        target.llRightColor = null;
        target.llLeftColor = null;
        target.rlPickerHint = null;
        target.brushContainer = null;
        target.brushShowView = null;
        target.radiusContainer = null;
        target.radiusView = null;
        target.tabLottie = null;
        target.animationView = null;

        // Listeners are removed through the saved copies, since the activity fields are already
        // null and back and done never had fields.
        viewIvEditEye.setOnClickListener(null);
        viewIvEditEye = null;
        viewIvErase.setOnClickListener(null);
        viewIvErase = null;
        viewIvUndo.setOnClickListener(null);
        viewIvUndo = null;
        viewIvRedo.setOnClickListener(null);
        viewIvRedo = null;
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewIvDone.setOnClickListener(null);
        viewIvDone = null;
    }
}
