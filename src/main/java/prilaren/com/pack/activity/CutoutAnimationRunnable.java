/*
 * Runs as the activity's pending action after the mask is applied. It overlays a frame animation
 * on tabContent and clears pendingAction. It then moves the tutorial dialog to step (1, 5), with
 * CutoutConfirmCallback waiting on that step.
 */
package prilaren.com.pack.activity;

import android.view.ViewGroup;

import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.view.anim.AnimationOverlayView;

class CutoutAnimationRunnable implements Runnable {
    final AutoCutoutCallback callback;
    final InteractiveDialog dialog;

    CutoutAnimationRunnable(AutoCutoutCallback callback, InteractiveDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        AnimationOverlayView view = new AnimationOverlayView(callback.tutorial.activity);
        view.setFrames("interactive/perfectme_save", 42, true);
        ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The MATCH_PARENT placeholders are replaced with tabContent's current measured size, so
        // the overlay matches the laid-out area exactly.
        clp.width = callback.tutorial.activity.tabContent.getWidth();
        clp.height = callback.tutorial.activity.tabContent.getHeight();
        callback.tutorial.activity.tabContent.addView(view, clp);
        view.play();

        callback.tutorial.activity.pendingAction = null;
        dialog.showStep(1, 5, callback.tutorial.activity.useSelfPic);
        dialog.setOnStepCompleteListener(new CutoutConfirmCallback(this));
    }
}
