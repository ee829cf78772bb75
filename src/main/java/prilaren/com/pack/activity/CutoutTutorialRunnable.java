/*
 * Entry point of the cutout tutorial. It holds the activity, dialog and interactive that the later
 * callbacks reach through it, shows step (1, 4), and registers AutoCutoutCallback for that step's
 * completion.
 */
package prilaren.com.pack.activity;

import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;

class CutoutTutorialRunnable implements Runnable {
    final EraserActivity activity;
    final InteractiveDialog dialog;
    final Interactive interactive;

    CutoutTutorialRunnable(EraserActivity activity, InteractiveDialog dialog, Interactive interactive) {
        this.activity = activity;
        this.dialog = dialog;
        this.interactive = interactive;
    }

    @Override
    public void run() {
        dialog.showStep(1, 4, activity.useSelfPic);
        dialog.setOnStepCompleteListener(new AutoCutoutCallback(this));
    }
}
