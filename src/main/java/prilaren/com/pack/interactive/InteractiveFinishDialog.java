/*
 * Non-cancelable dialog shown at the end of a tutorial, offering back-home, next tutorial, restart
 * or use-own-picture, and close. Each button runs the Action passed to the constructor for it, or
 * just dismisses the dialog when that Action is null, then logs an analytics event that includes
 * the tutorial's Chinese-localized name. When an Action is given, the dialog does not dismiss
 * itself, so the caller owns closing it. onCreate sets the layout, binds views and then sets which
 * buttons are visible.
 */
package prilaren.com.pack.interactive;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.analytics.EventTracker;

public class InteractiveFinishDialog extends BaseDialog {

    @BindView(R.id.btnBackHome)
    TextView btnBackHome;
    @BindView(R.id.btnNextTutorial)
    TextView btnNextTutorial;
    @BindView(R.id.btnRestart)
    TextView btnRestart;
    @BindView(R.id.btnUseSelfPic)
    TextView btnUseSelfPic;

    private Context context;
    private Interactive tutorial;
    private Interactive nextTutorial;
    /**
     * Changes the meaning of btnRestart from restarting to using the user's own picture.
     */
    private boolean selfPicMode;

    private Action backHomeAction;
    private Action nextTutorialAction;
    private Action useSelfPicAction;
    private Action restartAction;
    private Action closeAction;

    public InteractiveFinishDialog(Context context,
                                   Interactive interactive,
                                   Interactive nextTutorial,
                                   boolean selfPicMode,
                                   Action backHomeAction,
                                   Action nextTutorialAction,
                                   Action useSelfPicAction,
                                   Action restartAction,
                                   Action closeAction) {
        super(context, R.style.Dialog);
        this.context = context;
        // Back presses and outside taps do nothing, so the buttons are the only way to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.tutorial = interactive;
        this.nextTutorial = nextTutorial;
        this.selfPicMode = selfPicMode;
        this.backHomeAction = backHomeAction;
        this.nextTutorialAction = nextTutorialAction;
        this.useSelfPicAction = useSelfPicAction;
        this.restartAction = restartAction;
        this.closeAction = closeAction;
    }

    private void updateButtons() {
        // With no next tutorial, the back-home button shows; otherwise the next-tutorial button
        // shows with that tutorial's localized name in its label.
        if (nextTutorial == null) {
            btnBackHome.setVisibility(View.VISIBLE);
            btnNextTutorial.setVisibility(View.GONE);
        } else {
            btnBackHome.setVisibility(View.GONE);
            btnNextTutorial.setVisibility(View.VISIBLE);
            btnNextTutorial.setText(context.getString(R.string.next_tutorial_name, nextTutorial.getLcName()));
        }
        // Both branches hide btnUseSelfPic, so the own-picture choice is reached only through
        // btnRestart when selfPicMode is true.
        if (selfPicMode) {
            btnUseSelfPic.setVisibility(View.GONE);
        } else {
            btnUseSelfPic.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to two ids, so both buttons lead to the same action and the same event.
     */
    @OnClick({R.id.btnBackHome, R.id.btnExitHome})
    void clickBackHome() {
        if (backHomeAction != null) {
            backHomeAction.run();
        } else {
            dismiss();
        }
        // Requires a non-null tutorial, since its name is read after the action has run.
        EventTracker.logCategoryEvent("编辑页面",
                "交互式教程_" + tutorial.getLcZhName() + "完成教程_回到首页");
    }

    @OnClick(R.id.btnCancel)
    void clickCancel() {
        if (closeAction != null) {
            closeAction.run();
        } else {
            dismiss();
        }
        EventTracker.logCategoryEvent("编辑页面",
                "交互式教程_" + tutorial.getLcZhName() + "完成教程_关闭");
    }

    @OnClick(R.id.btnNextTutorial)
    void clickNextTutorial() {
        if (nextTutorialAction != null) {
            nextTutorialAction.run();
        } else {
            dismiss();
        }
        EventTracker.logCategoryEvent("编辑页面",
                "交互式教程_" + tutorial.getLcZhName() + "完成教程_下一个教程");
    }

    @OnClick(R.id.btnRestart)
    void clickRestart() {
        // selfPicMode sends this button to useSelfPicAction and logs the same event as
        // clickUseSelfPic; otherwise it restarts.
        if (selfPicMode) {
            if (useSelfPicAction != null) {
                useSelfPicAction.run();
            } else {
                dismiss();
            }
            EventTracker.logCategoryEvent("编辑页面",
                    "交互式教程_" + tutorial.getLcZhName() + "完成教程_使用自己的图片");
        } else {
            if (restartAction != null) {
                restartAction.run();
            } else {
                dismiss();
            }
            EventTracker.logCategoryEvent("编辑页面",
                    "交互式教程_" + tutorial.getLcZhName() + "完成教程_重新开始");
        }
    }

    @OnClick(R.id.btnUseSelfPic)
    void clickUseSelfPic() {
        if (useSelfPicAction != null) {
            useSelfPicAction.run();
        } else {
            dismiss();
        }
        EventTracker.logCategoryEvent("编辑页面",
                "交互式教程_" + tutorial.getLcZhName() + "完成教程_使用自己的图片");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_interactive_finish);
        // Binding must come before updateButtons, which reads the button fields it fills.
        ButterKnife.bind(this);
        updateButtons();
    }

    /**
     * Callback for one button, run on the click in place of the default dismiss.
     */
    public interface Action {
        void run();
    }
}
