/*
 * Offers a paid template for a limited time in exchange for watching an ad. onCreate loads the ad
 * preview through the caller's listener and logs a trigger event. The watch button tries a
 * rewarded ad, then a second ad source, and falls back to a network check. Every path that unlocks
 * ends in applyUnlockState, which records the unlock with LimitProManager, turns the watch button
 * into a dismiss button and notifies the listener.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cerdillac.phototoom.R;
import com.prilaren.ads.AdManager;

import prilaren.com.pack.account.LimitProManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.ads.reward.RewardedAdManager;
import prilaren.com.pack.databinding.DialogAdUnlockBinding;
import prilaren.com.pack.net.NetworkUtil;
import prilaren.com.pack.util.ToastUtil;

public class AdUnlockDialog extends BaseDialog {

    public interface AdUnlockListener {
        void onUnlocked();
        void loadAdImage(ImageView imageView);
    }

    private final Activity activity;
    /**
     * Key under which LimitProManager stores the unlock time and count.
     */
    private final String unlockId;
    private final String templateName;
    private DialogAdUnlockBinding binding;
    private final AdUnlockListener listener;

    public AdUnlockDialog(Activity activity, String unlockId, String templateName ,AdUnlockListener listener) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.unlockId = unlockId;
        this.templateName = templateName;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogAdUnlockBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupAdView();
        bindListeners();

        EventTracker.logEvent("付费模板_+"+templateName+"_触发看广告解锁");
    }

    private void setupAdView() {
        // The listener is called without a null check, so it must be non-null; how the preview
        // image is loaded is left entirely to it.
        listener.loadAdImage(binding.ivAd);
        binding.tvTip.setText(getHostContext().getString(R.string.Watch_ad_unlock_24_hours));
    }

    private void bindListeners() {
        binding.btnWatch.setOnClickListener(this::onWatchClick);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.btnDismiss.setOnClickListener(this::onDismissClick);
    }

    private void onWatchClick(View v) {
        onWatchAdClicked();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onDismissClick(View v) {
        dismiss();
    }

    /**
     * The && short-circuits: the second ad source is only asked when the rewarded ad refused to
     * show, and checkNetworkAndUnlock only runs when both refused. The watch event below is logged
     * after the attempt whatever its outcome.
     */
    private void onWatchAdClicked() {
        // 两种广告都展示不了时，有网络就直接解锁
        if (!RewardedAdManager.INSTANCE.showAd(activity, this::onAdWatched)
                && !AdManager.getInstance().showAd(binding.btnWatch, null, this::onAdNotShown)) {
            checkNetworkAndUnlock();
        }

        EventTracker.logEvent("付费模板_+"+templateName+"_看广告解锁_watch");
    }

    private void onAdWatched() {
        applyUnlockState(false);
    }

    private void onAdNotShown() {
        applyUnlockState(false);
    }

    private void checkNetworkAndUnlock() {
        // Offline gives only a toast; the buttons keep their state so the user can tap watch
        // again.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show(R.string.Network_error_Please_try_again);
        } else {
            applyUnlockState(true);
        }
    }

    /**
     * isBackup is true only on the no-ad path from checkNetworkAndUnlock and only selects the tip
     * text and event name; both paths store the current time for unlockId and bump its count
     * before onUnlocked runs.
     */
    private void applyUnlockState(boolean isBackup) {
        if(isBackup){
            binding.tvTip.setText(getHostContext().getString(R.string.Watch_ad_unlock_24_hours_lucky));

            EventTracker.logEvent("付费模板_+"+templateName+"_看广告解锁_幸运儿");
        }else {
            binding.tvTip.setText(getHostContext().getString(R.string.Watch_ad_unlock_24_hours_suc));

            EventTracker.logEvent("付费模板_+"+templateName+"_看广告解锁_成功");
        }
        binding.btnWatch.setText(R.string.Try_Now);
        // Replacing the click handler keeps a second tap from recording another unlock; btnDismiss
        // still closes the dialog.
        binding.btnWatch.setOnClickListener(this::onTryNowClick);
        binding.btnClose.setVisibility(View.GONE);

        LimitProManager.getInstance().setLimitProTime(unlockId,templateName, System.currentTimeMillis());
        LimitProManager.getInstance().incrementLimitProNum(unlockId);

        listener.onUnlocked();
    }

    private void onTryNowClick(View v) {
        dismiss();
    }
}
