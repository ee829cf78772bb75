package com.prilaren.referraltraffic.core;

public final class LayoutIds {
    /**
     * Inflated for every tip row; the result must contain the view named by ViewIds.tipTextId.
     */
    public static final int tipLayoutId;

    static {
        tipLayoutId = 2131427874;
    }
}
