/*
 * Listener for the eraser tutorial's step (1, 3). On completion it logs an event and calls
 * showTabTutorial and onRestoreClick on the activity. It then shows step (1, 4) with touches
 * passed through to mainContainer, and stores EraseTutorialCompleteRunnable as pendingAction.
 */
package prilaren.com.pack.activity;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.interactive.InteractiveDialog;

class RestoreTutorialCallback implements InteractiveDialog.OnStepCompleteListener {
    final TutorialStartRunnable tutorial;

    RestoreTutorialCallback(TutorialStartRunnable tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onStepComplete() {
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_橡皮擦_步骤二_点击恢复");
        tutorial.activity.showTabTutorial(true, true);
        tutorial.activity.onRestoreClick();

        tutorial.dialog.showStep(1, 4, tutorial.activity.useSelfPic);
        tutorial.dialog.setTouchThrough(tutorial.activity.mainContainer, new MainContainerTouchListener(this));
        tutorial.activity.pendingAction = new EraseTutorialCompleteRunnable(this);
    }
}
