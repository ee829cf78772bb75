package prilaren.com.pack.activity.vip;

import com.cerdillac.phototoom.R;

/**
 * The VIP page of test version 1: the base page on its own layout.
 */
public class Vip1Activity extends VipActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip1;
    }
}
