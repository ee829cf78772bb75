package prilaren.com.pack.adapter;

import android.content.Context;

/** The Pro tips of the holiday sale pages. */
public class ProTipsSaleAdapter extends ProTipsListAdapter {

    public ProTipsSaleAdapter(Context context) {
        super(context, "config/vip_features_sale.json");
    }
}
