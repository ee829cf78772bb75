/*
 * Shows one sub-step of an interactive tutorial in a transparent, non-cancelable, full-screen
 * dialog over the screen being taught. setStep stores the step, redraws the texts and clears the
 * earlier touch handlers, so a screen must register its handlers after each setStep. If setStep
 * runs before the dialog is shown, onCreate draws the step once the views exist. Touches the
 * overlay layouts leave unused go through routeTouch. It picks one handler per gesture on
 * ACTION_DOWN and passes it a copy of each event in that handler's own coordinates. Many public
 * setters only forward to a few core methods.
 */
package prilaren.com.pack.interactive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.view.OkStickersLayoutGrand;
import prilaren.com.pack.view.anim.AnimImageView;

/**
 * The full-screen guide of an interactive tutorial, shown over the screen being learnt. A step is
 * (stepIdx, sub-step): the texts come from the tutorial's step stepIdx, its hint number sub-step,
 * or the alternative texts when the user works on their own picture. Touches the guide does not
 * use go to the screen's views through the touch handlers of the step (to the handler whose view
 * holds the gesture's first point). Next and the close button go to the step's actions; the undo,
 * redo and reset buttons of the guide click the screen's buttons of the same id.
 */
public class InteractiveDialog extends BaseDialog {

    /** Passed for a bound that keeps its current value. */
    private static final int KEEP = -2;

    /**
     * Any of these views may be null, for example before onCreate, so the setters check them
     * before use.
     */
    View btnCancel;
    TextView tvStepNum;
    TextView tvStepName;
    ImageView ivStepFinish;
    TextView tvStepTips;
    View btnGuide;
    AnimImageView ivGesture;
    LottieAnimationView animationViewGuide;
    View ivHint;
    TextView tvHint;
    View tvGoBack;
    View tvDoNext;
    OkStickersLayoutGrand okStickersLayoutGrand;
    OkStickersLayoutGrand buttonsLayoutGrand;
    ImageView ivShowCompare;
    LinearLayout tabCompareLayout;

    private final Interactive interactive;
    /**
     * stepIdx picks the tutorial step and step its hint number. stepSet tells onCreate that a step
     * was set before the views existed.
     */
    private int stepIdx;
    private int step;
    private boolean selfPic;
    private boolean stepSet;

    /**
     * Parallel lists: the view at index i of handlerViews chooses handlers[i] by its area on
     * screen. gestureHandler and gestureView keep the choice for the gesture in progress.
     */
    private final List<View> handlerViews = new ArrayList<>();
    private final List<OkStickersLayoutGrand.UnConsumeTouchListener> handlers = new ArrayList<>();
    private OkStickersLayoutGrand.UnConsumeTouchListener gestureHandler;
    private View gestureView;
    /**
     * Set by setHighlightRect and cleared by setStep. While it is true, routed touches are given
     * relative to ivHint instead of the handler's view.
     */
    private boolean highlighted;
    private OnStepCompleteListener stepCompleteListener;
    private Runnable closeAction;
    private Runnable demoAction;

    public InteractiveDialog(Context context, Interactive interactive) {
        super(context, R.style.Dialog);
        this.interactive = interactive;
        // The back key and touches outside the dialog do not cancel the guide.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interactive);
        Window window = getWindow();
        if (window != null) {
            // The window has a transparent background and no dim, so the screen below stays
            // visible; setDimEnabled dims it through the layout background instead.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
        }
        ButterKnife.bind(this);
        // Both overlay layouts share one router, so a gesture started on either one reaches the
        // same handler list.
        OkStickersLayoutGrand.UnConsumeTouchListener router = this::routeTouch;
        if (okStickersLayoutGrand != null) okStickersLayoutGrand.setUnConsumeDispatchTouchEvent(router);
        if (buttonsLayoutGrand != null) buttonsLayoutGrand.setUnConsumeDispatchTouchEvent(router);
        if (animationViewGuide != null) animationViewGuide.setVisibility(View.GONE);
        if (tabCompareLayout != null) tabCompareLayout.setVisibility(View.GONE);
        // setStep may have run before the views existed; its texts are drawn here.
        if (stepSet) updateStepViews();
    }

    void onClick(View v) {
        int id = v.getId();
        // Without a closeAction, the close and go-back buttons dismiss the dialog. Once an action
        // is set, it runs instead and must dismiss the dialog itself if needed.
        if (id == R.id.btnCancel || id == R.id.tvGoBack) {
            if (closeAction != null) {
                closeAction.run();
            } else {
                dismiss();
            }
        } else if (id == R.id.tvDoNext) {
            if (stepCompleteListener != null) stepCompleteListener.onStepComplete();
        } else if (id == R.id.btnGuide) {
            if (demoAction != null) demoAction.run();
        } else if (id == R.id.ivUndo || id == R.id.ivRedo || id == R.id.ivReset) {
            // The click goes to the view with the same id in the owner activity, or in the host
            // context when that is an Activity. If neither gives a view, the tap does nothing.
            Activity activity = getOwnerActivity() != null ? getOwnerActivity()
                    : getHostContext() instanceof Activity ? (Activity) getHostContext() : null;
            View target = activity == null ? null : activity.findViewById(id);
            if (target != null) target.performClick();
        }
    }

    // ---- steps ----

    /** Shows sub-step step of the tutorial's step stepIdx; the step's touch handlers start empty. */
    public void setStep(int stepIdx, int step, boolean selfPic) {
        this.stepIdx = stepIdx;
        this.step = step;
        this.selfPic = selfPic;
        this.stepSet = true;
        // Handlers of the previous step are dropped here, so a screen must register its handlers
        // again after this call. The highlight flag is reset too.
        handlerViews.clear();
        handlers.clear();
        gestureHandler = null;
        highlighted = false;
        updateStepViews();
    }

    /**
     * showStep, setup, setupStep and setStepConfig all forward to setStep.
     */
    public void showStep(int stepIdx, int step, boolean selfPic) {
        setStep(stepIdx, step, selfPic);
    }

    public void setup(int stepIdx, int step, boolean selfPic) {
        setStep(stepIdx, step, selfPic);
    }

    public void setupStep(int stepIdx, int step, boolean selfPic) {
        setStep(stepIdx, step, selfPic);
    }

    public void setStepConfig(int stepIdx, int step, boolean selfPic) {
        setStep(stepIdx, step, selfPic);
    }

    public int getStep() {
        return step;
    }

    public int getStepIdx() {
        return stepIdx;
    }

    public int getInteractiveId() {
        return interactive.id;
    }

    public AnimImageView getGuideView() {
        return ivGesture;
    }

    private void updateStepViews() {
        // Nothing can be drawn before the text views exist; onCreate calls back here through
        // stepSet.
        if (tvStepTips == null && tvStepName == null && tvHint == null) return;
        List<Interactive.Step> steps = interactive.getSteps();
        Interactive.Step s = steps != null && stepIdx >= 0 && stepIdx < steps.size() ? steps.get(stepIdx) : null;
        // The counter is 1-based: stepIdx 1 of a 4-step tutorial shows 2/4. An out-of-range
        // stepIdx leaves s null, which hides the name, tips and hint while the counter still
        // shows.
        setText(tvStepNum, steps == null ? null : (stepIdx + 1) + "/" + steps.size());
        setText(tvStepName, s == null ? null : s.getLcName());
        String message = s == null ? null : s.getLcMessage();
        String hint = s == null ? null : hint(s, step);
        // With the user's own picture, a non-empty alternative message replaces the main one.
        // Alternative hints exist only for sub-steps 1 and 2; other sub-steps keep their usual
        // hint.
        if (s != null && selfPic) {
            if (!TextUtils.isEmpty(s.getLcAlternativeMessage())) message = s.getLcAlternativeMessage();
            String alt = step == 1 ? s.getLcAlternativeHint1() : step == 2 ? s.getLcAlternativeHint2() : null;
            if (!TextUtils.isEmpty(alt)) hint = alt;
        }
        setText(tvStepTips, message);
        setText(tvHint, hint);
        if (ivStepFinish != null) ivStepFinish.setVisibility(View.GONE);
        // Each redraw shows the guide and turns the dim back on, undoing any earlier hide or undim
        // call.
        setGuideVisible(true);
        setDimEnabled(true);
    }

    /**
     * Sub-steps 1 to 10 map to the step's hints; any other number gives null, which setText turns
     * into a hidden hint.
     */
    private static String hint(Interactive.Step s, int n) {
        switch (n) {
            case 1: return s.getLcHint1();
            case 2: return s.getLcHint2();
            case 3: return s.getLcHint3();
            case 4: return s.getLcHint4();
            case 5: return s.getLcHint5();
            case 6: return s.getLcHint6();
            case 7: return s.getLcHint7();
            case 8: return s.getLcHint8();
            case 9: return s.getLcHint9();
            case 10: return s.getLcHint10();
            default: return null;
        }
    }

    private static void setText(TextView tv, String text) {
        if (tv == null) return;
        tv.setText(text);
        // Null or empty text hides the view with GONE. setGuideVisible then leaves it alone,
        // because it skips text views that have no text.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    // ---- touches passed to the screen ----

    /** Touches the guide does not use go to handler while the gesture starts inside target. */
    public void setTouchHandler(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        // No duplicate check. If the same view is registered twice, the later handler wins,
        // because routeTouch scans from the end.
        handlerViews.add(target);
        handlers.add(handler);
    }

    /**
     * This setter and the ones after it, down to setBottomTouchHandler, forward to
     * setTouchHandler.
     */
    public void setPassThroughTarget(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setTouchThrough(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setUnConsumeListener(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setTouchInterceptor(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setTouchListener(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setTouchTarget(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setOnContainerTouchListener(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setOnBottomTouchListener(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    public void setBottomTouchHandler(View target, OkStickersLayoutGrand.UnConsumeTouchListener handler) {
        setTouchHandler(target, handler);
    }

    private boolean routeTouch(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureHandler = null;
            Rect rect = new Rect();
            int[] pos = new int[2];
            // Scans from the last handler registered back to the first and stops at the first
            // whose view's rectangle on screen holds the raw touch point. With exactly one
            // handler, that handler takes every gesture, wherever it starts.
            for (int i = handlers.size() - 1; i >= 0 && gestureHandler == null; i--) {
                View v = handlerViews.get(i);
                v.getLocationOnScreen(pos);
                rect.set(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
                if (handlers.size() == 1 || rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    gestureHandler = handlers.get(i);
                    gestureView = v;
                }
            }
        }
        // The handler is read before UP or CANCEL clears it, so the last event of the gesture
        // still reaches it. With no handler the touch is reported as unused.
        OkStickersLayoutGrand.UnConsumeTouchListener handler = gestureHandler;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            gestureHandler = null;
        }
        if (handler == null) return false;
        // the handler takes the touch local to the step's highlight, else to its view (maybe in another window)
        int[] at = new int[2];
        (highlighted ? ivHint : gestureView).getLocationOnScreen(at);
        MotionEvent local = MotionEvent.obtain(ev);
        // The copy's x, y become the raw screen point minus the target's screen origin. Example:
        // raw (500, 900) with the target at (100, 300) gives (400, 600), whichever view first got
        // the event.
        local.offsetLocation(ev.getRawX() - ev.getX() - at[0], ev.getRawY() - ev.getY() - at[1]);
        return handler.onUnconsumedTouch(local);   // not recycled: handlers may keep the event
    }

    // ---- actions ----

    public void setOnStepCompleteListener(OnStepCompleteListener listener) {
        stepCompleteListener = listener;
    }

    public void setOnStepComplete(Runnable action) {
        // A null action clears the listener. setNextAction, setOnActionListener,
        // setConfirmListener and setOnNextListener all forward here.
        stepCompleteListener = action == null ? null : action::run;
    }

    public void setNextAction(Runnable action) {
        setOnStepComplete(action);
    }

    public void setOnActionListener(Runnable action) {
        setOnStepComplete(action);
    }

    public void setConfirmListener(Runnable action) {
        setOnStepComplete(action);
    }

    public void setOnNextListener(Runnable action) {
        setOnStepComplete(action);
    }

    /** Runs instead of dismissing when the close button is tapped. */
    public void setCloseAction(Runnable action) {
        closeAction = action;
    }

    /**
     * setOnCloseListener, setOnFinish and setOnCloseClick forward to setCloseAction.
     */
    public void setOnCloseListener(Runnable action) {
        setCloseAction(action);
    }

    public void setOnFinish(Runnable action) {
        setCloseAction(action);
    }

    public void setOnCloseClick(Runnable action) {
        setCloseAction(action);
    }

    /** Runs when the guide button (use the demo picture) is tapped. */
    public void setOnDemoClick(Runnable action) {
        demoAction = action;
    }

    // ---- look ----

    /** Shows or hides the guide (tips, hint, gesture) while the user works under it. */
    private void setGuideVisible(boolean visible) {
        // Hiding uses INVISIBLE, not GONE, so the layout does not move. Text views without text
        // are skipped, so an empty hint stays GONE even when the guide is shown.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        for (View v : new View[]{tvStepTips, tvHint, ivHint, ivGesture}) {
            if (v != null && (!(v instanceof TextView) || !TextUtils.isEmpty(((TextView) v).getText()))) {
                v.setVisibility(visibility);
            }
        }
        // Hiding stops the gesture animation; showing the guide does not start it again.
        if (!visible && ivGesture != null) ivGesture.clearAnimation();
    }

    /**
     * This setter and the next three only show or hide the guide; touch routing does not change.
     */
    public void setTouchEnabled(boolean enabled) {
        setGuideVisible(enabled);
    }

    public void setOverlayEnabled(boolean enabled) {
        setGuideVisible(enabled);
    }

    public void setContainerEnabled(boolean enabled) {
        setGuideVisible(enabled);
    }

    public void setBottomMenuEnabled(boolean enabled) {
        setGuideVisible(enabled);
    }

    /** Dims the screen around the guide. */
    public void setDimEnabled(boolean enabled) {
        if (okStickersLayoutGrand != null) {
            // The dim is the overlay layout's background, since the window itself has no dim
            // amount.
            okStickersLayoutGrand.setBackgroundColor(enabled ? 0x80000000 : Color.TRANSPARENT);
        }
    }

    public void setMaskEnabled(boolean enabled) {
        setDimEnabled(enabled);
    }

    /** Plays an animation resource on the gesture image. */
    public void setAnimation(int animRes) {
        if (ivGesture == null) return;
        // The gesture image is made visible first, because hiding the guide may have made it
        // invisible.
        ivGesture.setVisibility(View.VISIBLE);
        ivGesture.startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
    }

    /** Places the highlight (ivHint) by margins and size in pixels; KEEP (-2) keeps a value. */
    public void setHighlightRect(int left, int top, int right, int bottom, int width, int height) {
        if (ivHint == null) return;
        // From here on, routeTouch gives touches relative to ivHint, until the next setStep.
        highlighted = true;
        ViewGroup.LayoutParams lp = ivHint.getLayoutParams();
        // KEEP has the value of ViewGroup.LayoutParams.WRAP_CONTENT (-2), so this method cannot
        // set a wrap-content size; MATCH_PARENT (-1) is still stored.
        if (width != KEEP) lp.width = width;
        if (height != KEEP) lp.height = height;
        setMargins(ivHint, lp, left, top, right, bottom);
    }

    /** Places the gesture image by its margins; KEEP (-2) keeps a value. */
    public void setPointerBounds(int left, int top, int right, int bottom) {
        if (ivGesture != null) setMargins(ivGesture, ivGesture.getLayoutParams(), left, top, right, bottom);
    }

    /** Places the tips by their margins; KEEP (-2) keeps a value. */
    public void setTipBounds(int left, int top, int right, int bottom) {
        if (tvStepTips != null) setMargins(tvStepTips, tvStepTips.getLayoutParams(), left, top, right, bottom);
    }

    private static void setMargins(View v, ViewGroup.LayoutParams lp, int left, int top, int right, int bottom) {
        // Margins change only when the params support margins. setLayoutParams runs in both cases,
        // which applies any width and height already written.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (left != KEEP) mlp.leftMargin = left;
            if (top != KEEP) mlp.topMargin = top;
            if (right != KEEP) mlp.rightMargin = right;
            if (bottom != KEEP) mlp.bottomMargin = bottom;
        }
        v.setLayoutParams(lp);
    }

    public interface OnStepCompleteListener {
        void onStepComplete();
    }
}
