/*
 * Entry screen that decides where the app starts. onCreate stores the incoming "params" extra in a
 * static field. If this activity is not the task root, it instead hands that value to a dialog on
 * an activity lower in the tracked stack and finishes. Otherwise it inflates its layout, and 32 ms
 * later checkAndNavigate picks a route: a toast and finish, a hint text, the guide screen, or
 * enterMain. enterMain is static so the guide screen can reuse it, and it reads the same static
 * launchParams when it builds the MainActivity intent.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cerdillac.phototoom.R;


import java.lang.ref.WeakReference;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.ad.fcm.FirebaseMessageManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.databinding.ActivitySplashBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.helper.AppHelper;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.ThreadUtil;

public class SplashActivity extends Activity {

    ActivitySplashBinding binding;
    /**
     * Static so the static enterMain can forward it. Each onCreate overwrites it, including
     * launches that finish at once without showing this screen.
     */
    private static String launchParams;
    private PermissionHelper permissionHelper;
    List<Bitmap> bitmaps;

    private void checkAndNavigate() {
        // The checks run in order: shader failure, then a missing application context. Each early
        // return leaves this screen up (or finishing after 2000 ms) and never reaches the
        // permission check.
        if (MyApplication.shaderInitFailed) {
            try {
                Toast.makeText(SplashActivity.this, getString(R.string.Not_Supported_Architecture), Toast.LENGTH_SHORT).show();
                // The delay keeps the activity alive long enough for the toast to be seen before
                // it finishes.
                ThreadUtil.executeDelayed(this::finish, 2000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }
        if (MyApplication.appContext == null) { // 因为内存限制而禁用应用
            try {
                TextView tvHint = findViewById(R.id.tvHint);
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText(R.string.MemoryLimited);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        if (permissionHelper == null) {
            // Created with a null callback because this screen only queries permissions and never
            // requests them.
            permissionHelper = new PermissionHelper(this, null);
        }
        boolean hasPermission = permissionHelper.hasPermissions(PermissionHelper.PERMISSIONS, false);

        boolean showGuide;
        // If reading the guide preference throws, the guide counts as already shown, so a user
        // with permissions goes straight to enterMain.
        try {
            showGuide = StatusManager.getInstance().isShowSplashGuidePreference();
        } catch (Exception e) {
            showGuide = false;
            Log.e("SplashActivity", "initMain: ", e);
        }
        // Routing: if permissions are granted and the guide flag is set, open the guide; if
        // granted and the flag is clear, call enterMain; if permissions are missing, open the
        // guide regardless of the flag, since the guide screen is where they get requested.
        if (hasPermission) {
            if (showGuide) {
                startActivity(new Intent(SplashActivity.this, SplashGuideActivity.class));
                finish();
            } else {
                enterMain(SplashActivity.this, false);
            }
        } else {
            startActivity(new Intent(SplashActivity.this, SplashGuideActivity.class));
            finish();
        }
    }

    /**
     * The dialog is always created so the callback can dismiss it, but it is shown only when
     * needLoading is true. MainActivity starts after the toolbox order finishes loading, posted
     * back to the main thread. The calling activity is finished even when starting MainActivity
     * throws.
     */
    public static void enterMain(Activity activity, boolean needLoading) {
        Log.e("SplashActivity", "Splash:initMain");
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        if (needLoading) {
            loadingDialog.show();
        }
        AppHelper.instance.initMode();
        ToolboxReorderHelper.instance.loadAsync(() -> ThreadUtil.postToMain(() -> {
            try {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("params", launchParams);
                activity.startActivity(intent);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e("SplashActivity", "initMain: ", e);
            }
            activity.finish();
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 goes straight to MainActivity without enterMain, so no params extra is
        // passed and initMode does not run.
        if (requestCode == 300) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchParams = getIntent().getStringExtra("params");
        // Outside the task root, this launch only delivers params. It checks the entry just below
        // the newest tracked one. With four tracked entries, index 2 is checked; if it is an
        // EditActivity, edit mode is exited and index 1 gets the dialog. With only two entries, an
        // EditActivity there means no dialog.
        if (!isTaskRoot()) {
            List<WeakReference<Activity>> activities = ActivityTracker.getInstance().getActivities();
            if (activities.size() > 1 && !TextUtils.isEmpty(launchParams)) {
                Activity showActivity = activities.get(activities.size() - 1 - 1).get();
                if (showActivity instanceof EditActivity) {
                    EditActivity editActivity = (EditActivity) showActivity;
                    if (activities.size() > 2) {
                        showActivity = activities.get(activities.size() - 1 - 2).get();
                        editActivity.exitEdit();
                    } else showActivity = null;
                }
                if (showActivity != null && !showActivity.isDestroyed() && !showActivity.isFinishing()) {
                    FirebaseMessageManager.showFeatureMessageDialog(showActivity, launchParams);
                }
            }
            finish();
            return;
        }
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Deferred through the main looper so navigation runs after onCreate has returned and the
        // layout is set, not inside onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(this::checkAndNavigate, 32);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (bitmaps != null) {
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap bitmap = bitmaps.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
