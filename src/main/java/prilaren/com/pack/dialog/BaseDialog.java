package prilaren.com.pack.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import androidx.annotation.StyleRes;

public class BaseDialog extends Dialog {

    private Context hostContext;

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.hostContext = context;
    }

    public Context getHostContext() {
        return hostContext;
    }

    /**
     * Ignored when already showing or when the host Activity is finishing or destroyed, because a
     * dead window token makes show throw; errors are logged, never rethrown.
     */
    @Override
    public void show() {
        try {
            if (this.isShowing()) return;

            if (hostContext instanceof Activity) {
                // 如果Activity已销毁或正在关闭，则不显示
                if (((Activity) hostContext).isDestroyed() || ((Activity) hostContext).isFinishing()) return;
            }

            super.show();
        } catch (Throwable e) {
            // 捕获所有异常
            Log.e("出错了", "show: " + e);
        }
    }

    /**
     * Skipped when already hidden; still runs while the host Activity is finishing or destroyed so
     * the window is released; errors are logged instead of thrown.
     */
    @Override
    public void dismiss() {
        try {
            if (!this.isShowing()) return;

            super.dismiss();
        } catch (Throwable e) {
            // 捕获所有异常
            Log.e("出错了", "show: " + e);
        }
    }
}
