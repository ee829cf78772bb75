package com.prilaren.resource;

import com.cerdillac.phototoom.R;

/** Styles of the crash log screens. */
public final class StyleIds {
    public static final int crashDialogTheme = R.style.crashDialogTheme;
}
