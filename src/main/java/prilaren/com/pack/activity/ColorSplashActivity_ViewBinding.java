/*
 * Binds the ColorSplashActivity layout: each view is looked up by id and stored in an activity
 * field. Eleven clickable views are wired through debouncing listeners to one shared onClick. Two
 * four-entry lists are also filled, one of selection images and one of labels, in the same order.
 * The constructor throws as soon as a required view is missing or has the wrong type. unbind nulls
 * every activity field, removes each listener and may run only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

public class ColorSplashActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; a null here means unbind has already run.
     */
    private ColorSplashActivity target;

    /**
     * These hold the eleven clickable views so unbind can detach their listeners. Seven of them,
     * from backBtn through ivSettingDone, have no activity field, so these are the only references
     * to them.
     */
    private View viewDoneBtn;
    private View viewIvSmartSwitch;
    private View viewBackBtn;
    private View viewColorBtn;
    private View viewGrayBtn;
    private View viewReverseBtn;
    private View viewAutoBtn;
    private View viewIvRedo;
    private View viewIvUndo;
    private View viewEraseSettingBtn;
    private View viewIvSettingDone;

    @UiThread
    public ColorSplashActivity_ViewBinding(final ColorSplashActivity target, View source) {
        this.target = target;

        View view;
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", FrameLayout.class);
        target.touchPointView = Utils.findRequiredViewAsType(source, R.id.touchPointView, "field 'touchPointView'", TouchEventView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", MyImageView.class);
        target.backImageView = Utils.findRequiredViewAsType(source, R.id.backImageView, "field 'backImageView'", MyImageView.class);
        // The view under this id must be a VideoTextureView; any other class throws during the
        // cast.
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", VideoTextureView.class);
        target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onClick'");
        // Found untyped so the listener can be attached, then cast for the ImageView field; a view
        // of another class throws IllegalStateException here.
        target.doneBtn = Utils.castView(view, R.id.doneBtn, "field 'doneBtn'", ImageView.class);
        viewDoneBtn = view;
        // The debouncing listener ignores a second click while the first is still pending on the
        // main thread. Every button passes its own View to the same onClick, which can then branch
        // on which view was clicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.radiusSeekBar = Utils.findRequiredViewAsType(source, R.id.radiusSeekBar, "field 'radiusSeekBar'", SeekBar.class);
        // bottomMenu and tabLottie are stored as plain View, so any view class under these ids is
        // accepted.
        target.bottomMenu = Utils.findRequiredView(source, R.id.bottomMenu, "field 'bottomMenu'");
        target.offsetSeekBar = Utils.findRequiredViewAsType(source, R.id.offsetSeekBar, "field 'offsetSeekBar'", SeekBar.class);
        target.radiusContainer = Utils.findRequiredViewAsType(source, R.id.radiusContainer, "field 'radiusContainer'", RelativeLayout.class);
        target.radiusView = Utils.findRequiredViewAsType(source, R.id.radiusView, "field 'radiusView'", CircleColorView.class);
        target.offsetBigView = Utils.findRequiredViewAsType(source, R.id.offsetBigView, "field 'offsetBigView'", CircleGradientColorView.class);
        target.offsetSmallView = Utils.findRequiredViewAsType(source, R.id.offsetSmallView, "field 'offsetSmallView'", CircleColorView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
        // Like doneBtn, this view gets both a typed field and a click listener.
        view = Utils.findRequiredView(source, R.id.ivSmartSwitch, "field 'ivSmartSwitch' and method 'onClick'");
        target.ivSmartSwitch = Utils.castView(view, R.id.ivSmartSwitch, "field 'ivSmartSwitch'", ImageView.class);
        viewIvSmartSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tabLottie = Utils.findRequiredView(source, R.id.tabLottie, "field 'tabLottie'");
        target.animationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'animationView'", LottieAnimationView.class);
        target.settingContainer = Utils.findRequiredViewAsType(source, R.id.settingContainer, "field 'settingContainer'", RelativeLayout.class);
        target.opacitySeekBar = Utils.findRequiredViewAsType(source, R.id.opacitySeekBar, "field 'opacitySeekBar'", SeekBar.class);
        target.hardnessSeekBar = Utils.findRequiredViewAsType(source, R.id.hardnessSeekBar, "field 'hardnessSeekBar'", SeekBar.class);
        // The description names only the method, since this view is bound just for its click and
        // the activity keeps no field for it.
        view = Utils.findRequiredView(source, R.id.backBtn, "method 'onClick'");
        viewBackBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.colorBtn, "method 'onClick'");
        viewColorBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.grayBtn, "method 'onClick'");
        viewGrayBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.reverseBtn, "method 'onClick'");
        viewReverseBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.autoBtn, "method 'onClick'");
        viewAutoBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // ivRedo and ivUndo, unlike in other bindings, are click-only here, with no activity
        // field.
        view = Utils.findRequiredView(source, R.id.ivRedo, "method 'onClick'");
        viewIvRedo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivUndo, "method 'onClick'");
        viewIvUndo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.eraseSettingBtn, "method 'onClick'");
        viewEraseSettingBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivSettingDone, "method 'onClick'");
        viewIvSettingDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Every argument comes from findRequiredViewAsType, which throws instead of returning
        // null, so the null filter drops nothing and the list always has four entries. Index 0 is
        // colorSelect, 1 graySelect, 2 reverseSelect and 3 autoSelect.
        target.ivList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.colorSelect, "field 'ivList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.graySelect, "field 'ivList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.reverseSelect, "field 'ivList'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.autoSelect, "field 'ivList'", ImageView.class));
        // This list uses the same order as ivList, so index i in both lists refers to the same
        // option. For example, index 2 is reverseSelect in ivList and reverseTextView in tvList.
        target.tvList = Utils.listFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.colorTextView, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.grayTextView, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.reverseTextView, "field 'tvList'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.autoTextView, "field 'tvList'", TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        ColorSplashActivity target = this.target;
        // Calling unbind twice throws rather than doing nothing, so a repeated unbind is reported.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields, so the binding already counts as cleared for any later call.
        this.target = null;

        target.container = null;
        target.tabContent = null;
        target.touchPointView = null;
        target.imageView = null;
        target.backImageView = null;
        target.surfaceView = null;
        target.ivCompare = null;
        target.doneBtn = null;
        target.radiusSeekBar = null;
        target.bottomMenu = null;
        target.offsetSeekBar = null;
        target.radiusContainer = null;
        target.radiusView = null;
        target.offsetBigView = null;
        target.offsetSmallView = null;
        target.tvHint = null;
        target.ivSmartSwitch = null;
        target.tabLottie = null;
        target.animationView = null;
        target.settingContainer = null;
        target.opacitySeekBar = null;
        target.hardnessSeekBar = null;
        // The lists themselves are dropped, not emptied, so the activity holds neither the list
        // nor its views.
        target.ivList = null;
        target.tvList = null;

        // Each listener captured target, so removing it breaks the link from the view back to the
        // activity; the private reference is dropped right after.
        viewDoneBtn.setOnClickListener(null);
        viewDoneBtn = null;
        viewIvSmartSwitch.setOnClickListener(null);
        viewIvSmartSwitch = null;
        viewBackBtn.setOnClickListener(null);
        viewBackBtn = null;
        viewColorBtn.setOnClickListener(null);
        viewColorBtn = null;
        viewGrayBtn.setOnClickListener(null);
        viewGrayBtn = null;
        viewReverseBtn.setOnClickListener(null);
        viewReverseBtn = null;
        viewAutoBtn.setOnClickListener(null);
        viewAutoBtn = null;
        viewIvRedo.setOnClickListener(null);
        viewIvRedo = null;
        viewIvUndo.setOnClickListener(null);
        viewIvUndo = null;
        viewEraseSettingBtn.setOnClickListener(null);
        viewEraseSettingBtn = null;
        viewIvSettingDone.setOnClickListener(null);
        viewIvSettingDone = null;
    }
}
