/*
 * Time-limited yearly subscription offer page with a live hours, minutes and seconds countdown.
 * onCreate inflates the binding, registers with EventBus and calls startCountdown. That method
 * fills the views through initViews, stores the sale start time in the shared config the first
 * time it finds none, and runs a ListenerTimer that ticks once a second until the sale's end time.
 * When the countdown reaches zero, back is pressed, or a type-1000 event finds VIP valid, the page
 * sets RESULT_OK and finishes. onDestroy cancels the timer and unregisters.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.activity.RestoreProGuideActivity;
import prilaren.com.pack.adapter.AutoPollAdapter;
import prilaren.com.pack.adapter.ProTipsListAdapter;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.databinding.ActivityVipCountdownSaleBinding;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.CountryUtil;
import prilaren.com.pack.timer.ListenerTimer;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 内购倒计时优惠页.
 */
public class VipCountdownSaleActivity extends Activity {

    private ActivityVipCountdownSaleBinding binding;
    private boolean overseas = StatusManager.getInstance().isDevelopedCountry();
    /**
     * Kept so that a running timer can be cancelled on restart and in onDestroy.
     */
    private ListenerTimer countdownTimer;
    /**
     * initViews overwrites this default before the entry event in onCreate is logged.
     */
    private String region = "其他地区";

    private void startCountdown() {
        initViews();
        Config.VipCountdownSale sale = ConfigManager.getInstance().getConfig().VipCountdownSale;
        long startTimeMills = sale.getStartTimeMills();
        long curTimeMills = System.currentTimeMillis();
        // A zero start time means no start has been recorded yet. The current time is stored so
        // that later visits count down from the same start, and the trigger event is logged at
        // that moment.
        if (startTimeMills == 0) {
            sale.setStartTimeMills(curTimeMills);
            EventTracker.logEvent("内购促销_触发_" + region);
            startTimeMills = curTimeMills;
        }
        // Cancels an earlier timer so that two timers never update the same views.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // The remaining time is the end time derived from the start time, minus now. If the end
        // has already passed, this is zero or negative.
        long total = (sale.getEndTimeMills(startTimeMills) - curTimeMills);
        // Pads so that a tick slightly under a whole second still truncates to it, e.g. 3,600,000
        // ms plus 500 is 3,600,500, which updateCountdownText turns into 3600 s and shows as
        // 01:00:00.
        total += 500;
        // Ticks every 1000 ms. Both callbacks go through updateCountdownText, and onFinish passes
        // 0, which closes the page.
        countdownTimer = new ListenerTimer(total, 1000, new ListenerTimer.TimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateCountdownText(0);
            }
        });
        countdownTimer.start();
    }

    private void initViews() {
        // Overseas users get their SIM country as the region label in events; everyone else keeps
        // the fixed label.
        region = overseas ? CountryUtil.getSimCountry(false) : "其他地区";
        String monthlyPrice = BillingManager.getMonthlyPrice(overseas);
        String yearlyPrice = BillingManager.getYearlyPrice(overseas);
        BillingManager.getOneTimePrice(overseas);
        // Fixed original price per region; the sale price shown is the yearly price.
        String fullPrice = overseas ? "$9.99" : "$7.99";
        binding.tvPurchaseDetail.setText(getString(R.string.purchase_detail, monthlyPrice, yearlyPrice));
        binding.tvOriPrice.setText(fullPrice);
        binding.tvPrice.setText(yearlyPrice);

        AutoPollAdapter featureAdapter = new AutoPollAdapter(this);
        // Passes 2 as the second argument, where the holiday pages pass 0.
        featureAdapter.setFeatures(ConfigManager.getInstance().getVipFeatures(), 2);
        binding.arvFeatures.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.arvFeatures.setAdapter(featureAdapter);
        binding.arvFeatures.setHasFixedSize(true);

        // The tips list is built from this asset path.
        ProTipsListAdapter tipsAdapter = new ProTipsListAdapter(this, "config/vip_features_countdown_sale.json");
        binding.rvProTips.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.rvProTips.setAdapter(tipsAdapter);
        binding.rvProTips.setHasFixedSize(true);
    }

    private void updateCountdownText(long millisUntilFinished) {
        // Zero or negative time ends the page with RESULT_OK instead of drawing digits.
        if (millisUntilFinished <= 0) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Truncates to whole seconds, e.g. 3,725,400 ms gives 3725 s, which is hours 1, minutes 2,
        // seconds 5, shown as 01:02:05.
        int totalSeconds = (int) (millisUntilFinished / 1000);
        // Wraps at 24, so 25 hours remaining shows as 01.
        int hours = totalSeconds / 3600 % 24;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        binding.tvHourTens.setText(String.valueOf(hours / 10));
        binding.tvHourUnits.setText(String.valueOf(hours % 10));
        binding.tvMinuteTens.setText(String.valueOf(minutes / 10));
        binding.tvMinuteUnits.setText(String.valueOf(minutes % 10));
        binding.tvSecondTens.setText(String.valueOf(seconds / 10));
        binding.tvSecondUnits.setText(String.valueOf(seconds % 10));
    }

    /**
     * Finishes whenever VIP is valid. The success event is logged only when one of the two yearly
     * sale products is unlocked, so VIP from another product closes the page without that event.
     */
    private void checkPurchaseSuccess() {
        if (BillingManager.isVipValid()) {
            setResult(RESULT_OK);
            finish();
            if (BillingManager.isUnlockedSku("com.cerdillac.phototool.discountyearlysubscription") ||
                    BillingManager.isUnlockedSku("com.cerdillac.phototool.privilegeyearlysubscription")) {
                EventTracker.logEvent("内购促销页_购买成功_" + region);
            }
        }
    }

    /**
     * Every way out of this page sets RESULT_OK, so the caller cannot tell expiry, back, or
     * purchase apart by the result code.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvContinue:
                // Overseas users buy one yearly product and others the other; both are the
                // products checkPurchaseSuccess checks.
                BillingManager.purchaseSubscription(this, overseas ? "com.cerdillac.phototool.privilegeyearlysubscription" : "com.cerdillac.phototool.discountyearlysubscription");
                EventTracker.logEvent("内购促销页_购买_" + region);
                break;
            case R.id.btnRestorePro:
                startActivity(new Intent(this, RestoreProGuideActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVipCountdownSaleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EventBus.getDefault().register(this);
        startCountdown();
        // Logged after startCountdown, so region already holds the value set by initViews.
        EventTracker.logEvent("内购促销页_进入_" + region);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from reaching finish or the views after destroy.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // No null check is needed because binding is always assigned in onCreate.
        binding.arvFeatures.stopPolling();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.arvFeatures.startPolling();
    }

    /**
     * Same rule as the base class: only type 1000 triggers the VIP check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        if (event.getEventType() == 1000) {
            checkPurchaseSuccess();
        }
    }
}
