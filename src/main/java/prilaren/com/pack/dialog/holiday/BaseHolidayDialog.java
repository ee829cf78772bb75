/*
 * Shared base for the holiday sale dialogs shown over MainActivity, each selling a one-time
 * purchase at a reduced price. In onCreate it reads the region from StatusManager, picks the
 * festival label from the runtime subclass and logs a trigger event. Subclasses then inflate their
 * layout and call bindPriceViews, which needs that region, so super.onCreate must come first. The
 * close button and back key share onBackPressed, which defers to a close listener when one is set.
 * The buy button starts a purchase. A bounce plays on show, is cancelled on dismiss, and
 * shrinkToTarget flies the content towards a view before closing.
 */
package prilaren.com.pack.dialog.holiday;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import java.util.Locale;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.AnimationUtil;

public abstract class BaseHolidayDialog extends BaseDialog {

    protected MainActivity activity;
    protected boolean developedRegion;
    private HolidayCloseListener closeListener;
    /**
     * Bounce set from playShowAnimation; dismiss cancels it when present.
     */
    private AnimatorSet animatorSet;
    /**
     * Null until onCreate runs; after that it appears in every event name.
     */
    protected String festivalName;

    public BaseHolidayDialog(MainActivity activity) {
        super(activity, R.style.DialogNewYear);
        this.activity = activity;
    }

    /**
     * Scales the view to 2x over 500 ms. The first animator's end callback then brings it back to
     * 1x over another 500 ms.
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
        // Stops the show bounce before closing. A subclass that owns a timer cancels it in its own
        // override and then calls this.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        super.dismiss();
    }

    public abstract void dismissWithAnimation(View target, boolean pluse);

    // Shrinks the dialog content towards the target view, then dismisses
    public void shrinkToTarget(View decor, View target, boolean pluse) {
        // A null target skips the animation and closes at once.
        if (target == null) {
            dismiss();
            return;
        }

        // This ARGB value has zero alpha, so the background goes transparent while the content
        // shrinks.
        decor.setBackgroundColor(0xFFFFFF);

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.01f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.01f);

        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // Moves the content's centre onto the target's centre, assuming the content spans the
        // screen from its top-left corner. For a 720x1280 decor and a 100x60 target at (600, 40):
        // x = 600 - 360 + 50 = 290 and y = 40 - 640 + 30 = -570.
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
                // The pulse is started first, then dismiss runs, which also cancels the show
                // bounce.
                if (pluse) {
                    pulseView(target);
                }
                dismiss();
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // The close button and back key both end here. With a listener set, it is notified and a
        // close event is logged, but the dialog stays open unless the listener dismisses it.
        // Without a listener, default back handling runs.
        if (closeListener != null) {
            closeListener.onClose(this);

            EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_首页弹窗_" + festivalName + "_关闭");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The buy button picks the product id by region, starts the one-time purchase and logs a price
     * click. It does not wait for the result.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            onBackPressed();
        } else if (id == R.id.tv_now) {
            String productId = developedRegion ? "com.cerdillac.phototool.christmasonetimepurchase" : "com.cerdillac.phototool.xmasonetimepurchase";
            BillingManager.purchaseOneTime(activity, productId);

            EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_首页弹窗_" + festivalName + "_点击价格");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The region must be known before subclasses bind prices, which they do after this method
        // returns.
        developedRegion = StatusManager.getInstance().isDevelopedCountry();

        // The label comes from the runtime type, so a subclass not listed here logs under the
        // fallback label.
        if (this instanceof ChristmasDialog) {
            festivalName = "圣诞";
        } else if (this instanceof NewYearDialog) {
            festivalName = "新年";
        } else if (this instanceof CountdownDialog) {
            festivalName = "倒计时";
        } else {
            festivalName = "无活动";
        }

        // Logged each time onCreate runs. Dialog runs onCreate once per instance, on first show or
        // create.
        EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_首页弹窗_" + festivalName + "_触发");
    }

    /**
     * Needs the content view already set, since it finds the close and buy buttons by id. The
     * original price depends on the region and is struck through. The "now" line puts the current
     * BillingManager price into the Only_money_Now string.
     */
    protected void bindPriceViews(TextView tvLifetime, TextView tvNow, TextView tvPrice) {
        findViewById(R.id.iv_close).setOnClickListener(this::onClick);
        findViewById(R.id.tv_now).setOnClickListener(this::onClick);

        String lifetimeVip = getContext().getString(R.string.Lifetime_VIP);
        // Locale.ROOT keeps the formatting locale-neutral; the only change to the translated label
        // is an added colon.
        tvLifetime.setText(String.format(Locale.ROOT, "%s:", lifetimeVip));

        String price = developedRegion ? "$13.99" : "$9.99";
        tvPrice.setText(price);
        tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        String nowText = getContext().getString(R.string.Only_money_Now, BillingManager.getXmasOneTimePrice(developedRegion));
        tvNow.setText(nowText);
    }

    /**
     * Returns quietly while billing is not ready. Otherwise it closes the dialog and logs a
     * purchase-success event.
     */
    public void onPurchased() {
        if (!BillingManager.isBillingReady()) {
            return;
        }
        dismiss();

        EventTracker.logEvent((developedRegion?"发达地区":"其他地区")+"_首页弹窗_" + festivalName + "_购买成功");
    }

    public void setCloseListener(HolidayCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface HolidayCloseListener {
        void onClose(BaseHolidayDialog dialog);
    }

    /**
     * Hides the close button for the first second and shows it again from a delayed task. The
     * bounce set on the buy view is stored so dismiss can cancel it.
     */
    protected void playShowAnimation(View close, View now) {
        close.setVisibility(View.INVISIBLE);
        ThreadUtil.executeDelayed(() -> close.setVisibility(View.VISIBLE), 1000);
        animatorSet = AnimationUtil.createBounceAnimatorSet(now);
        animatorSet.start();
    }

}
