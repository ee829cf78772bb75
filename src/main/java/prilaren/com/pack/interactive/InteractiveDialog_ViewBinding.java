/*
 * Connects an InteractiveDialog to views found in a source hierarchy. It assigns sixteen view
 * fields and sends clicks from eight views to the dialog's single onClick through debouncing
 * listeners. Every lookup is optional: a missing id leaves its field null and attaches no
 * listener. Views that received listeners are kept here so that unbind can detach them. unbind
 * nulls the dialog's fields and may be called only once.
 */
package prilaren.com.pack.interactive;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.view.OkStickersLayoutGrand;
import prilaren.com.pack.view.anim.AnimImageView;

public class InteractiveDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null is how a second unbind is detected.
     */
    private InteractiveDialog target;

    /**
     * Kept only for clickable views, so unbind can remove listeners without searching the
     * hierarchy again.
     */
    private View viewBtnCancel;
    private View viewBtnGuide;
    private View viewTvGoBack;
    private View viewTvDoNext;
    private View viewRootView;
    private View viewIvUndo;
    private View viewIvRedo;
    private View viewIvReset;

    @UiThread
    public InteractiveDialog_ViewBinding(final InteractiveDialog target, View source) {
        this.target = target;

        View view;
        // Plain findViewById so the raw View can be stored and also given a listener; null means
        // the layout lacks this id.
        view = source.findViewById(R.id.btnCancel);
        target.btnCancel = view;
        if (view != null) {
            viewBtnCancel = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // All bound views share target.onClick, which must tell them apart by the
                    // clicked view's id.
                    target.onClick(v);
                }
            });
        }
        // Optional typed lookup: an absent view yields null rather than an exception, and the
        // label names the field in type-mismatch errors.
        target.tvStepNum = Utils.findOptionalViewAsType(source, R.id.tvStepNum, "field 'tvStepNum'", TextView.class);
        target.tvStepName = Utils.findOptionalViewAsType(source, R.id.tvStepName, "field 'tvStepName'", TextView.class);
        target.ivStepFinish = Utils.findOptionalViewAsType(source, R.id.ivStepFinish, "field 'ivStepFinish'", ImageView.class);
        target.tvStepTips = Utils.findOptionalViewAsType(source, R.id.tvStepTips, "field 'tvStepTips'", TextView.class);
        view = source.findViewById(R.id.btnGuide);
        target.btnGuide = view;
        if (view != null) {
            viewBtnGuide = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        target.ivGesture = Utils.findOptionalViewAsType(source, R.id.ivGesture, "field 'ivGesture'", AnimImageView.class);
        target.animationViewGuide = Utils.findOptionalViewAsType(source, R.id.animationViewGuide, "field 'animationViewGuide'", LottieAnimationView.class);
        // Assigned with plain findViewById rather than the typed helper, so no named type check is
        // applied to this field.
        target.ivHint = source.findViewById(R.id.ivHint);
        target.tvHint = Utils.findOptionalViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
        view = source.findViewById(R.id.tvGoBack);
        target.tvGoBack = view;
        if (view != null) {
            viewTvGoBack = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.tvDoNext);
        target.tvDoNext = view;
        if (view != null) {
            viewTvDoNext = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        target.okStickersLayoutGrand = Utils.findOptionalViewAsType(source, R.id.okStickersLayoutGrand, "field 'okStickersLayoutGrand'", OkStickersLayoutGrand.class);
        // Uses the same view class as okStickersLayoutGrand, so the layout must hold that type
        // under this id too.
        target.buttonsLayoutGrand = Utils.findOptionalViewAsType(source, R.id.buttonsLayoutGrand, "field 'buttonsLayoutGrand'", OkStickersLayoutGrand.class);
        target.ivShowCompare = Utils.findOptionalViewAsType(source, R.id.ivShowCompare, "field 'ivShowCompare'", ImageView.class);
        target.tabCompareLayout = Utils.findOptionalViewAsType(source, R.id.tabCompareLayout, "field 'tabCompareLayout'", LinearLayout.class);
        // Root view, undo, redo and reset only get click listeners; the dialog has no fields for
        // them.
        view = source.findViewById(R.id.rootView);
        if (view != null) {
            viewRootView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.ivUndo);
        if (view != null) {
            viewIvUndo = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.ivRedo);
        if (view != null) {
            viewIvRedo = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
        view = source.findViewById(R.id.ivReset);
        if (view != null) {
            viewIvReset = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        InteractiveDialog target = this.target;
        // A second unbind fails fast instead of silently re-clearing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every assigned field so the dialog holds no views after unbinding.
        target.btnCancel = null;
        target.tvStepNum = null;
        target.tvStepName = null;
        target.ivStepFinish = null;
        target.tvStepTips = null;
        target.btnGuide = null;
        target.ivGesture = null;
        target.animationViewGuide = null;
        target.ivHint = null;
        target.tvHint = null;
        target.tvGoBack = null;
        target.tvDoNext = null;
        target.okStickersLayoutGrand = null;
        target.buttonsLayoutGrand = null;
        target.ivShowCompare = null;
        target.tabCompareLayout = null;

        // Listeners are removed before the references are dropped, so later taps no longer reach
        // the dialog.
        if (viewBtnCancel != null) {
            viewBtnCancel.setOnClickListener(null);
            viewBtnCancel = null;
        }
        if (viewBtnGuide != null) {
            viewBtnGuide.setOnClickListener(null);
            viewBtnGuide = null;
        }
        if (viewTvGoBack != null) {
            viewTvGoBack.setOnClickListener(null);
            viewTvGoBack = null;
        }
        if (viewTvDoNext != null) {
            viewTvDoNext.setOnClickListener(null);
            viewTvDoNext = null;
        }
        if (viewRootView != null) {
            viewRootView.setOnClickListener(null);
            viewRootView = null;
        }
        if (viewIvUndo != null) {
            viewIvUndo.setOnClickListener(null);
            viewIvUndo = null;
        }
        if (viewIvRedo != null) {
            viewIvRedo.setOnClickListener(null);
            viewIvRedo = null;
        }
        if (viewIvReset != null) {
            viewIvReset.setOnClickListener(null);
            viewIvReset = null;
        }
    }
}
