/*
 * Base activity for mesh-based edit screens. It wires the shared cancel, done, undo, redo and
 * hold-to-compare controls, and it fits the working bitmaps in the shared EditManager to the touch
 * view once the window has focus and the view has a size. It also runs the save flow. initViews is
 * not called here, so a subclass calls it after its layout is set, because every view is looked up
 * by id. A save runs in this order: saveEdit shows the dialog, clears the dirty flag, and pushes a
 * step on the executor. The step's callback then goes through notifySaveDone, which runs the
 * subclass's onSaveDone on the UI thread.
 */
package com.welnolix.perfectme.activity.edit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welnolix.perfectme.config.EditConfigManager;
import prilaren.com.pack.util.BitmapUtil;
import com.welnolix.perfectme.util.EditStateManager;
import com.welnolix.perfectme.util.ThreadManager;

import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.BaseMeshTouchView;
import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import prilaren.com.pack.dialog.LoadingDialog;

public abstract class BaseEditActivity extends Activity {
    protected ImageView originImage;
    protected View editView;
    public BaseMeshTouchView touchView;
    public TargetMeshView meshView;
    public TargetMeshView originMeshView;
    LoadingDialog loadingDialog;
    private View containerView;
    private View bottomBar;
    // Incremented on each delayed show request; only the latest request takes effect
    public int delayToken = 0;
    private View bottomLayout;
    public ImageView redoButton;
    public ImageView undoButton;

    private ImageView previewView;
    private ImageView cancelButton;
    private ImageView doneButton;

    private View originButton;
    private StickerMeshView stickerMeshView;
    /**
     * Set once the bitmaps have been fitted, so that later focus gains do not scale them again.
     * onCreate resets it for each new instance.
     */
    public boolean scaled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Detection is switched off every time one of these screens is created.
        EditConfigManager.getInstance().setDetectEnabled(false);
        loadingDialog = new LoadingDialog(this);
        scaled = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is only a hint to the VM to collect garbage after the screen is torn down, and
        // nothing here depends on when or whether it runs.
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through cancelEdit, so a subclass that overrides cancelEdit also controls the
        // back key. Returning true consumes the key, so the default finish does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so the status bar is hidden again when the user returns to the
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e("BaseEditActivity", "onWindowFocusChanged: 载入了");
        if (hasFocus && !scaled) {
            // The touch view reports zero width or height until it is laid out. In that case
            // scaled stays false, and a later focus gain tries again.
            if (touchView != null && touchView.getHeight() > 0 && touchView.getWidth() > 0) {
                scaled = true;
                try {
                    // Fit the working bitmaps to the touch view once its size is known
                    EditManager.getInstance().setOrigBitmap(
                            BitmapUtil.scaleToFit(EditManager.getInstance().getOrigBitmap(), touchView.getWidth(), touchView.getHeight())
                    );
                    // The detect bitmap is fitted to the same touch-view bounds as the original
                    // bitmap.
                    EditManager.getInstance().setDetectBitmap(
                            BitmapUtil.scaleToFit(EditManager.getInstance().getDetectBitmap(), touchView.getWidth(), touchView.getHeight())
                    );
                } catch (OutOfMemoryError e) {
                    // scaled is already true at this point, so an out-of-memory failure is not
                    // retried. If only the second call fails, the original bitmap is fitted and
                    // the detect bitmap is left at its old size.
                    LogUtil.e("BaseEditActivity", "onWindowFocusChanged: " + e);
                }
            }
        }
        // The preview image and the loading dialog are both cleared on any focus gain, not just
        // the first one.
        if (hasFocus && previewView != null) {
            previewView.setVisibility(View.GONE);
        }
        if (hasFocus && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected abstract void onUndo();

    protected abstract void onRedo();

    protected abstract void onSaveDone();

    /**
     * The default cancel just finishes. The back key and the cancel button both land here.
     */
    protected void cancelEdit() {
        finish();
    }

    public void saveEdit() {
        loadingDialog.show();
        EditStateManager.getInstance().setDirty(false);
        // The step is pushed off the UI thread. Only its completion callback leads back to the UI,
        // through notifySaveDone.
        ThreadManager.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                EditManager.getInstance().pushStep(() -> {
                    notifySaveDone();
                });
            }
        });
    }

    /**
     * Posting through runOnUiThread means onSaveDone always runs on the UI thread, whichever
     * thread pushStep calls back on.
     */
    private void notifySaveDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSaveDone();
            }
        });
    }

    /**
     * Every lookup is null-checked, so a subclass layout may leave out any of these controls.
     */
    protected void initViews() {
        previewView = findViewById(R.id.iv_preview);
        if (previewView != null) {
            if (EditManager.getInstance().getCurBitmap() != null) {
                previewView.setImageBitmap(EditManager.getInstance().getCurBitmap());
            }
        }
        cancelButton = findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelEdit();
                }
            });
        }

        doneButton = findViewById(R.id.btn_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled before saving so a second tap cannot start another
                    // save. Nothing in this class enables it again.
                    doneButton.setEnabled(false);
                    saveEdit();
                }
            });
        }

        undoButton = findViewById(R.id.btn_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUndo();
                }
            });
        }

        redoButton = findViewById(R.id.btn_redo);
        if (redoButton != null) {
            redoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRedo();
                }
            });
        }

        originImage = findViewById(R.id.picture_origin);
        if (originImage != null) {
            // The current bitmap is loaded here but kept hidden.
            originImage.setImageBitmap(EditManager.getInstance().getCurBitmap());
            originImage.setVisibility(View.GONE);
        }
        editView = findViewById(R.id.edit_view);
        touchView = findViewById(R.id.touch_view);
        meshView = findViewById(R.id.mesh_view);
        originMeshView = findViewById(R.id.pic_origin);
        // The comparison view holds the current bitmap at creation time. It is INVISIBLE rather
        // than GONE, so it keeps its place in the layout.
        if (originMeshView != null && touchView != null) {
            originMeshView.setBitmap(EditManager.getInstance().getCurBitmap());
            touchView.setOriginTargetMeshView(originMeshView);
            originMeshView.setVisibility(View.INVISIBLE);
        }
        originButton = findViewById(R.id.btn_origin);
        if (originButton != null && meshView != null && touchView != null) {
            // Hold-to-compare: pressing hides the touch and mesh layers and shows the comparison
            // view, and releasing or cancelling restores them. Returning true keeps this view
            // receiving the rest of the gesture, including the up event.
            originButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (originMeshView != null && meshView != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchView.setVisibility(View.INVISIBLE);
                            meshView.setVisibility(View.GONE);
                            originMeshView.setVisibility(View.VISIBLE);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            touchView.setVisibility(View.VISIBLE);
                            meshView.setVisibility(View.VISIBLE);
                            originMeshView.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                }
            });
        }

        // This listener is set after the mesh listener. When stickerMeshView is present it
        // replaces that listener, and it restores the views on ACTION_UP only.
        if (originButton != null && stickerMeshView != null) {
            originButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (originMeshView != null && stickerMeshView != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            stickerMeshView.setVisibility(View.GONE);
                            originMeshView.setVisibility(View.VISIBLE);
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            stickerMeshView.setVisibility(View.VISIBLE);
                            originMeshView.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                }
            });
        }
        containerView = findViewById(R.id.container);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomLayout = findViewById(R.id.ll_bottom);
    }

    /**
     * Only the alpha changes; the click listener still fires. Alpha is exactly 1 when enabled and
     * 0.5 when dimmed.
     */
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
     * new Handler() binds to the calling thread's looper, so this runs on the UI thread. Example:
     * two calls within one second take tokens 1 and 2. The first runnable sees 1 != 2 and does
     * nothing, so only the last request shows the view.
     */
    public void showEditViewDelayed() {
        final int token = ++delayToken;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (token == delayToken) {
                    editView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

}
