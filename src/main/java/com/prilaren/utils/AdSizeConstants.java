package com.prilaren.utils;

import android.content.Context;

/** Context for the ad size helpers, set by MyApplication. */
public class AdSizeConstants {
    public static Context context;
    /** The context the adaptive banner size is computed for. */
    public static Context sizeContext;
}
