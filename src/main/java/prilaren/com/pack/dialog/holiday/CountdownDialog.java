/*
 * Countdown variant of the holiday dialog that shows the time left in the configured countdown
 * sale. After the base onCreate it inflates its binding, binds prices and picks the layout for the
 * feature variant. If the sale is running now, it starts a one-second ListenerTimer whose ticks
 * redraw days, hours, minutes and seconds. The dialog closes itself when the sale is not running
 * or the countdown reaches zero, and every dismiss also stops the timer.
 */
package prilaren.com.pack.dialog.holiday;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import java.text.DecimalFormat;

import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.databinding.DialogNewYearCountdownBinding;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.timer.ListenerTimer;
import prilaren.com.pack.util.FeatureFlags;

public class CountdownDialog extends BaseHolidayDialog {

    private DialogNewYearCountdownBinding binding;
    /**
     * Only one timer is kept; it is cancelled before a new one starts and again in dismiss.
     */
    private ListenerTimer countDownTimer;

    public CountdownDialog(MainActivity activity) {
        super(activity);
    }

    private void setupViews() {
        bindPriceViews(binding.tvLifetime, binding.tvNow, binding.tvOriginalPrice);

        if (FeatureFlags.getVariant() == 0) {
            binding.layoutVariantA.setVisibility(View.VISIBLE);
            binding.layoutVariantB.setVisibility(View.GONE);
        } else {
            binding.layoutVariantA.setVisibility(View.GONE);
            binding.layoutVariantB.setVisibility(View.VISIBLE);
        }

        Config config = ConfigManager.getInstance().getConfig();
        // 显示倒计时
        long nowTime = System.currentTimeMillis();
        Config.FestivalSale sale = config.countdownSale;
        // If there is no countdown sale, or it is not running at this moment, the dialog closes
        // from within onCreate.
        if (sale != null && sale.isOnSale(nowTime)) {
            // Cancels any earlier timer so two timers never update the views together.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            long duration = config.countdownSale.getEndTimeMills() - nowTime;
            // Runs for the time left until the sale ends plus 500 ms, ticking every 1000 ms. For
            // example, an end 90,000 ms away gives a 90,500 ms timer.
            countDownTimer = new ListenerTimer(duration + 500, 1000, new ListenerTimer.TimerListener() {

                @Override
                public void onTick(long millisUntilFinished) {
                    updateCountdown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // When the timer finishes, the activity refreshes its purchase buttons, then
                    // updateCountdown(0) closes the dialog.
                    activity.refreshPurchaseButtons();
                    updateCountdown(0);
                }

            });
            countDownTimer.start();
        } else {
            dismiss();
        }
    }

    /**
     * Splits the remaining milliseconds into whole days, hours, minutes and seconds, dropping
     * leftover milliseconds. Example: 93,784,000 ms gives 93,784 s, 1,563 min and 26 h, which is 1
     * day, 2 h, 3 min and 4 s, shown as 01, 02, 03 and 04.
     */
    private void updateCountdown(long duration) {
        // Zero or negative time means the sale is over, so the dialog closes instead of showing
        // negative numbers.
        if (duration <= 0) {
            dismiss();
            return;
        }

        int totalSeconds = (int) (duration / 1000);
        int totalMinutes = totalSeconds / 60;
        int totalHours = totalMinutes / 60;
        int day = totalHours / 24;
        int hour = totalHours % 24;
        int minute = totalMinutes % 60;
        int second = totalSeconds % 60;

        // Under one day, the shorter layout without a days field is shown.
        if (day <= 0) {
            binding.layoutWithDays.setVisibility(View.GONE);
            binding.layoutWithoutDays.setVisibility(View.VISIBLE);
        } else {
            binding.layoutWithDays.setVisibility(View.VISIBLE);
            binding.layoutWithoutDays.setVisibility(View.GONE);
        }

        // Pads each value to at least two digits; 100 or more days print all their digits.
        DecimalFormat df = new DecimalFormat("00");
        // Both layouts are filled on every tick, so switching between them never shows stale
        // values.
        binding.tvDays.setText(df.format(day));
        binding.tvHours.setText(df.format(hour));
        binding.tvMinutes.setText(df.format(minute));
        binding.tvSeconds.setText(df.format(second));
        binding.tvHoursShort.setText(df.format(hour));
        binding.tvMinutesShort.setText(df.format(minute));
        binding.tvSecondsShort.setText(df.format(second));
    }

    @Override
    public void dismiss() {
        // Stops the timer first so no later tick or finish callback touches the views or the
        // activity after closing. The base dismiss then cancels the bounce.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    public void dismissWithAnimation(View target, boolean pluse) {
        shrinkToTarget(binding.getRoot(), target, pluse);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogNewYearCountdownBinding.inflate(getLayoutInflater());
        View contentView = binding.getRoot();
        setContentView(contentView);
        ButterKnife.bind(this);

        setupViews();
    }

    @Override
    public void show() {
        super.show();
        if (binding != null) {
            playShowAnimation(binding.ivClose, binding.tvNow);
        }
    }

}
