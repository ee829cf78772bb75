/*
 * Holds the view id of the tip text inside a tip row, set at class load.
 */
package com.prilaren.referraltraffic.core;

import com.cerdillac.phototoom.R;

public final class ViewIds {
    public static final int tipTextId;

    static {
        tipTextId = R.id.rtTipText;
    }
}
