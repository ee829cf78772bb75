/*
 * Runs a brush retouch screen built from EditManager's current bitmap. onCreate binds views, then
 * sets up the mesh, touch and origin views and the size seek bar. Undo and redo are handed to the
 * touch view's stroke history. Saving runs in stages: a bitmap check, a non-cancelable dialog, a
 * 600 ms main-thread delay before storing the image, a worker-thread PNG write, and a return to
 * the main thread to dismiss the dialog and set the result. onDestroy releases EditManager's
 * resources.
 */
package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.CleanserTouchView;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.GuideActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.CircleColorView;

/**
 * Brush editor. Strokes go to cleanserTouchView, which is bound to targetMeshView. On save, targetMeshView's bitmap
 * becomes EditManager's current image and is written to a PNG whose path is returned to
 * EditActivity.
 */
public class CleanserActivity extends BaseEditActivity {

    //touch
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    /**
     * Preview circle of the brush size. It is shown only while the seek bar is being dragged.
     */
    @BindView(R.id.radiusView)
    CircleColorView radiusView;
    /**
     * Holds the edited image. Its meshBitmap is what gets saved.
     */
    private TargetMeshView targetMeshView;
    private CleanserTouchView cleanserTouchView;
    // origin
    private TargetMeshView originView;

    /**
     * Call only after cleanserTouchView is assigned, because this wires originView into it; originView
     * starts hidden.
     */
    private void initOriginView() {
        originView = findViewById(R.id.pic_origin);
        originView.setBitmap(EditManager.getInstance().getCurBitmap());
        cleanserTouchView.setOriginTargetMeshView(originView);
        originView.setVisibility(View.INVISIBLE);
    }

    private void initToolViews() {
        targetMeshView = findViewById(R.id.mesh_view);
        targetMeshView.setBitmap(EditManager.getInstance().getCurBitmap());
        cleanserTouchView = findViewById(R.id.touch_view);
        cleanserTouchView.setMeshView(targetMeshView);

        // Must follow the cleanserTouchView assignment above, since initOriginView dereferences it.
        initOriginView();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int thickness, boolean fromUser) {
                // Floors the preview size at 3. For example, progress 1 shows radius 3 and
                // progress 40 shows 40. The brush itself is not changed until the drag ends.
                thickness = (thickness > 3) ? thickness : 3;
                radiusView.setRadius(thickness );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                radiusView.setVisibility(View.VISIBLE);
                EventTracker.logCategoryEvent("编辑页面", "人像_斑点修复_调节大小");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the same floor of 3 as the preview. The touch view gets only this final
                // value, not the intermediate drag values.
                int radius = seekBar.getProgress();
                if (radius <= 3) {
                    radius = 3;
                }
                cleanserTouchView.setRadius(radius);
                radiusView.setVisibility(View.INVISIBLE);
            }
        });

        // Starting brush radius. It holds until the bar is first released, whatever the bar's
        // starting progress is.
        cleanserTouchView.setRadius(30.0F);
        // As an ARGB int, 0xffffff has zero alpha, so the fill is transparent white.
        radiusView.fillColor = 0xffffff;
        radiusView.strokeColor = Color.WHITE;
        radiusView.borderWidth = ScreenUtil.dp2px(2.0F);
        radiusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
    }

    @OnClick(R.id.iv_help)
    public void clickHelp() {
        // Opens the guide with tutorial 10 from ConfigManager, passed as the "tutorial" extra.
        Intent intent = new Intent(CleanserActivity.this, GuideActivity.class);
        intent.putExtra("tutorial",
                ConfigManager.getInstance().getTutorialById(10));
        startActivity(intent);
    }

    @Override
    protected void onSaveDone() {
        Bitmap bitmap = targetMeshView.meshBitmap;
        // Finishing here without setResult returns RESULT_CANCELED to the caller, so no image path
        // is delivered.
        if (bitmap == null || bitmap.isRecycled()) {
            Toast.makeText(this, R.string.Memory_Insufficient, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        EventTracker.logCategoryEvent("编辑页面", "人像_斑点修复_确定");

        // Marks slot 9 of editedFunc as used by this tool. LengthenActivity marks slot 1.
        EditManager.getInstance().editedFunc[9] = 1;
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Stops the back key from dismissing the dialog while the save is in progress.
        loadingDialog.setCancelable(false);
        // The current image is replaced only after this delay, with the dialog already on screen.
        ThreadUtil.postToMainDelayed(() -> applyEdit(loadingDialog), 600L);
    }

    @Override
    protected void onRedo() {
        cleanserTouchView.redoStroke();
    }

    @Override
    protected void onUndo() {
        cleanserTouchView.undoStroke();
    }

    private void applyEdit(LoadingDialog loadingDialog) {
        // 保存
        EditManager.getInstance().setCurBitmap(targetMeshView.meshBitmap);
        ThreadUtil.execute(() -> saveBitmapAndFinish(loadingDialog));
    }

    private void saveBitmapAndFinish(LoadingDialog loadingDialog) {
        // Runs on a worker thread. The file name is the ".temp" cache directory plus a timestamp
        // with a .png suffix.
        Bitmap bitmap = targetMeshView.meshBitmap;
        String outputPath = FileUtils.getCacheDirPath(".temp")
                + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(bitmap, outputPath);

        // Goes back to the main thread to dismiss the dialog and finish the activity.
        ThreadUtil.postToMain(() -> finishWithImage(loadingDialog, outputPath));
    }

    private void finishWithImage(LoadingDialog loadingDialog, String imagePath) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", imagePath);
        // The Intent carries the data back to the caller. Its only payload is the PNG path under
        // "imagePath".
        setResult(RESULT_OK, intent);
        finish();

    }

    //    --------------------------------- act --------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleanser);
        // Binding must come before initToolViews, which uses seekBar and radiusView.
        ButterKnife.bind(this);

        initToolViews();
        initViews();

        EventTracker.logCategoryEvent("编辑页面", "人像_斑点修复_点击");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy on every exit, whether the user saved or cancelled.
        EditManager.getInstance().releaseResource();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
