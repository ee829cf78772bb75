/*
 * Runs a brush skin-smoothing screen: the touch view records strokes onto the texture view, and
 * the bar sets the smoothing strength. Undo and redo go to the touch view, then the buttons are
 * refreshed from its two path lists. Save processes the texture, sets the smoothing edit flag and
 * finishes with RESULT_OK.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.SeekBar;

import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.welnolix.perfectme.util.EditFlagManager;
import com.welnolix.perfectme.view.gltouch.GLManualSmoothTouchView;
import com.welnolix.perfectme.view.texture.ManualSmoothTextureView;

/**
 * Skin smoothing by brush: the painted areas are smoothed at the strength of the bar.
 */
public class GLManualSmoothActivity extends GLBaseEditActivity {
    /**
     * Set by the binding during ButterKnife.bind, before the base onCreate runs.
     */
    ManualSmoothTextureView textureView;
    GLManualSmoothTouchView touchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_glmanual_smooth);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // The touch view is not part of the binding, so it is looked up here after the content
        // view is set.
        touchView = findViewById(R.id.touch_view);
        touchView.setBaseSurface(textureView);
        touchView.setActivity(this);
        // The buttons are set once at start, so undo and redo reflect the stroke lists before any
        // input.
        updateButtons();
        SeekBar strengthBar = findViewById(R.id.weight_bar);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only changes made by the user reach the texture. A progress of 50 gives 50 /
                    // 100 × 0.85 = 0.425, and 100 gives 0.85.
                    textureView.setStrength(progress / 100.0f * 0.85f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onUndo() {
        touchView.undo();
        updateButtons();
    }

    @Override
    protected void onRedo() {
        touchView.redo();
        updateButtons();
    }

    public void updateButtons() {
        // Undo is enabled while applied strokes remain, and redo while undone strokes are waiting.
        setUndoEnabled(!touchView.paths.isEmpty());
        setRedoEnabled(!touchView.pendingPaths.isEmpty());
    }

    @Override
    public void onWindowReady() {
        releaseLayer(textureView);
    }

    @Override
    public void onCancelEdit() {
    }

    @Override
    public void onSaveFinished() {
        startProcess(textureView, null, "", () -> {
            setResult(RESULT_OK);
            finish();
        });
        // The flag is set when processing starts, not in the finish callback.
        EditFlagManager.getInstance().setSmoothEdited(true);
    }
}
