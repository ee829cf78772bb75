/*
 * Continues the cutout tutorial once step (1, 4) completes. With useSelfPic set, the activity's
 * startAutoProcessing takes over. Otherwise auto processing is simulated: a non-cancelable
 * progress dialog is shown, and a bundled mask.png is decoded on a worker thread at the background
 * bitmap's size. After 1.5 s on the main thread the dialog is dismissed, CutoutAnimationRunnable
 * is stored as pendingAction, and the mask is applied.
 */
package prilaren.com.pack.activity;

import android.graphics.Bitmap;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.AutoApplyingDialog;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ThreadUtil;

class AutoCutoutCallback implements InteractiveDialog.OnStepCompleteListener {
    final CutoutTutorialRunnable tutorial;

    AutoCutoutCallback(CutoutTutorialRunnable tutorial) {
        this.tutorial = tutorial;
    }

    private void applyMask(InteractiveDialog dialog, Bitmap maskBitmap) {
        if (tutorial.activity.autoApplyingDialog != null) {
            tutorial.activity.autoApplyingDialog.dismiss();
        }
        // pendingAction is set before applyResultBitmap so the next stage is already in place when
        // the result is applied.
        tutorial.activity.pendingAction = new CutoutAnimationRunnable(this, dialog);
        tutorial.activity.applyResultBitmap(maskBitmap);
    }

    private void prepareMask(Interactive interactive, InteractiveDialog dialog) {
        Bitmap maskBitmap = BitmapUtil.decodeScaled(interactive.getFileAssetsDir() + "mask.png", tutorial.activity.backgroundBitmap.getWidth(), tutorial.activity.backgroundBitmap.getHeight());
        ThreadUtil.postToMainDelayed(() -> applyMask(dialog, maskBitmap), 1500L);
    }

    @Override
    public void onStepComplete() {
        if (tutorial.activity.useSelfPic) {
            tutorial.activity.startAutoProcessing();
        } else {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_剪刀抠图_步骤二_Auto");
            // rand is 0 to 19, so the last argument ranges from 70 to 89; for example,
            // Math.random() = 0.42 gives 8 and then 78.
            int rand = (int) (Math.random() * 20);
            tutorial.activity.autoApplyingDialog = new AutoApplyingDialog(tutorial.activity,
                    tutorial.activity.getString(R.string.Auto_processing),
                    12000L, 70 + rand);
            tutorial.activity.autoApplyingDialog.setCancelable(false);
            tutorial.activity.autoApplyingDialog.show();

            Interactive interactive = tutorial.interactive;
            final InteractiveDialog dialog = tutorial.dialog;
            // Decoding runs off the main thread, and prepareMask posts back to the main thread for
            // the dialog and view work.
            ThreadUtil.execute(() -> prepareMask(interactive, dialog));
        }
    }
}
