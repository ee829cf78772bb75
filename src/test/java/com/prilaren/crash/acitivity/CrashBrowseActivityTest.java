/*
 * Saves two errors through CrashLogManager, one with the flag false and one with true, opens
 * CrashBrowseActivity and checks that each tab lists exactly the matching message.
 */
package com.prilaren.crash.acitivity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crashlog.CrashLogManager;
import com.prilaren.resource.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.Async;

/** Crash log (J93): the logs CrashHandler saved are listed by kind in the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class CrashBrowseActivityTest {

    /**
     * True only once the adapter holds exactly one item and its first row, a TextView, contains
     * the text; before that it returns false so Async.until keeps polling.
     */
    private static boolean shows(RecyclerView list, String text) {
        if (list.getAdapter() == null || list.getAdapter().getItemCount() != 1 || list.getChildCount() == 0) return false;
        return ((TextView) list.getChildAt(0)).getText().toString().contains(text);
    }

    @Test
    public void theSavedCrashAndTheIgnoredErrorAreListedUnderTheirTabs() throws Exception {
        CrashLogManager.getInstance().save(Thread.currentThread(), new IllegalStateException("fatal one"), false);
        CrashLogManager.getInstance().save(Thread.currentThread(), new RuntimeException("ignored one"), true);

        CrashBrowseActivity screen = Robolectric.setupActivity(CrashBrowseActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.recyclerView);

        assertTrue(Async.until(() -> shows(list, "fatal one")));
        // After this tab is clicked, the list must hold only the second saved error.
        screen.findViewById(ViewIds.tabSecondTypeAll).performClick();
        assertTrue(Async.until(() -> shows(list, "ignored one")));
    }
}
