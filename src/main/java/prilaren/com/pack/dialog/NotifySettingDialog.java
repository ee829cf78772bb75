/*
 * Asks the user to turn notifications on; the settings button dismisses the dialog and opens the
 * system settings for this app, while the close icon only dismisses. On Android 8.0 and later that
 * is the app's own notification page, chosen by package name; earlier versions have no such page,
 * so the app details screen opens instead, addressed by a package: URI.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.cerdillac.phototoom.R;

/**
 * Asks the user to turn notifications on; the button opens the app's notification settings.
 */
public class NotifySettingDialog extends BaseDialog {

    private final Activity activity;

    public NotifySettingDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notify_setting);
        findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        findViewById(R.id.btnSettings).setOnClickListener(v -> {
            dismiss();
            openNotificationSettings();
        });
    }

    private void openNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // EXTRA_APP_PACKAGE tells the settings screen which app's notification page to show.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Started from the activity rather than the dialog's context, so no new-task flag is
        // needed.
        activity.startActivity(intent);
    }
}
