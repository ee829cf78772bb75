/*
 * Shows on the Pro info page whether the user is VIP, and offers an upgrade button that opens the
 * VIP page to users who are not. The state is read in onResume, so coming back from the VIP page
 * refreshes the label and the button.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.billing.BillingManager;

/**
 * Settings' "Pro info" page: shows whether the user is VIP, and offers the VIP page when not.
 */
public class ProInfoActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_info);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnUpgrade).setOnClickListener(v -> VipActivity.launch(this, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean vip = BillingManager.isVip();
        ((TextView) findViewById(R.id.tvProState)).setText(vip ? R.string.pro_info_vip : R.string.pro_info_free);
        // GONE rather than INVISIBLE, so the button's space collapses once the user is VIP.
        findViewById(R.id.btnUpgrade).setVisibility(vip ? View.GONE : View.VISIBLE);
    }
}
