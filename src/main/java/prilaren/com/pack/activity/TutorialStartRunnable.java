package prilaren.com.pack.activity;

import prilaren.com.pack.interactive.InteractiveDialog;

/**
 * First eraser tutorial stage. It shows step (1, 3), passes unconsumed touches through to
 * container, and continues in RestoreTutorialCallback.
 */
class TutorialStartRunnable implements Runnable {
    final EraserActivity activity;
    final InteractiveDialog dialog;

    TutorialStartRunnable(EraserActivity activity, InteractiveDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.showStep(1, 3, activity.useSelfPic);
        // Clears any pending action left from an earlier stage.
        activity.pendingAction = null;
        dialog.setTouchThrough(activity.container, new ContainerTouchListener(this));
        dialog.setOnStepCompleteListener(new RestoreTutorialCallback(this));
    }
}
