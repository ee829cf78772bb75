/*
 * Runs a two-slider body reshaping screen on EditManager's current bitmap. weightBar and slimBar
 * feed the touch view's strength, with a boolean that picks which effect is applied. Only one
 * slider's adjustment is kept: starting a drag on one bar resets the mesh and zeroes the other bar
 * if it was adjusted or if move mode is on. Undo and redo step through the mesh history, sync
 * originView, zero both bars and turn move mode back on. Saving resets pan and zoom, makes the
 * result the current and detect bitmap, clears the stored faces, writes a PNG on a worker thread
 * and returns its path and aspect ratio.
 */
package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.detect.FaceDetectManager;

import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.LengthenTouchView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.GuideActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;

public class LengthenActivity extends BaseEditActivity {
    /**
     * weightBar drives setStrength with true, and slimBar drives it with false.
     */
    private SeekBar weightBar, slimBar;

    /**
     * originView gets no bitmap here. Only its pan and zoom are synced after undo and redo.
     */
    private TargetMeshView targetMeshView, originView;
    private LengthenTouchView lengthenTouchView;

    /**
     * Each flag becomes true when a drag on its bar ends. It is cleared when a drag starts on the
     * other bar, which also discards that bar's effect.
     */
    private boolean weightAdjusted, slimAdjusted;

    private void initToolViews() {
        weightBar = findViewById(R.id.weight_bar);
        slimBar = findViewById(R.id.weight_bar_slim);

        originView = findViewById(R.id.pic_origin);
        targetMeshView = findViewById(R.id.mesh_view);
        targetMeshView.setBitmap(EditManager.getInstance().getCurBitmap());
        lengthenTouchView = findViewById(R.id.touch_view);
        lengthenTouchView.bindViews(targetMeshView, weightBar, slimBar);

        weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change strength, so the setProgress(0) calls elsewhere don't
                // apply an effect. For example, progress 45 becomes strength 0.45.
                if (fromUser) {
                    lengthenTouchView.setStrength(progress / 100.f, true);
                    lengthenTouchView.setStrength(progress / 100.f, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Example: drag slimBar to 30 and release, which sets slimAdjusted. Touching
                // weightBar then zeroes slimBar, resets the mesh and starts from the unreshaped
                // image.
                if (targetMeshView != null && (lengthenTouchView.moveEnabled || slimAdjusted)) {
                    if (slimAdjusted) {
                        slimBar.setProgress(0);
                    }
                    lengthenTouchView.moveEnabled = false;
                    slimAdjusted = false;
                    targetMeshView.reset();
                }

                EventTracker.logCategoryEvent("编辑页面", "人像_长腿_高度");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sets the flag that makes a later slimBar drag discard this adjustment.
                weightAdjusted = true;
            }
        });

        slimBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    lengthenTouchView.setStrength(progress / 100.f, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Mirrors the weightBar check: a pending weight change or move mode is discarded
                // before slimming starts.
                if (targetMeshView != null && (lengthenTouchView.moveEnabled || weightAdjusted)) {
                    if (weightAdjusted) {
                        weightBar.setProgress(0);
                    }
                    weightAdjusted = false;
                    lengthenTouchView.moveEnabled = false;
                    targetMeshView.reset();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sets the flag that makes a later weightBar drag discard this adjustment.
                slimAdjusted = true;
                EventTracker.logCategoryEvent("编辑页面", "人像_长腿_宽度");
            }
        });
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
    }

    @OnClick(R.id.iv_help)
    public void clickHelp(View v) {
        Log.e("LengthenActivity", "clickHelp: 教程!");
        Intent intent = new Intent(LengthenActivity.this, GuideActivity.class);
        // Tutorial 11 is this tool's guide entry in ConfigManager.
        int identifier = 11;
        intent.putExtra("tutorial",
                ConfigManager.getInstance().getTutorialById(identifier));
        startActivity(intent);
    }

    @Override
    protected void onSaveDone() {
        EventTracker.logCategoryEvent("编辑页面", "人像_长腿_确定");

        targetMeshView.translate(0.0F, 0.0F);
        targetMeshView.scaleTo(1.0F);

        // Slot 1 is set before the bitmap check, so it stays set even when the save ends early.
        EditManager.getInstance().editedFunc[1] = 1;
        Bitmap bitmap = targetMeshView.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            Toast.makeText(this, R.string.Memory_Insufficient, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        EditManager.getInstance().setCurBitmap(bitmap);
        // The same bitmap becomes both the current and the detect image. The stored faces are
        // cleared because they were found on the image before this edit.
        EditManager.getInstance().setDetectBitmap(bitmap);
        FaceDetectManager.getInstance().setFaces(null);

        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        // The bitmap is captured on the main thread and written on a worker, with no delay before
        // the work starts.
        ThreadUtil.execute(() -> saveBitmapAndFinish(bitmap, loadingDialog));
    }

    @Override
    protected void onRedo() {
        if (targetMeshView.canRedo()) {
            targetMeshView.redo();
            // Keeps originView's pan and zoom matched to the mesh after stepping through history.
            originView.syncState(targetMeshView.meshTranslateX, targetMeshView.meshTranslateY, targetMeshView.meshScale);
            // Zeroing both bars and enabling move mode makes the next drag on either bar reset the
            // mesh first, through the onStartTrackingTouch checks.
            weightBar.setProgress(0);
            slimBar.setProgress(0);
            lengthenTouchView.moveEnabled = true;
            lengthenTouchView.applyRanges();
        }
    }

    @Override
    protected void onUndo() {
        if (targetMeshView.canUndo()) {
            targetMeshView.undo();
            originView.syncState(targetMeshView.meshTranslateX, targetMeshView.meshTranslateY, targetMeshView.meshScale);
            weightBar.setProgress(0);
            slimBar.setProgress(0);
            lengthenTouchView.moveEnabled = true;
            lengthenTouchView.applyRanges();
        }
    }

    private void saveBitmapAndFinish(Bitmap bitmap, LoadingDialog loadingDialog) {
        // For example, 1080x1920 gives 0.5625.
        float aspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        String outputPath = FileUtils.getCacheDirPath(".temp")
                + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(bitmap, outputPath);

        ThreadUtil.postToMain(() -> finishWithImage(loadingDialog, outputPath, aspect));
    }

    private void finishWithImage(LoadingDialog loadingDialog, String imagePath, float aspect) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", imagePath);
        // The width-to-height ratio goes back as a float alongside the PNG path.
        intent.putExtra("aspect", aspect);
        setResult(RESULT_OK, intent);
        finish();
    }

    //    --------------------------------- act --------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lengthen);
        ButterKnife.bind(this);

        initToolViews();
        initViews();

        // The touch view is marked ready only after both setup steps have run.
        lengthenTouchView.ready = true;

        EventTracker.logCategoryEvent("编辑页面", "人像_长腿_点击");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, whether or not the edit was saved.
        EditManager.getInstance().releaseResource();
    }
}
