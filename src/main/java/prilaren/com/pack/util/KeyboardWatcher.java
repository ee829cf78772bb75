/*
 * Watches the global layout passes of an activity's content view and tells a listener when the
 * visible window height changes, judging whether the soft keyboard is shown. attach registers the
 * layout listener and also a click listener that hides the keyboard. detach removes only the
 * layout listener. Each pass fires the callback only when the visible height differs from the last
 * one seen.
 */
package prilaren.com.pack.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardWatcher {

    private View contentView;

    private int lastVisibleHeight;

    private KeyboardListener callback;

    private KeyboardWatcher(final Activity activity, KeyboardListener listener) {
        callback = listener;
        // Child 0 of android.R.id.content is used, so the activity must have set its content view
        // before attach.
        ViewGroup contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = contentFrame.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkKeyboardVisibility();
        }
    };

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system UI such as the soft keyboard.
        return r.bottom - r.top;
    }

    private void checkKeyboardVisibility() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout pass reports the current state.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - visibleHeight;
            // The keyboard counts as shown when it hides more than a quarter of the root. For
            // example, root 2000 and visible 1200 give 800 > 500, so the listener gets 1200 and
            // true. When hidden, the listener gets the full root height.
            if (keyboardHeight > rootViewHeight / 4) {
                callback.onKeyboardChanged(rootViewHeight - keyboardHeight, true,contentView);
            } else {
                callback.onKeyboardChanged(rootViewHeight, false,contentView);
            }
            lastVisibleHeight = visibleHeight;
        }
    }

    public static KeyboardWatcher attach(Activity activity, KeyboardListener listener) {
        return new KeyboardWatcher(activity, listener);
    }

    public void detach() {
        if (contentView == null) {
            return;
        }
        // Before API 16 only the deprecated removal method exists.
        if (Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public interface KeyboardListener {
        void onKeyboardChanged(int keyboardHeight, boolean visible, View contentView);
    }
}
