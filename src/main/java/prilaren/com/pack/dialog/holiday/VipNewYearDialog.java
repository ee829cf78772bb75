/*
 * A holiday discount dialog whose text shows a sale period running from the Christmas sale's start
 * to the countdown sale's end. onCreate inflates the layout and calls showSaleText, which wires
 * the close and purchase buttons and then fills the sale-period line. show plays the entry
 * animation, and dismissWithAnimation shrinks the content toward a target view.
 */
package prilaren.com.pack.dialog.holiday;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.bean.Config;
import prilaren.com.pack.databinding.DialogVipNewyearBinding;
import prilaren.com.pack.manager.ConfigManager;

public class VipNewYearDialog extends BaseDiscountDialog {
    private DialogVipNewyearBinding binding;

    public VipNewYearDialog(Activity activity, boolean openAnim, String from) {
        super(activity, openAnim, from);
    }

    private void showSaleText() {
        // Buttons are wired before the config checks, so they still work when the sale text is
        // skipped.
        bindViews(binding.ivClose, binding.btnYearly, binding.btnMonthly, binding.btnLifetime);

        Config config = ConfigManager.getInstance().getConfig();

        // Both sales are needed for the two dates; if either is missing, tvSaleTime keeps the text
        // from the layout.
        if (config.christmasSale == null || config.countdownSale == null) {
            return;
        }

        String theStartDate = config.christmasSale.formatStartTimeNoYear();
        String theEndDate = config.countdownSale.formatEndTimeNoYear();
        // The dates are joined as "<start> - <end>" and passed as the single format argument of
        // limited_time_discount.
        String sales = theStartDate + " - " + theEndDate;

        binding.tvSaleTime.setText(activity.getString(R.string.limited_time_discount, sales));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogVipNewyearBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        showSaleText();
    }

    @Override
    public void dismissWithAnimation(View view, boolean openAnim) {
        shrinkIntoTarget(binding.getRoot(), view, openAnim);
    }

    @Override
    public void show() {
        super.show();

        if (binding != null) {
            playShowAnimation(binding.bgView, binding.contentView);
        }
    }

}
