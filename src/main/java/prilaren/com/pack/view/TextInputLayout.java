/*
 * Full-screen text entry panel with an EditText and left/center/right alignment buttons. create
 * inflates the layout, binds the views and wires the listeners. showFullScreen then places the
 * panel in a non-cancelable dialog and brings up the keyboard, and close detaches the keyboard
 * watcher, hides the keyboard and dismisses that dialog. Calls must follow that order, because
 * close uses the dialog that only showFullScreen sets. While the panel is attached, a keyboard
 * listener moves the bottom bar by changing its bottom margin.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.util.KeyboardUtils;
import prilaren.com.pack.util.KeyboardWatcher;
import prilaren.com.pack.util.ScreenUtil;

public class TextInputLayout extends RelativeLayout {
    /**
     * Last alignment chosen: always Gravity.LEFT, Gravity.RIGHT or Gravity.CENTER.
     */
    public int gravity = Gravity.CENTER;
    @BindView(R.id.ivBack)
    public ImageView ivBack;
    @BindView(R.id.ivDone)
    public TextView ivDone;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.ivCenter)
    ImageView ivCenter;
    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.bottomBar)
    RelativeLayout bottomBar;
    @BindView(R.id.textView)
    public EditText textView;
    /**
     * Assigned only by showFullScreen.
     */
    public Dialog dialog;
    private KeyboardWatcher keyboardHelper;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static TextInputLayout create(Context context) {
        // The layout's root must be a TextInputLayout for this cast to work. It is inflated with
        // no parent, and binding has to happen before initListeners, which uses the bound views.
        TextInputLayout view = (TextInputLayout) LayoutInflater.from(context).inflate(R.layout.layout_text_input, null);
        ButterKnife.bind(view);
        view.initListeners();
        return view;
    }

    /**
     * Wired to ivBack: focus is cleared before the panel closes.
     */
    private void onDoneClick(View view) {
        textView.clearFocus();
        close();
    }

    private void onLeftClick(View view) {
        textView.setGravity(Gravity.LEFT);
        setCurrentGravity(Gravity.LEFT);
    }

    private void onCenterClick(View view) {
        // The EditText is centered horizontally only, while the stored gravity records CENTER.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        setCurrentGravity(Gravity.CENTER);
    }

    private void onRightClick(View view) {
        textView.setGravity(Gravity.RIGHT);
        setCurrentGravity(Gravity.RIGHT);
    }

    public void close() {
        if (keyboardHelper != null)
            keyboardHelper.detach();
        KeyboardUtils.hideKeyboard(textView);
        dialog.dismiss();
    }

    void initListeners() {
        ivBack.setOnClickListener(this::onDoneClick);
        ivLeft.setOnClickListener(this::onLeftClick);
        ivCenter.setOnClickListener(this::onCenterClick);
        ivRight.setOnClickListener(this::onRightClick);
        // Simulates a tap on the center button so the panel starts center-aligned with that icon
        // selected.
        ivCenter.callOnClick();
        // The context is cast to Activity, so create must be given an Activity context or this
        // throws ClassCastException.
        keyboardHelper = KeyboardWatcher.attach(((Activity) getContext()), new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardChanged(int keyBoardHeight, boolean isShow, View keyboardNeighbor) {
                // Margin = totalHeight − keyboard height + 44dp; any negative result is replaced
                // by a flat 44dp.
                int bottomMargin = MyApplication.totalHeight - keyBoardHeight + ScreenUtil.dp2px(44);
                Log.e("文字", "keyBoardHeightListener: " + bottomMargin);
                if (bottomMargin < 0)
                    bottomMargin = ScreenUtil.dp2px(44);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                lp.bottomMargin = bottomMargin;
                bottomBar.setLayoutParams(lp);
            }
        });
    }

    public void showFullScreen() {
        // The non-cancelable dialog can be closed only through close, for example from the back
        // icon.
        Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(this, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        dialog.show();
        this.dialog = dialog;
        KeyboardUtils.showKeyboard(textView);
        KeyboardUtils.focusAndShowKeyboard(textView);
        EventTracker.logTaggedEvent("编辑页面", "文字","全屏输入");
    }

    public void setCurrentGravity(int gravity) {
        ivLeft.setSelected(false);
        ivRight.setSelected(false);
        ivCenter.setSelected(false);
        // 3 and 5 are the values of Gravity.LEFT and Gravity.RIGHT. Any other value, including
        // Gravity.CENTER, falls through to center alignment.
        if (gravity == 3) {
            this.gravity = Gravity.LEFT;
            textView.setGravity(Gravity.LEFT);
            ivLeft.setSelected(true);
        } else if (gravity == 5) {
            this.gravity = Gravity.RIGHT;
            textView.setGravity(Gravity.RIGHT);
            ivRight.setSelected(true);
        } else {
            this.gravity = Gravity.CENTER;
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            ivCenter.setSelected(true);
        }
    }
}
