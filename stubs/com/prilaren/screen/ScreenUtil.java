// Stands in for the outside debug screen overlay (com.prilaren.screen, not served on Maven
// Central); a debug aid only, so attaching and detaching do nothing here.
package com.prilaren.screen;

import android.view.View;

public class ScreenUtil {
    public static void attach(View anchor) {
    }

    public static void detach() {
    }
}
