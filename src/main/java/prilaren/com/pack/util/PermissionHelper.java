/*
 * Checks and requests runtime permissions for an Activity or a Fragment and reports the outcome
 * through one optional callback. PERMISSIONS picks the media permissions on Android 13 and later
 * and the storage pair before that. Below Android 13 each permission is also checked as an app op,
 * and an op set to ignored counts as not granted. A request goes through the fragment if one was
 * given, else the activity. The host must forward its result to onRequestPermissionsResult for the
 * callback to fire.
 */
package prilaren.com.pack.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cerdillac.phototoom.R;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.NoPermissionDialog;

/**
 * 权限申请辅助类
 */
public class PermissionHelper {

    public static final String[] LEGACY_STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Chosen once when the class loads, from the running SDK level.
     */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? MEDIA_PERMISSIONS : LEGACY_STORAGE_PERMISSIONS;

    /**
     * Shared by every instance, so results are matched by this code alone, not by which helper
     * asked.
     */
    private static int requestCode = 10;

    private Activity activity;
    private Fragment fragment;
    private Context context;
    private PermissionCallback callback;

    /**
     * Maps permissions to app-op names for the pre-13 checks; a permission missing from it skips
     * the app-op step. On 13 and later it is filled but not read by these checks, and below
     * Android 6 it stays empty.
     */
    public static final Map<String, String> OP_NAMES = new HashMap<>();
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OP_NAMES.put(Manifest.permission.READ_MEDIA_IMAGES, "android:read_media_images");
            OP_NAMES.put(Manifest.permission.READ_MEDIA_VIDEO, "android:read_media_video");
            OP_NAMES.put(Manifest.permission.CAMERA, AppOpsManager.OPSTR_CAMERA);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            OP_NAMES.put(Manifest.permission.READ_EXTERNAL_STORAGE, AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE);
            OP_NAMES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE);
            OP_NAMES.put(Manifest.permission.CAMERA, AppOpsManager.OPSTR_CAMERA);
        }
    }

    public PermissionHelper(Activity activity) {
        this(activity, null);
    }

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
    }

    public PermissionHelper(Fragment fragment, PermissionCallback callback) {
        this.fragment = fragment;
        // fragment.getContext() is null while the fragment is detached, so build this helper only
        // once it is attached.
        this.context = fragment.getContext();
        this.callback = callback;
    }

    /**
     * Returns true for an empty array. On 13 and later it sums checkSelfPermission results, where
     * granted is 0 and denied is -1, so only a sum of 0 means all granted; two permissions with
     * one denied give -1. Before 13 it stops at the first permission whose app op is ignored or
     * whose runtime check fails.
     */
    public boolean hasPermissions(String[] permissions, boolean notifyCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int sum = 0;
            for (String permission : permissions) {
                sum += ContextCompat.checkSelfPermission(context, permission);
            }

            return sum == 0;
        } else {
            for (String permission : permissions) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String opName = OP_NAMES.get(permission);
                if (appOpsManager != null && opName != null) {
                    if (appOpsManager.checkOp(opName, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {

                        // 提示用户去设置对其进行授权
                        if (callback != null && notifyCallback) {
                            callback.onResult(false);
                        }

                        return false;
                    }
                }

                // A plain runtime denial returns false without calling the callback.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                    return false;
                }
            }

            return true;
        }
    }

    /**
     * If any permission is missing, requests the whole array, including those already granted. If
     * all are granted, the callback gets true at once and no system request is made.
     */
    public void requestPermissions(String[] permissions) {
        boolean hasPermissions = true;
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String opName = OP_NAMES.get(permission);
                if (appOpsManager != null && opName != null) {
                    if (appOpsManager.checkOp(opName, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_IGNORED) {

                        hasPermissions = false;
                        break;
                    }
                }
            }

            // &= folds each runtime check into the running result, and the break stops at the
            // first missing permission.
            if (!(hasPermissions &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                break;
            }
        }

        if (!hasPermissions) {
            // Fragment first, so the result reaches that fragment's onRequestPermissionsResult
            // rather than the activity's.
            if (fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else {
            if (callback != null)
                callback.onResult(true);
        }
    }

    public void showMessageResource(@StringRes int resId) {
        showMessage(context.getString(resId));
    }

    public void showMessage(String message) {
        showSettingsDialog(message, null);
    }

    /**
     * The positive button opens this app's page in system settings. The dismiss listener is
     * attached after show, and only when one is given.
     */
    public void showSettingsDialog(String message, DialogInterface.OnDismissListener dismissListener) {
        ErrorTipsDialog dialog = new ErrorTipsDialog(context, message, context.getString(R.string.Settings), new ErrorTipsDialog.ErrorTipsListener() {
            @Override
            public void onOk() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }

            @Override
            public void onClose(ErrorTipsDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    /**
     * Same settings route as showSettingsDialog, using NoPermissionDialog, with its close button
     * made visible after showing.
     */
    public void showSettingsSheet(DialogInterface.OnDismissListener dismissListener) {
        NoPermissionDialog dialog = new NoPermissionDialog(context, context.getString(R.string.Settings), new NoPermissionDialog.NoPermissionListener() {
            @Override
            public void onSettings() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }

            @Override
            public void onClose(NoPermissionDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCloseButtonVisibility(View.VISIBLE);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    /**
     * Results with a different request code are ignored. An empty grantResults means the request
     * was interrupted, so it is reported as false.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PermissionHelper.requestCode)
            return;

        boolean granted = grantResults.length > 0;
        // Every entry must be granted, so {0, -1} gives false.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }

        if (granted) {
            if (callback != null)
                callback.onResult(true);
        } else {
            if (callback != null)
                callback.onResult(false);
        }
    }

    /**
     * Receives true when everything asked for is granted and false otherwise, including from
     * hasPermissions when an app op is ignored.
     */
    public interface PermissionCallback {
        void onResult(boolean result);
    }

}
