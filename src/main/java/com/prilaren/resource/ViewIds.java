/*
 * Gathers view ids from the generated resource class in one place, so the banner container and the
 * crash log screens' list, back button, tabs and stack trace text are referenced through these
 * fields.
 */
package com.prilaren.resource;

import com.cerdillac.phototoom.R;

/** View ids the library screens look up (banner container, crash log screens). */
public final class ViewIds {
    public static final int layoutAdmobBannerAd = R.id.layout_admob_banner_ad;
    public static final int recyclerView = R.id.recyclerView;
    public static final int backButton = R.id.backButton;
    public static final int tabFirstTypeAll = R.id.tabFirstTypeAll;
    public static final int tabSecondTypeAll = R.id.tabSecondTypeAll;
    public static final int tabFirstTypeRecent = R.id.tabFirstTypeRecent;
    public static final int tabSecondTypeRecent = R.id.tabSecondTypeRecent;
    public static final int stackTraceText = R.id.stackTraceText;
}
