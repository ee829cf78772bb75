package prilaren.com.pack.adapter;

import android.content.Context;

/** The Pro tips of the settings page. */
public class ProTipsSettingAdapter extends ProTipsListAdapter {

    public ProTipsSettingAdapter(Context context) {
        super(context, "config/vip_features_setting.json");
    }
}
