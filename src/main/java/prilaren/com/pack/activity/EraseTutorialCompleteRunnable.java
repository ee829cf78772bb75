package prilaren.com.pack.activity;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.interactive.InteractiveDialog;

/**
 * Final eraser tutorial stage. It shows step (1, 5) once; when that step completes, it dismisses
 * the dialog and starts saving.
 */
class EraseTutorialCompleteRunnable implements Runnable {
    final RestoreTutorialCallback callback;

    EraseTutorialCompleteRunnable(RestoreTutorialCallback callback) {
        this.callback = callback;
    }

    private void onEraseTutorialDone(InteractiveDialog dialog) {
        dialog.dismiss();
        callback.tutorial.activity.startSave();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_橡皮擦_步骤二_完成教程擦除");
    }

    @Override
    public void run() {
        // Step five is already showing
        if (callback.tutorial.activity.shownStep == 5) {
            return;
        }
        callback.tutorial.dialog.showStep(1, 5, callback.tutorial.activity.useSelfPic);
        // With shownStep at 5, later runs return early, so the step is not re-shown and its
        // listeners are not replaced.
        callback.tutorial.activity.shownStep = 5;

        callback.tutorial.dialog.setTouchThrough(callback.tutorial.activity.mainContainer, new ReplayMainTouchListener(this));
        InteractiveDialog dialog = callback.tutorial.dialog;
        callback.tutorial.dialog.setOnStepCompleteListener(() -> onEraseTutorialDone(dialog));
    }
}
