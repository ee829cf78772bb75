/*
 * Holds the layout resource id for a tip row, set once at class load.
 */
package com.prilaren.referraltraffic.core;

import com.cerdillac.phototoom.R;

public final class LayoutIds {
    public static final int tipLayoutId;

    static {
        tipLayoutId = R.layout.rt_tip_item;
    }
}
