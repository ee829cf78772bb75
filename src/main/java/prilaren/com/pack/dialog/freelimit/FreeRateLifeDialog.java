/*
 * A dialog that back presses and outside taps cannot close; it asks the user to rate the app and
 * reports the outcome through a ResultCallback<Boolean>. OK opens the store page for this package
 * and schedules a switch to the unlocked state 10 seconds later on the main thread. That switch
 * turns free lifetime on in StatusManager, hides Cancel, and rebinds OK to dismiss and report
 * true. Cancel dismisses and reports false. popTimes is the caller's 1-based pop number and only
 * labels analytics events, which are skipped when it is 0 or less.
 */
package prilaren.com.pack.dialog.freelimit;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;

public class FreeRateLifeDialog extends BaseDialog {
    @BindView(R.id.animation_view)
    LottieAnimationView animation_view;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    private Activity activity;
    /**
     * showFreeLimitRankDialog passes 1 or 2 here, giving event names such as the second-pop
     * variant.
     */
    private int popTimes;
    private ResultCallback<Boolean> resultCallback;
    private String tipText;

    public FreeRateLifeDialog(Activity context, int popTimes) {
        super(context, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.activity = context;
        this.popTimes = popTimes;
    }

    private void scheduleUnlock() {
        // 10 * 1000 = 10 000 ms after OK is tapped.
        ThreadUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (FreeRateLifeDialog.this.popTimes > 0) {
                    EventTracker.logEvent("评星解锁_已解锁提示");
                }
                // Free lifetime is granted when the delay ends, not when the user returns from the
                // store.
                StatusManager.getInstance().setFreeLifeTime(true);
                tvTips.setText(R.string.Lifetime_VIP_unlocked_tips);
                btnCancel.setVisibility(View.GONE);
                btnOk.setText(R.string.Got_it);
                // Replaces the ButterKnife listener, so later OK taps dismiss and report success
                // instead of reopening the store.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FreeRateLifeDialog.this.popTimes > 0) {
                            EventTracker.logEvent("评星解锁_已解锁提示_确定");
                        }
                        dismiss();
                        // The callback is optional here, unlike in showFreeLimitRankDialog.
                        if (resultCallback != null) {
                            resultCallback.onResult(true);
                        }
                    }
                });
            }
        }, 10 * 1000);
    }

    private void playEmojiAnimation() {
        if (!TextUtils.isEmpty(tipText)) {
            tvTips.setText(tipText);
        }
        // When the current animation ends, the emoji asset is loaded in its place and looped.
        animation_view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation_view.setAnimation("lotties/emoji_play.json");
                // repeat forever
                animation_view.setRepeatCount(-1);
                animation_view.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * One handler serves both buttons and branches on the clicked view's id.
     */
    @OnClick({R.id.btnOk, R.id.btnCancel})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                if (popTimes > 0) {
                    EventTracker.logEvent("评星解锁_第" + popTimes + "次弹窗_去评星");
                }
                FeatureFlags.openAppStore(activity, activity.getPackageName());
                scheduleUnlock();
                break;
            case R.id.btnCancel:
                if (popTimes > 0) {
                    EventTracker.logEvent("评星解锁_第" + popTimes + "次弹窗_取消");
                }
                dismiss();
                // Reports false only after dismissing, so the caller sees the dialog already
                // closed.
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_rate_life);
        ButterKnife.bind(this);
        // Needs the bound views, so it runs only after ButterKnife.bind.
        playEmojiAnimation();
        if (popTimes > 0) {
            EventTracker.logEvent("评星解锁_第" + popTimes + "次弹窗_触发");
        }
    }

    public void setResultCallback(ResultCallback<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }
}
