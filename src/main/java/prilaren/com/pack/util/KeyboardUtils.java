/*
 * Asks the window's InputMethodManager to hide or show the soft keyboard for a view. The Activity
 * overloads pick the focused view, falling back to the decor view, and the alias methods forward
 * unchanged.
 */
package prilaren.com.pack.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public class KeyboardUtils {

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(View view) {
        // A null view is a no-op.
        if (view != null) imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(View view) { hideKeyboard(view); }

    /** Hides the keyboard of the activity's focused view (or its window). */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token still identifies the activity's
        // window, so the keyboard is hidden anyway.
        hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideActivityKeyboard(Activity activity) { hideKeyboard(activity); }

    public static void showKeyboard(View view) {
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void focusAndShowKeyboard(View view) {
        // Focus comes first so that the keyboard is shown for this view.
        view.requestFocus();
        showKeyboard(view);
    }
}
