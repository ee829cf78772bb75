/*
 * Skin-smoothing editor that maps a slider to a render strength and lets a press-and-hold button
 * show the unsmoothed image. On the first focus gain it detects faces in the detect bitmap and,
 * 500 ms after a result with landmarks, draws those faces on the render thread and applies the
 * strength. Saving runs startProcess on the texture view and marks smoothing as edited; the
 * activity closes with RESULT_OK when processing reports back.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.util.EditFlagManager;
import facekit.lib.core.detect.FaceDetector;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.texture.SmoothTextureView;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.util.ToastUtil;

public class GLSmoothActivity extends GLBaseEditActivity {

    @BindView(R.id.texture_view)
    SmoothTextureView textureView;
    @BindView(R.id.touch_view)
    GLBaseFaceTouchView touchView;
    @BindView(R.id.weight_bar)
    SeekBar seekBar;
    /**
     * Guards detection so it starts only on the first focus gain.
     */
    private boolean hasFocusInitialized;

    @Override
    @OnClick(R.id.btn_cancel)
    public void clickCancel(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_glsmooth);
        // The content view and bindings come before super.onCreate, so the bound fields are
        // already set when the base onCreate runs.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        touchView.setBaseSurface(textureView);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change strength; progress maps linearly onto 0 to 0.85, so 100
                // gives 0.85 and 50 gives 0.425.
                if (fromUser)
                    textureView.setStrength(progress / 100.0f * 0.85f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Holding the button shows the original; releasing restores the slider strength
        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textureView.setStrength(0.0f);
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textureView.setStrength(seekBar.getProgress() / 100f * 0.85f);
                }
                // Consuming ACTION_DOWN is what lets the later UP or CANCEL events reach this
                // listener and restore the strength.
                return true;
            }
        });
    }

    @Override
    protected void onUndo() {

    }

    @Override
    protected void onRedo() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocusInitialized && hasFocus) {
            hasFocusInitialized = true;

            detectFaces();
        }
    }

    public void detectFaces() {

        FaceDetector.detect(this, EditManager.getInstance().getDetectBitmap(), new FaceDetector.FaceCountCallback() {
            @Override
            public void onFaceCount(int faceCount) {

            }

            @Override
            public void onFacesDetected(List<FaceInfoBean> faceList) {
                // Nothing is drawn for an empty list or when the first face has no landmarks.
                if (faceList.size() > 0) {
                    if (faceList.get(0).getFaceInfos() != null) {
                        // Stops before the toast and render-thread post if the activity was
                        // destroyed while detection ran.
                        if (isDestroyed()) {
                            return;
                        }
                        ToastUtil.show(getString(R.string.detect_success));
                        // Faces are drawn on the render thread 500 ms after the toast, not on the
                        // callback's thread.
                        textureView.postToRenderThreadDelayed(() -> {
                            applyFaces(faceList);

                        }, 500);
                    }
                }
            }

            private void applyFaces(List<FaceInfoBean> faceList) {
                textureView.drawFaces(faceList);
                textureView.applyStrength();
            }
        });

    }

    @Override
    public void onWindowReady() {
        releaseLayer(textureView);
    }

    @Override
    public void onSaveFinished() {
        startProcess(textureView, null, "", () -> {
            setResult(RESULT_OK);
            finish();
        });
        // The smoothing flag is set right after startProcess is called, without waiting for the
        // completion callback.
        EditFlagManager.getInstance().setSmoothEdited(true);
    }

    @Override
    public void onCancelEdit() {

    }
}
