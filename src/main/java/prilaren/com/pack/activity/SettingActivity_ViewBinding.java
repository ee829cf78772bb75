/*
 * Connects SettingActivity's annotated fields and its click handler to views under a given root
 * view. The constructor looks up each required view, stores eight of them in the activity's
 * fields, and attaches a debouncing listener to sixteen views that all forward to
 * SettingActivity.onClick. It keeps its own reference to each of those views so unbind can detach
 * the listener later. unbind undoes both steps once; a second call throws. ButterKnife.bind(this)
 * in SettingActivity finds this class by name and passes the window's decor view as source.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cerdillac.phototoom.R;

/**
 * The view fields are the only way unbind can reach the listeners set in the constructor.
 */
public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, where it also marks the binding as already cleared.
     */
    private SettingActivity target;

    /**
     * SettingActivity has no field for ivBack, so this is the only stored reference to it.
     */
    private View viewIvBack;
    private View viewTabSaveHD;
    private View viewTabToolboxReorder;
    private View viewTabWatermark;
    private View viewTabOutput;
    private View viewTabProInfo;
    private View viewTabTutorials;
    private View viewTabPinterest;
    private View viewTabVip;
    private View viewTabFeedback;
    private View viewTabInstagram;
    private View viewTabYoutube;
    private View viewTabShare;
    private View viewTabTemplates;
    private View viewTabPrivacyOpt;
    private View viewTabRateUs;

    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
        target.switchWatermark = Utils.findRequiredViewAsType(source, R.id.switchWatermark, "field 'switchWatermark'", ImageView.class);
        target.switchSaveHD = Utils.findRequiredViewAsType(source, R.id.switchSaveHD, "field 'switchSaveHD'", ImageView.class);
        // tabSaveHD is both a field and a click source, so the one view is stored twice: in the
        // activity and in viewTabSaveHD.
        view = Utils.findRequiredView(source, R.id.tabSaveHD, "field 'tabSaveHD' and method 'onClick'");
        target.tabSaveHD = view;
        viewTabSaveHD = view;
        // DebouncingOnClickListener ignores clicks that come before its re-enable, posted to the
        // main thread, has run. onClick then applies its own FastClickHelper check on top.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabVip, "field 'tabVip' and method 'onClick'");
        target.tabVip = view;
        viewTabVip = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tagNewFeedback = Utils.findRequiredViewAsType(source, R.id.tagNewFeedback, "field 'tagNewFeedback'", ImageView.class);
        target.tagCountFeedback = Utils.findRequiredViewAsType(source, R.id.tagCountFeedback, "field 'tagCountFeedback'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tabToolboxReorder, "field 'tabToolboxReorder' and method 'onClick'");
        target.tabToolboxReorder = view;
        viewTabToolboxReorder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The views from here on are click-only: no activity field is set, just the reference that
        // unbind uses.
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
        viewIvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabOutput, "method 'onClick'");
        viewTabOutput = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabProInfo, "method 'onClick'");
        viewTabProInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabPinterest, "method 'onClick'");
        viewTabPinterest = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabYoutube, "method 'onClick'");
        viewTabYoutube = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabInstagram, "method 'onClick'");
        viewTabInstagram = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabTemplates, "method 'onClick'");
        viewTabTemplates = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabFeedback, "method 'onClick'");
        viewTabFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabShare, "method 'onClick'");
        viewTabShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabWatermark, "method 'onClick'");
        viewTabWatermark = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabTutorials, "method 'onClick'");
        viewTabTutorials = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabRateUs, "method 'onClick'");
        viewTabRateUs = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabPrivacyOpt, "method 'onClick'");
        viewTabPrivacyOpt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears exactly the eight fields the constructor set. After unbind these fields in
        // SettingActivity read null, so code there must not use them afterwards.
        target.tvAppVersion = null;
        target.switchWatermark = null;
        target.switchSaveHD = null;
        target.tabSaveHD = null;
        target.tabVip = null;
        target.tagNewFeedback = null;
        target.tagCountFeedback = null;
        target.tabToolboxReorder = null;

        // Each listener is removed before the reference is dropped, because the views may outlive
        // this binding.
        viewTabSaveHD.setOnClickListener(null);
        viewTabSaveHD = null;
        viewTabVip.setOnClickListener(null);
        viewTabVip = null;
        viewTabToolboxReorder.setOnClickListener(null);
        viewTabToolboxReorder = null;
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewTabOutput.setOnClickListener(null);
        viewTabOutput = null;
        viewTabProInfo.setOnClickListener(null);
        viewTabProInfo = null;
        viewTabPinterest.setOnClickListener(null);
        viewTabPinterest = null;
        viewTabYoutube.setOnClickListener(null);
        viewTabYoutube = null;
        viewTabInstagram.setOnClickListener(null);
        viewTabInstagram = null;
        viewTabTemplates.setOnClickListener(null);
        viewTabTemplates = null;
        viewTabFeedback.setOnClickListener(null);
        viewTabFeedback = null;
        viewTabShare.setOnClickListener(null);
        viewTabShare = null;
        viewTabWatermark.setOnClickListener(null);
        viewTabWatermark = null;
        viewTabTutorials.setOnClickListener(null);
        viewTabTutorials = null;
        viewTabRateUs.setOnClickListener(null);
        viewTabRateUs = null;
        viewTabPrivacyOpt.setOnClickListener(null);
        viewTabPrivacyOpt = null;
    }
}
