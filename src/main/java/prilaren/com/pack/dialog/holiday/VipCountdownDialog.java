/*
 * A discount dialog that shows a flipping countdown until the configured countdown sale ends, and
 * closes itself when no sale is running or the time runs out. onCreate inflates the layout and
 * calls startCountdown, which checks the sale against the current time and starts a ListenerTimer
 * whose ticks and finish both go through updateDisplay. The timer field is shared with dismiss, so
 * any close also cancels the timer. show plays the entry animation once the binding exists.
 */
package prilaren.com.pack.dialog.holiday;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import java.text.DecimalFormat;

import prilaren.com.pack.bean.Config;
import prilaren.com.pack.databinding.DialogVipCountdownBinding;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.timer.ListenerTimer;

public class VipCountdownDialog extends BaseDiscountDialog {
    private DialogVipCountdownBinding binding;
    private ListenerTimer timer;

    public VipCountdownDialog(Activity activity, boolean openAnim, String from) {
        super(activity, openAnim, from);
    }

    private void startCountdown() {
        bindViews(binding.ivClose, binding.btnYearly, binding.btnMonthly, binding.btnLifetime);

        Config config = ConfigManager.getInstance().getConfig();

        long current = System.currentTimeMillis();
        // With no sale configured, or the sale not active at this moment, the dialog closes at
        // once and no timer is created.
        if (config.countdownSale == null || !config.countdownSale.isOnSale(current)) {
            dismiss();
            return;
        }

        // Cancelling an earlier timer keeps two timers from updating the same digits.
        if (timer != null) {
            timer.cancel();
        }

        // The remaining time plus 500 ms: with the end 90,000 ms away the timer runs 90,500 ms,
        // with a 1000 ms interval argument.
        long duration = config.countdownSale.getEndTimeMills() - current + 500;
        timer = new ListenerTimer(duration, 1000, new ListenerTimer.TimerListener() {
            @Override
            public void onTick(long miss) {
                updateDisplay(miss);
            }

            @Override
            public void onFinish() {
                updateDisplay(0);
            }
        });
        timer.start();
    }

    private void updateDisplay(long miss) {
        // Zero or less, which onFinish always passes, closes the dialog instead of showing 00
        // digits.
        if (miss <= 0) {
            dismiss();
            return;
        }

        // Integer division drops partial units. Example: 93,784,000 ms gives 93,784 s, 1,563 min,
        // 26 h and 1 day; the remainders give hours 2, minutes 3, seconds 4, shown as 01, 02, 03,
        // 04.
        int seconds = (int) (miss / 1000);

        int minutes = seconds / 60;
        int hours = minutes / 60;
        int day = hours / 24;

        hours = hours % 24;
        minutes = minutes % 60;
        seconds = seconds % 60;

        DecimalFormat decimalFormat = new DecimalFormat("00");

        // The day group is hidden while less than a full day remains.
        if (day <= 0) {
            binding.llDay.setVisibility(View.GONE);
        } else {
            binding.llDay.setVisibility(View.VISIBLE);
            binding.tvDay.flipToText(decimalFormat.format(day), false, true);
        }

        binding.tvHour.flipToText(decimalFormat.format(hours), false, true);
        binding.tvMinute.flipToText(decimalFormat.format(minutes), false, true);
        binding.tvSecond.flipToText(decimalFormat.format(seconds), false, true);
    }

    @Override
    public void dismiss() {
        // The null check covers a close from startCountdown before any timer was created.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogVipCountdownBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        startCountdown();
    }

    @Override
    public void dismissWithAnimation(View view, boolean openAnim) {
        shrinkIntoTarget(binding.getRoot(), view, openAnim);
    }

    @Override
    public void show() {
        super.show();

        // The entry animation needs the views inflated in onCreate, so it is skipped while binding
        // is still null.
        if (binding != null) {
            playShowAnimation(binding.bgView, binding.contentView);
        }
    }
}
