/*
 * Shows a non-cancelable dialog that offers lifetime VIP in return for sharing an image, and
 * reports the outcome through a Boolean callback. Butter Knife routes the four share buttons, OK
 * and cancel into onClick. That method either cancels with false or starts a share through
 * shareToApp or the system chooser. A share that goes through schedules a delayed main-thread
 * task; if the dialog is still showing, that task sets the lifetime flag, turns the layout into a
 * confirmation and rebinds OK to finish with true. A popupIndex above zero adds per-popup
 * analytics events.
 */
package prilaren.com.pack.dialog.freelimit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import share.lib.intent.builder.ShareIntentBuilder;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;

public class FreeShareLifeDialog extends BaseDialog {
    @BindView(R.id.animation_view)
    LottieAnimationView animation_view;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.tabShareList)
    View tabShareList;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.btnCancel)
    TextView btnCancel;

    private Activity activity;
    private int popupIndex;
    private String tipText;
    private ResultCallback<Boolean> resultCallback;

    /**
     * Back presses and outside taps are ignored, so in this class the dialog closes through cancel
     * or through the OK button shown after the unlock.
     */
    public FreeShareLifeDialog(Activity hostActivity, int popupIndex) {
        super(hostActivity, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        activity = hostActivity;
        this.popupIndex = popupIndex;
    }

    @OnClick({R.id.tvShareWhatsapp, R.id.tvShareFacebook, R.id.tvSharePinterest, R.id.tvShareOther, R.id.btnCancel, R.id.btnOk})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                EventTracker.logEvent("获取限免_不分享");
                // With popupIndex 3 the event name embeds "3"; an index of 0 or less logs only the
                // generic event.
                if (popupIndex > 0) {
                    EventTracker.logEvent("分享解锁_第" + popupIndex + "次弹窗_取消");
                }
                // The dialog is dismissed before the callback runs, so the caller sees false with
                // the dialog already closed.
                dismiss();
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                break;
            case R.id.tvShareWhatsapp:
                shareToApp("com.whatsapp", "whatsapp");
                break;
            case R.id.tvShareFacebook:
                shareToApp("com.facebook.katana", "facebook");
                break;
            case R.id.tvSharePinterest:
                shareToApp("com.pinterest", "pinterest");
                break;
            case R.id.tvShareOther:
                // This path logs its save and unlock events up front and schedules the unlock
                // without any success result from the chooser, unlike shareToApp.
                EventTracker.logEvent("获取限免_分享到other");
                EventTracker.logEvent("获取限免_分享到other_成功保存");
                EventTracker.logEvent("获取限免_分享到other_成功解锁");
                if (popupIndex > 0) {
                    EventTracker.logEvent("分享解锁_第" + popupIndex + "次弹窗_分享到other_成功解锁");
                }
                new ShareIntentBuilder(activity)
                        .setType("image/*")
                        .setImageUri(FreeLimitDialog.createShareImageUri(activity))
                        .chooser()
                        .share();
                unlockAfterShare("other");
                break;
            case R.id.btnOk:
                shareToApp("com.instagram.android", "ins");
                break;
        }
    }

    // Unlocks lifetime VIP 10 seconds after sharing, if the dialog is still showing.
    private void unlockAfterShare(String shareFlag) {
        // Each share posts its own 10000 ms task, so repeated shares while the dialog stays open
        // can run the unlock body more than once.
        ThreadUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // If the dialog was dismissed during the delay, nothing is granted and no event is
                // logged.
                if (isShowing()) {
                    EventTracker.logEvent("获取限免_分享到" + shareFlag + "_成功解锁");
                    if (popupIndex > 0) {
                        EventTracker.logEvent("分享解锁_已解锁提示");
                        EventTracker.logEvent("分享解锁_第" + popupIndex + "次弹窗_分享到" + shareFlag + "_成功解锁");
                    }
                    // The flag is set before any UI change, so the grant does not wait for the
                    // user to press Got it.
                    StatusManager.getInstance().setFreeLifeTime(true);
                    EventTracker.logEvent("终身免费_弹出");
                    tvTips.setText(R.string.Lifetime_VIP_unlocked_tips);
                    tabShareList.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    btnOk.setCompoundDrawables(null, null, null, null);
                    btnOk.setText(R.string.Got_it);
                    btnOk.setGravity(Gravity.CENTER);
                    // This replaces the binding's debouncing listener, so OK now dismisses and
                    // reports true instead of sharing to Instagram.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (resultCallback != null) {
                                resultCallback.onResult(true);
                            }
                            EventTracker.logEvent("终身免费_确定");
                            if (popupIndex > 0) {
                                EventTracker.logEvent("分享解锁_已解锁提示_确定");
                            }
                        }
                    });
                }
            }
        }, 1000 * 10);
    }

    private void shareToApp(String packageName, String shareFlag) {
        EventTracker.logEvent("获取限免_分享到" + shareFlag);
        if (popupIndex > 0) {
            EventTracker.logEvent("分享解锁_第" + popupIndex + "次弹窗_分享到" + shareFlag);
        }
        // On a false result only the attempt events are logged and no unlock is scheduled.
        if (FeatureFlags.shareImageToPackage(
                activity,
                packageName,
                FreeLimitDialog.createShareImageUri(activity),
                "image/*")) {
            EventTracker.logEvent("获取限免_分享到" + shareFlag + "_成功保存");
            unlockAfterShare(shareFlag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_share_life);
        // Binding must come before setupViews, which uses the bound view fields.
        ButterKnife.bind(this);
        setupViews();
        if (popupIndex > 0) {
            EventTracker.logEvent("分享解锁_第" + popupIndex + "次弹窗_触发");
        }
    }

    /**
     * tipText is read only here, during onCreate, so setTipText must be called before the dialog
     * is first shown; a null or empty value keeps the layout's text.
     */
    private void setupViews() {
        if (!TextUtils.isEmpty(tipText)) {
            tvTips.setText(tipText);
        }
        animation_view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the initial animation ends, the view switches to the emoji asset and loops
                // it; infinite repeats keep the animator from ending normally, so this swap runs
                // once.
                animation_view.setAnimation("lotties/emoji_play.json");
                animation_view.setRepeatCount(ValueAnimator.INFINITE);
                animation_view.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void setResultCallback(ResultCallback<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
