/*
 * New Year variant of the holiday dialog. The base onCreate sets the region and label; this class
 * then inflates its binding, sets it as content, and binds prices and the variant layout. show
 * starts the bounce animation, and dismissWithAnimation shrinks the root towards a target view.
 */
package prilaren.com.pack.dialog.holiday;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.databinding.DialogNewYearBinding;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FeatureFlags;

public class NewYearDialog extends BaseHolidayDialog {

    private DialogNewYearBinding binding;

    public NewYearDialog(MainActivity activity) {
        super(activity);
    }

    private void setupViews() {
        // Runs after the base onCreate, so the region-based prices are correct.
        bindPriceViews(binding.tvLifetime, binding.tvNow, binding.tvOriginalPrice);

        // Variant 0 shows layout A and hides B; every other value does the reverse.
        if (FeatureFlags.getVariant() == 0) {
            binding.layoutVariantA.setVisibility(View.VISIBLE);
            binding.layoutVariantB.setVisibility(View.GONE);
        } else {
            binding.layoutVariantA.setVisibility(View.GONE);
            binding.layoutVariantB.setVisibility(View.VISIBLE);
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

        binding = DialogNewYearBinding.inflate(getLayoutInflater());
        View contentView = binding.getRoot();
        setContentView(contentView);
        ButterKnife.bind(this);

        setupViews();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first show, which creates binding, so the animation must
        // start after it.
        super.show();
        if (binding != null) {
            playShowAnimation(binding.ivClose, binding.tvNow);
        }
    }
}
