package prilaren.com.pack.activity.vip;

import com.cerdillac.phototoom.R;

/**
 * The VIP page of test version 2 (logged as "C版"): the base page on its own layout.
 */
public class Vip2Activity extends VipActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip2;
    }

    @Override
    protected int getSourceType() {
        return 2;
    }
}
