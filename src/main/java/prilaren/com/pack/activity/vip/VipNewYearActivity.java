/*
 * New Year sale page built on VipBaseActivity. The base onCreate registers for events and sets the
 * analytics label; then this page inflates its binding and runs setupViews. setupViews calls
 * setupCommon with its price views, chooses one of two content layouts from a feature flag, and
 * shows the sale date range when the config has one.
 */
package prilaren.com.pack.activity.vip;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.Config;
import prilaren.com.pack.databinding.ActivityVipNewyearBinding;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FeatureFlags;

public class VipNewYearActivity extends VipBaseActivity {

    private ActivityVipNewyearBinding binding;

    private void setupViews() {
        setupCommon(binding.tvPrice, binding.tvOriPrice);

        // Flag 0 shows the default content; any other value hides it and shows both alternative
        // blocks.
        switch (FeatureFlags.getNewYearFlag()) {
            case 0:
                binding.defaultContent.setVisibility(View.VISIBLE);
                binding.altContent.setVisibility(View.GONE);
                binding.altExtraContent.setVisibility(View.GONE);
                break;
            default:
                binding.defaultContent.setVisibility(View.GONE);
                binding.altContent.setVisibility(View.VISIBLE);
                binding.altExtraContent.setVisibility(View.VISIBLE);
                break;
        }

        Config config = ConfigManager.getInstance().getConfig();
        // Without a newYearSale entry, tvSaleTime keeps whatever text the layout gives it.
        if (config.newYearSale != null) {
            // Start and end dates are formatted without the year and joined with a dash inside the
            // limited_time_discount string.
            String dateText = config.newYearSale.formatStartTimeNoYear() + " - " +
                    config.newYearSale.formatEndTimeNoYear();
            binding.tvSaleTime.setText(getString(R.string.limited_time_discount, dateText));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs first so activityName is set and the entry event is logged before the layout is
        // inflated.
        super.onCreate(savedInstanceState);
        binding = ActivityVipNewyearBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }
}
