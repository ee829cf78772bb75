package prilaren.com.pack.activity.vip;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

/**
 * The Christmas sale page: the holiday one-time offer on its own layout.
 */
public class VipChristmasActivity extends VipBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_christmas);
        setupCommon(findViewById(R.id.tvPrice), findViewById(R.id.tvOriPrice));
    }
}
