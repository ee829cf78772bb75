/*
 * Base activity for GL texture edit screens. onCreate resets shared edit state, then looks up the
 * undo and redo buttons, which start dimmed. Those buttons use their alpha as the enabled flag,
 * and updateButtons sets it from a texture view's history and redo lists. startProcess shows the
 * loading dialog and posts work to the texture view's render thread. There it enables touch and
 * runs process, whose completion hops to the UI thread to dismiss the dialog and call the caller's
 * callback. Subclasses are told of each window focus gain after the first one through
 * onWindowReady.
 */
package com.welnolix.perfectme.activity.gledit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnolix.perfectme.config.EditConfigManager;
import com.welnolix.perfectme.util.EditStateManager;
import com.welnolix.perfectme.util.ThreadManager;

import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.FaceReshapeData;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.dialog.LoadingDialog;

public abstract class GLBaseEditActivity extends Activity {

    @BindView(R.id.edit_view)
    RelativeLayout mRlControl;
    public LoadingDialog loadingDialog;

    private ImageView undoButton;
    private ImageView redoButton;
    private boolean resumed;
    /**
     * Set by the first startProcess call and never cleared in this class, so later calls only show
     * the dialog and post no work.
     */
    private boolean saving;
    private View containerView;
    private View bottomBar;
    private View bottomLayout;

    private int delayToken = 0;

    public abstract void onWindowReady();

    protected abstract void onRedo();

    protected abstract void onUndo();

    public abstract void onCancelEdit();

    public abstract void onSaveFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        // Face tracking is turned on, reshape data is cleared, and the texture view count is
        // zeroed each time such a screen is created.
        EditConfigManager.getInstance().setTrackingEnabled(true);
        FaceReshapeData.getInstance().resetData();
        initViews();
        BaseTextureView.activeCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain is skipped; later ones notify the subclass
        if (!resumed && hasFocus) {
            resumed = true;
            return;
        }

        // Every later focus gain, for example after a dialog closes, calls onWindowReady again.
        if (resumed && hasFocus) {
            onWindowReady();
        }
    }

    private void initViews() {
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this::onUndoClicked);
        }
        if (redoButton != null) {
            redoButton.setOnClickListener(this::onRedoClicked);
        }
        // Nothing to undo or redo yet: both start dimmed until a step enables them.
        setUndoEnabled(false);
        setRedoEnabled(false);

        containerView = findViewById(R.id.container);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomLayout = findViewById(R.id.ll_bottom);
    }

    /**
     * Runs on the UI thread through finishOnUiThread, so the dialog is dismissed before the
     * caller's callback runs.
     */
    private void dismissAndFinish(BaseTextureView.FinishCallback finishCallback) {
        loadingDialog.dismiss();
        finishCallback.onFinish();
    }

    private void finishOnUiThread(BaseTextureView.FinishCallback finishCallback) {
        runOnUiThread(() -> dismissAndFinish(finishCallback));
    }

    private void applyEffect(BaseTextureView textureView, BaseTextureView.FinishCallback finishCallback) {
        // Touch is enabled on the render thread before processing starts.
        textureView.touchEnabled = true;
        textureView.process(() -> finishOnUiThread(finishCallback));
    }

    /**
     * The activity reports RESULT_CANCELED and then closes.
     */
    private void showMemoryError() {
        Toast.makeText(this, R.string.Memory_Insufficient, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onUndoClicked(View view) {
        // The alpha doubles as the enabled flag. setUndoEnabled writes exactly 1f or 0.5f, so this
        // exact compare is reliable.
        if (undoButton.getAlpha() == 1f) {
            onUndo();
        }
    }

    private void onRedoClicked(View view) {
        if (redoButton.getAlpha() == 1f) {
            onRedo();
        }
    }

    private void showEditViewIfCurrent(int token) {
        if (token == delayToken) {
            mRlControl.setVisibility(View.VISIBLE);
        }
    }

    public void showEditViewDelayed() {
        final int token = ++delayToken;
        // Only the latest call shows the view. Two calls within one second take tokens 1 and 2, so
        // the first runnable finds 1 != 2 and skips.
        new Handler().postDelayed(() -> showEditViewIfCurrent(token), 1000);
    }

    /**
     * A non-empty list brightens its button. For example, a history list of size 0 with a redo
     * list of size 2 leaves undo dimmed and redo enabled.
     */
    public void updateButtons(BaseTextureView textureView) {
        setRedoEnabled(textureView.redoList.size() > 0);
        setUndoEnabled(textureView.historyList.size() > 0);
    }

    public void startProcess(BaseTextureView textureView, String title, String message, BaseTextureView.FinishCallback finishCallback) {
        loadingDialog.show();
        if (!saving) {
            saving = true;
            textureView.postToRenderThread(() -> applyEffect(textureView, finishCallback));
        }
    }

    @OnClick(R.id.btn_done)
    public void clickBtnDone() {
        saveEdit();
    }

    @OnClick(R.id.btn_cancel)
    public void clickCancel() {
        onCancelEdit();
        finish();
    }

    public void saveEdit() {
        loadingDialog.show();
        EditStateManager.getInstance().setDirty(false);

        ThreadManager.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // No callback is passed, so nothing is told when the step is pushed.
                EditManager.getInstance().pushStep(null);
            }
        });
        // Called at once on the calling thread, without waiting for the pushed step.
        onSaveFinished();
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoButton == null) {
            return;
        }
        if (enabled) {
            redoButton.setAlpha(1f);
        } else {
            redoButton.setAlpha(0.5f);
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (undoButton == null) {
            return;
        }
        if (enabled) {
            undoButton.setAlpha(1f);
        } else {
            undoButton.setAlpha(0.5f);
        }
    }

    /**
     * A null view is ignored. Otherwise prepare runs on the render thread, not the caller's
     * thread.
     */
    public void releaseLayer(BaseTextureView textureView) {
        if (textureView == null) {
            return;
        }
        textureView.postToRenderThread(() -> textureView.prepare());
    }

    /**
     * Can be called from any thread, because the toast and the finish are posted to the UI thread.
     */
    public void onOutOfMemory() {
        runOnUiThread(this::showMemoryError);
    }
}
