/*
 * Builds and runs a holiday discount dialog that sells a one-time purchase. The static factory
 * maps a status code to a festival label, logs a trigger event and returns a concrete subclass.
 * Subclasses then call bindViews to wire the close and unlock buttons and fill prices, and call
 * playShowAnimation once the dialog is shown. Close and back both go through onBackPressed, which
 * hands off to a registered close listener when there is one. The unlock button starts a purchase.
 * Every analytics event name joins a region prefix, the festival label and an action suffix.
 */
package prilaren.com.pack.dialog.holiday;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.AnimationUtil;

public abstract class BaseDiscountDialog extends BaseDialog {

    protected Activity activity;
    /**
     * Chooses the product id, prices and event prefix. The constructor sets it, but bindViews
     * overwrites it from StatusManager.
     */
    protected boolean developedRegion;
    private DiscountCloseListener closeListener;
    /**
     * Bounce set started by playShowAnimation and kept so dismiss can cancel it; it stays null
     * until then.
     */
    private AnimatorSet animatorSet;
    protected String festivalName;

    public BaseDiscountDialog(Activity activity, boolean developedRegion, String festivalName) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
        this.developedRegion = developedRegion;
        this.festivalName = festivalName;
    }

    /**
     * Returns null for any status other than 1, 2 or 3, and logs nothing in that case, so callers
     * must handle null. For valid statuses the trigger event is logged before the dialog is built,
     * so it counts even if the caller never shows it.
     */
    @Nullable
    public static BaseDiscountDialog createDialog(Activity activity, int status, boolean developedRegion, boolean isGift) {
        String festivalName;
        switch (status) {
            case 1:
                festivalName = "圣诞";
                break;

            case 2:
                festivalName = "新年";
                break;

            case 3:
                festivalName = "倒计时";
                break;
            default:
                return null;

        }

        EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_"+festivalName+"_折扣弹窗_" + (isGift ? "一次性礼盒" : "触发"));
        // Status 3 gets the countdown layout. Statuses 1 and 2 share the holiday sale layout and
        // differ only in festivalName.
        if (status == 3) {
            return new VipCountdownDialog(activity, developedRegion, festivalName);
        }
        return new VipNewYearDialog(activity, developedRegion, festivalName);
    }

    /**
     * Scales the view up to 2x over 500 ms. The first animator's end callback then starts a second
     * 500 ms animator back to 1x, so one pulse takes about a second.
     */
    private void pulseView(View view) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 2.0f, 1.0f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 2.0f, 1.0f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
                animator.setDuration(500);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                animator.start();
            }
        });
        animator.start();
    }

    @Override
    public void dismiss() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        super.dismiss();
    }

    // Shrinks the dialog content towards the target view, then dismisses
    public void shrinkIntoTarget(View decor, View target, boolean pulse) {
        // With no target there is nothing to fly towards, so the dialog closes at once without
        // animating.
        if (target == null) {
            dismiss();
            return;
        }
        // 0xFFFFFF has zero alpha, so the background turns transparent and only the content is
        // seen shrinking.
        decor.setBackgroundColor(0xFFFFFF);

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.01f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.01f);

        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // The offsets move the decor's centre onto the target's centre, treating the decor as
        // filling the screen from its top-left corner; scaling pivots on the centre, so it does
        // not shift that point. Example: a 1080x1920 decor and an 80x80 target at (100, 200) give
        // translationX = 100 - 540 + 40 = -400 and translationY = 200 - 960 + 40 = -720.
        float translationX = location[0] - decor.getWidth() / 2.0f + target.getWidth() / 2.0f;
        float translationY = location[1] - decor.getHeight() / 2.0f + target.getHeight() / 2.0f;
        PropertyValuesHolder pvhTranslationX = PropertyValuesHolder.ofFloat("translationX", 0, translationX);
        PropertyValuesHolder pvhTranslationY = PropertyValuesHolder.ofFloat("translationY", 0, translationY);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(decor, pvhScaleX, pvhScaleY, pvhTranslationX, pvhTranslationY);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The pulse starts just before dismiss, which also cancels the show bounce.
                if (pulse) {
                    pulseView(target);
                }
                dismiss();
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // With a listener set, only the listener is notified and a close event is logged; the
        // dialog is not dismissed here, so the listener must close it. Without a listener, default
        // back handling runs.
        if (closeListener != null) {
            closeListener.onClose(this);

            EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_"+festivalName+"_折扣弹窗_关闭");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Bound to the close and unlock buttons in bindViews. Close reuses onBackPressed, so both ways
     * of closing notify and log alike. Unlock picks one of two one-time product ids by region,
     * starts the purchase and logs a click; the purchase result is not handled here.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            onBackPressed();
        } else if (id == R.id.tvUnlock) {
            String productId = developedRegion ? "com.cerdillac.phototool.christmasonetimepurchase" : "com.cerdillac.phototool.xmasonetimepurchase";
            BillingManager.purchaseOneTime(activity, productId);

            EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_"+festivalName+"_折扣弹窗_购买");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after the content view is set, because it finds the close and unlock buttons by id.
     * It reloads developedRegion first, so the total text and the BillingManager price below
     * follow the current region. Variant 0 hides the monthly text; any other variant shows it.
     */
    protected void bindViews(ImageView ivBg, TextView tvVipMonthly, TextView tvVipSubMoney, TextView tvOneTimeTotal) {
        findViewById(R.id.iv_close).setOnClickListener(this::onClick);
        findViewById(R.id.tvUnlock).setOnClickListener(this::onClick);

        developedRegion = StatusManager.getInstance().isDevelopedCountry();
        if (FeatureFlags.getVariant() == 0) {
            ivBg.setImageResource(developedRegion ? R.drawable.ic_launcher_background :
                    R.drawable.ic_launcher_background);
            tvVipMonthly.setVisibility(View.GONE);
        } else {
            ivBg.setImageResource(developedRegion ? R.drawable.ic_launcher_background :
                    R.drawable.ic_launcher_background);
            tvVipMonthly.setVisibility(View.VISIBLE);
        }

        tvOneTimeTotal.setText(developedRegion ? "$13.99" : "$9.99");

        tvVipSubMoney.setText(BillingManager.getXmasOneTimePrice(developedRegion));
    }

    /**
     * While billing is not ready it does nothing, not even logging. Otherwise it dismisses and
     * logs a purchase-success event.
     */
    public void onPurchased() {
        if (!BillingManager.isBillingReady()) {
            return;
        }
        dismiss();

        EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_"+festivalName+"_折扣弹窗_购买成功");
    }

    public void setCloseListener(DiscountCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Lets the host take over closing. It receives the dialog, so one listener can serve several
     * dialogs.
     */
    public interface DiscountCloseListener {
        void onClose(BaseDiscountDialog dialog);
    }

    /**
     * Keeps the close button hidden for the first 1000 ms, then shows it from a delayed task. The
     * bounce set on the given view is stored for dismiss to cancel.
     */
    protected void playShowAnimation(View close, View now) {
        close.setVisibility(View.INVISIBLE);
        ThreadUtil.executeDelayed(() -> close.setVisibility(View.VISIBLE), 1000);
        animatorSet = AnimationUtil.createBounceAnimatorSet(now);
        animatorSet.start();
    }

    /**
     * Subclass contract: close the dialog, animating towards target when one is given.
     * shrinkIntoTarget already handles a null target and the pulse flag.
     */
    public abstract void dismissWithAnimation(View target, boolean pulse);

}
