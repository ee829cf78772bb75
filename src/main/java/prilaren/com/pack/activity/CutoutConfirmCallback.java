/*
 * Last listener of the cutout tutorial chain: when step (1, 5) completes, it starts the activity's
 * save and then logs an analytics event.
 */
package prilaren.com.pack.activity;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.interactive.InteractiveDialog;

class CutoutConfirmCallback implements InteractiveDialog.OnStepCompleteListener {
    final CutoutAnimationRunnable animation;

    CutoutConfirmCallback(CutoutAnimationRunnable animation) {
        this.animation = animation;
    }

    @Override
    public void onStepComplete() {
        animation.callback.tutorial.activity.startSave();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_剪刀抠图_步骤二_确定抠图");
    }
}
