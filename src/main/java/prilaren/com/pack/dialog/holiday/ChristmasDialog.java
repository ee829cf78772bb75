/*
 * Christmas variant of the holiday dialog. The base onCreate sets the region and label; this class
 * then inflates its view binding, sets it as content, fills prices and adjusts the
 * variant-specific views. show starts the bounce once the binding exists, and dismissWithAnimation
 * shrinks the binding root towards a target view.
 */
package prilaren.com.pack.dialog.holiday;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.databinding.DialogChristmasBinding;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FeatureFlags;

public class ChristmasDialog extends BaseHolidayDialog {

    private DialogChristmasBinding binding;

    public ChristmasDialog(MainActivity activity) {
        super(activity);
    }

    private void setupViews() {
        // Runs after the base onCreate, so developedRegion is already set when prices are bound.
        bindPriceViews(binding.tvLifetime, binding.tvNow, binding.tvOriginalPrice);

        // Variant 0 hides both monthly views; any other variant shows them.
        if (FeatureFlags.getVariant() == 0) {
            binding.ivBg.setImageResource(developedRegion ? R.drawable.ic_launcher_background :
                    R.drawable.ic_launcher_background);
            binding.vipMonthlyView.setVisibility(View.GONE);
            binding.vipMonthlyLabel.setVisibility(View.GONE);
        } else {
            binding.ivBg.setImageResource(developedRegion ? R.drawable.ic_launcher_background :
                    R.drawable.ic_launcher_background);
            binding.vipMonthlyView.setVisibility(View.VISIBLE);
            binding.vipMonthlyLabel.setVisibility(View.VISIBLE);
        }

        ConfigManager.getInstance().getConfig();
    }

    @Override
    public void dismissWithAnimation(View target, boolean pluse) {
        shrinkToTarget(binding.getRoot(), target, pluse);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding is created after super.onCreate, so the base fields are ready before
        // setupViews reads them.
        binding = DialogChristmasBinding.inflate(getLayoutInflater());
        View contentView = binding.getRoot();
        setContentView(contentView);
        ButterKnife.bind(this);

        setupViews();
    }

    @Override
    public void show() {
        // On first show, super.show() runs onCreate, which creates binding. The null check skips
        // the animation if binding still does not exist.
        super.show();
        if (binding != null) {
            playShowAnimation(binding.ivClose, binding.tvNow);
        }
    }
}
