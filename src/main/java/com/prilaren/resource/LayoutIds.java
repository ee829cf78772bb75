package com.prilaren.resource;

import com.cerdillac.phototoom.R;

/** Layouts of the crash log screens. */
public final class LayoutIds {
    public static final int crashBrowse = R.layout.crash_browse;
    public static final int crashDetail = R.layout.crash_detail;
}
