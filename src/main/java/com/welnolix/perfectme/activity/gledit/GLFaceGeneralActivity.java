/*
 * Loads an image named by the launching intent, fits it to the container, and runs online face
 * detection on a scaled decode before any face tool can be used. onCreate shows the detecting
 * dialog and defers loadImage, which decodes the bitmaps and calls detectFaces. The detection
 * callbacks return on the UI thread: on success they store the face list and switch to face
 * picking when there is more than one face; on failure they turn the dialog into an error state
 * with retry. Each feature button publishes the chosen face and curBitmap through the
 * FaceDetectManager and EditManager singletons, starts a sub-screen, and reads its result back
 * from EditManager. Done writes curBitmap to a PNG off the main thread and returns its path as the
 * result.
 */
package com.welnolix.perfectme.activity.gledit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.detect.FaceDetectManager;
import facekit.lib.core.detect.FaceDetector;
import prilaren.com.pack.net.NetworkUtil;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.gltouch.GLGeneralFaceTouchView;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.FaceDetectDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.MyImageView;

public class GLFaceGeneralActivity extends Activity {
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivDone)
    ImageView ivDone;
    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.originalImageView)
    MyImageView originalImageView;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.iv_lock2)
    ImageView iv_lock2;
    @BindView(R.id.iv_lock3)
    ImageView iv_lock3;
    @BindView(R.id.iv_lock4)
    ImageView iv_lock4;
    @BindView(R.id.iv_lock5)
    ImageView iv_lock5;
    @BindView(R.id.faceTouchView)
    GLGeneralFaceTouchView faceTouchView;
    @BindView(R.id.faceTextureView)
    FaceTextureView faceTextureView;
    @BindView(R.id.tv_change_face)
    ImageView tvChangeFace;
    @BindView(R.id.tv_multi_face)
    TextView tvMultiFace;

    /**
     * Working copy shown in imageView and handed to each feature screen. It is replaced by the
     * edited bitmap from EditManager after a screen returns RESULT_OK, and it is recycled once
     * saved on Done.
     */
    Bitmap curBitmap;
    String imagePath;
    /**
     * Scaled decode of the source image, passed to the face detector and kept unchanged as the
     * before picture behind the compare button.
     */
    Bitmap faceBitmap;
    /**
     * Hold the source size from the intent until loadImage overwrites them with the fitted
     * on-screen size, which then also becomes the decode size.
     */
    int imageWidth;
    int imageHeight;
    float imageRatio;
    FaceDetectDialog faceDetectDialog;

    /**
     * Faces from the last successful detection. It is null until then, and it may be empty, which
     * onViewClicked treats as an error.
     */
    List<FaceInfoBean> faces;
    /**
     * Request codes for the five feature screens; onActivityResult handles every RESULT_OK the
     * same way whatever the code.
     */
    private final int faceWidthRequest = 1;
    private final int eyesRequest = 2;
    private final int noseRequest = 3;
    private final int lipsRequest = 4;
    private final int eyebrowsRequest = 5;
    /**
     * Index into faces for the face sent to feature screens. It stays 0 when only one face is
     * found and changes only through selectFace.
     */
    int selectedFaceIndex = 0;

    /**
     * Reads imagePath and the source size from the intent, wires the compare button, and shows the
     * detecting dialog, whose cancel logs the event and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glface_general);
        ButterKnife.bind(this);

        imagePath = getIntent().getStringExtra("imagePath");
        imageWidth = getIntent().getIntExtra("imageWidth", 0);
        imageHeight = getIntent().getIntExtra("imageHeight", 0);

        // Returning true claims the gesture so that later MOVE and UP or CANCEL events reach this
        // listener. The original shows while the finger is down or moving and hides on any other
        // action.
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    originalImageView.setVisibility(View.VISIBLE);
                } else {
                    originalImageView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        // Hidden until a face has been chosen in multi-face mode; see selectFace.
        tvChangeFace.setVisibility(View.GONE);
        tvChangeFace.setOnClickListener(this::onChangeFaceClick);

        faceDetectDialog = new FaceDetectDialog(this, getString(R.string.Face_Detecting));
        faceDetectDialog.show();
        faceDetectDialog.setListener(new FaceDetectDialog.FaceDetectListener() {
            @Override
            public void onCancel() {
                EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_退出识别_识别中");
                faceDetectDialog.dismiss();
                finish();
            }
        });
        // loadImage reads the container's width and height, so it runs from the view's queue 32 ms
        // later instead of inside onCreate before layout.
        imageView.postDelayed(() -> {
            loadImage();
        }, 32);

        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_点击");
    }

    /**
     * Resets the shared edit bitmaps to curBitmap and marks detection as running, then fails fast
     * with code 0 when no network is available, so the detector is never called offline. Otherwise
     * it clears the shared face state and runs detection on faceBitmap; both callbacks re-enter on
     * the UI thread.
     */
    private void detectFaces() {
        EditManager.getInstance().setOrigBitmap(curBitmap);
        EditManager.getInstance().setDetectBitmap(curBitmap);
        EditManager.getInstance().setCurBitmap(curBitmap);

        FaceDetectManager.getInstance().setFaceDetecting(true);
        FaceDetectManager.getInstance().setFaceDetected(false);

        if(!NetworkUtil.isNetworkAvailable()){
            onDetectFailure(0);
            return;
        }
        FaceDetectManager.getInstance().setFaceEdited(false);
        FaceDetectManager.getInstance().setFaceReshaped(false);
        FaceDetectManager.getInstance().setFaces(null);
        FaceDetectManager.getInstance().setManualDetect(false);
        FaceDetector.detect(this, faceBitmap, new FaceDetector.FaceDetectCallback() {
            @Override
            public void onFailure(int errorCode) {
                runOnUiThread(() -> {
                    handleFailure(errorCode);
                });
            }

            private void handleFailure(int errorCode) {
                Log.e("GLFaceGeneralActivity", "onFailure: " + errorCode);
                GLFaceGeneralActivity.this.onDetectFailure(errorCode);
            }

            @Override
            public void onSuccess(final List<FaceInfoBean> detectedFaces) {
                Log.e("GLFaceGeneralActivity", "onSuccess: faces.size=" + detectedFaces.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result may arrive after the screen is torn down; a null container,
                        // as left by unbind, means the views are gone.
                        if (container == null) {
                            return;
                        }
                        faces = detectedFaces;
                        faceDetectDialog.dismiss();
                        // With one or zero faces the overlay views are hidden and
                        // selectedFaceIndex 0 is used. With zero faces, the next button press
                        // finds an empty list and closes the screen.
                        if (detectedFaces.size() > 1) {
                            enterMultiFaceMode();
                        } else {
                            faceTextureView.setVisibility(View.GONE);
                            faceTouchView.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });

        // Restores the plain cancel behaviour, because onDetectFailure swaps in a listener that
        // logs the error kind and a retry calls back into this method.
        faceDetectDialog.setListener(new FaceDetectDialog.FaceDetectListener() {
            @Override
            public void onCancel() {
                EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_退出识别_识别中");
                faceDetectDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Returns to face picking by showing the multi-face hint, hiding this button and setting the
     * shared selecting flag, then redraws the touch view.
     */
    private void onChangeFaceClick(View view) {
        tvMultiFace.setVisibility(View.VISIBLE);
        tvChangeFace.setVisibility(View.GONE);
        FaceDetectManager.getInstance().setSelectingFace(true);
        faceTouchView.invalidate();
    }

    /**
     * Fits the image into the container at its aspect ratio: if the container is relatively wider,
     * height fills and width is scaled, otherwise width fills. For a 4000x3000 source (ratio
     * 1.333) in a 1080x1500 container (ratio 0.72), width becomes 1080 and height 810, and the
     * decode is requested at 1080x810.
     */
    private void loadImage() {
        if(container==null){
            return;
        }
        imageRatio = 1.0f * imageWidth / imageHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (1.0f * container.getWidth() / container.getHeight() > imageRatio) {
            params.height = container.getHeight();
            params.width = (int) (params.height * imageRatio);
        } else {
            params.width = container.getWidth();
            params.height = (int) (params.width / imageRatio);
        }
        imageWidth = params.width;
        imageHeight = params.height;
        imageView.setLayoutParams(params);
        originalImageView.setLayoutParams(params);

        // A failed decode or a failed copy shows the memory message and closes the screen before
        // detection starts.
        faceBitmap = BitmapUtil.decodeScaledBitmap(imagePath, imageWidth, imageHeight);
        if (faceBitmap == null) {
            ToastUtil.show(R.string.MemoryLimited);
            finish();
            return;
        } else {
            // The separate ARGB_8888 copy keeps faceBitmap untouched as the original, while
            // curBitmap is the one that is edited and displayed.
            curBitmap = faceBitmap.copy(Bitmap.Config.ARGB_8888, faceBitmap.isMutable());
            if (curBitmap == null) {
                ToastUtil.show(R.string.MemoryLimited);
                finish();
                return;
            }
        }

        imageView.setImageBitmap(curBitmap);
        originalImageView.setImageBitmap(faceBitmap);
        originalImageView.setVisibility(View.INVISIBLE);

        detectFaces();
    }


    /**
     * Every button, Back included, first requires a non-empty face list; otherwise it shows the
     * memory message and closes. Feature buttons wrap the selected face in a one-element list for
     * FaceDetectManager, set curBitmap as the original, detect and current bitmap in EditManager,
     * and then start their screen.
     */
    @OnClick({R.id.btnFaceWidth, R.id.btnEyes, R.id.btnNose, R.id.ivDone, R.id.btnLips, R.id.btnEyebrows, R.id.ivBack})
    public void onViewClicked(View view) {
        if(faces==null||faces.size()==0){
            ToastUtil.show(R.string.Memory_Insufficient);
            finish();
            return;
        }
        List<FaceInfoBean> selectedFaces=new ArrayList<>();
        selectedFaces.add(faces.get(selectedFaceIndex));

        switch (view.getId()) {
            case R.id.ivBack: {
                finish();
                break;
            }
            case R.id.ivDone: {
                LoadingDialog loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                // Saving runs through ThreadUtil.execute, so the PNG write happens away from the
                // UI thread while the loading dialog is up.
                ThreadUtil.execute(() -> {
                    saveTempImage(loadingDialog);
                });
                break;
            }
            case R.id.btnFaceWidth: {
                FaceDetectManager.getInstance().setFaces(selectedFaces);
                EditManager.getInstance().setOrigBitmap(curBitmap);
                EditManager.getInstance().setDetectBitmap(curBitmap);
                EditManager.getInstance().setCurBitmap(curBitmap);
                startActivityForResult(new Intent(this, GLFaceActivity.class), faceWidthRequest);
                break;
            }
            case R.id.btnEyes: {
                FaceDetectManager.getInstance().setFaces(selectedFaces);
                EditManager.getInstance().setOrigBitmap(curBitmap);
                EditManager.getInstance().setDetectBitmap(curBitmap);
                EditManager.getInstance().setCurBitmap(curBitmap);
                startActivityForResult(new Intent(this, GLEyesActivity.class), eyesRequest);
                break;
            }
            case R.id.btnNose: {
                FaceDetectManager.getInstance().setFaces(selectedFaces);
                EditManager.getInstance().setOrigBitmap(curBitmap);
                EditManager.getInstance().setDetectBitmap(curBitmap);
                EditManager.getInstance().setCurBitmap(curBitmap);
                startActivityForResult(new Intent(this, GLNoseActivity.class), noseRequest);
                break;
            }
            case R.id.btnLips: {
                FaceDetectManager.getInstance().setFaces(selectedFaces);
                EditManager.getInstance().setOrigBitmap(curBitmap);
                EditManager.getInstance().setDetectBitmap(curBitmap);
                EditManager.getInstance().setCurBitmap(curBitmap);
                startActivityForResult(new Intent(this, GLLipActivity.class), lipsRequest);
                break;
            }
            case R.id.btnEyebrows: {
                FaceDetectManager.getInstance().setFaces(selectedFaces);
                EditManager.getInstance().setOrigBitmap(curBitmap);
                EditManager.getInstance().setDetectBitmap(curBitmap);
                EditManager.getInstance().setCurBitmap(curBitmap);
                startActivityForResult(new Intent(this, GLEyebrowsActivity.class), eyebrowsRequest);
                break;
            }
        }
    }

    /**
     * Writes curBitmap to a timestamped PNG in the ".temp" cache directory, recycles it, then
     * completes on the main thread. After this recycle, the isRecycled check in onDestroy skips
     * curBitmap.
     */
    private void saveTempImage(LoadingDialog loadingDialog) {
        String outputPath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(curBitmap, outputPath);
        curBitmap.recycle();
        ThreadUtil.postToMain(() -> {
            startEditActivity(loadingDialog, outputPath);
        });
    }

    /**
     * Returns the saved path to the caller as the "imagePath" extra with RESULT_OK. The intent is
     * only passed to setResult and is not started.
     */
    private void startEditActivity(LoadingDialog loadingDialog, String outputPath) {
        loadingDialog.dismiss();
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_确定");
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", outputPath);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * On RESULT_OK, whatever the request code, the edited bitmap is taken from EditManager; a null
     * there shows the memory message and closes. Other results leave curBitmap as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            curBitmap = EditManager.getInstance().getCurBitmap();
            if (curBitmap == null) {
                Toast.makeText(this, R.string.Memory_Insufficient, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            imageView.setImageBitmap(curBitmap);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The four lock badges are hidden when BillingManager reports ready and shown otherwise, and
     * their icon depends on whether the free limit is still available. Any exception here is only
     * logged, so the resume continues.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (BillingManager.isBillingReady()) {
                iv_lock2.setVisibility(View.GONE);
                iv_lock3.setVisibility(View.GONE);
                iv_lock4.setVisibility(View.GONE);
                iv_lock5.setVisibility(View.GONE);
            } else {
                iv_lock2.setVisibility(View.VISIBLE);
                iv_lock3.setVisibility(View.VISIBLE);
                iv_lock4.setVisibility(View.VISIBLE);
                iv_lock5.setVisibility(View.VISIBLE);
            }
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                iv_lock2.setImageResource(R.drawable.icon_free_limited_small);
                iv_lock3.setImageResource(R.drawable.icon_free_limited_small);
                iv_lock4.setImageResource(R.drawable.icon_free_limited_small);
                iv_lock5.setImageResource(R.drawable.icon_free_limited_small);
            } else {
                iv_lock2.setImageResource(R.drawable.pro_2);
                iv_lock3.setImageResource(R.drawable.pro_2);
                iv_lock4.setImageResource(R.drawable.pro_2);
                iv_lock5.setImageResource(R.drawable.pro_2);
            }
        } catch (Exception e) {
            Log.e("GLFaceGeneralActivity", "onResume: ", e);
        }
    }

    /**
     * The views drop their bitmaps before the recycles run, and the isRecycled checks cover a
     * curBitmap that saveTempImage has already recycled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (originalImageView != null) {
            originalImageView.setImageBitmap(null);
        }
        if (curBitmap != null && !curBitmap.isRecycled()) {
            curBitmap.recycle();
        }
        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            faceBitmap.recycle();
        }
        EditManager.getInstance().releaseResource();
    }

    /**
     * Accepts only indices from 0 to faces.size()-1, so with three faces an index of 3 or -1 is
     * ignored and the previous choice stays. A valid pick shows the change-face button and hides
     * the multi-face hint. faces must be non-null when this is called.
     */
    public void selectFace(int index) {
        Log.e("GLFaceGeneralActivity", "onlineDetect: 选取了" + index);
        if (index >= 0 && index <= faces.size() - 1) {
            selectedFaceIndex = index;
            tvChangeFace.setVisibility(View.VISIBLE);
            tvMultiFace.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing if the views are gone. Code 0, which is also used for the offline case, shows a
     * network error with a retry button; code 1 shows a change-picture tip; other codes keep the
     * current text. In every case the cancel listener is replaced, and its log names a network
     * error for 0 and no face found otherwise.
     */
    private void onDetectFailure(int errorCode) {
        if (container == null) {
            return;
        }
        if (errorCode == 0) {
            EventTracker.logCategoryEvent("编辑页面", "人像五官调节_网络出错_飞行模式");
            faceDetectDialog.tvTips.setText(R.string.Network_error_Please_try_again);
            faceDetectDialog.tvRetry.setVisibility(View.VISIBLE);
            faceDetectDialog.tvRetry.setOnClickListener(view -> onRetryDetect(view));
        } else if (errorCode == 1) {
            faceDetectDialog.tvTips.setText(R.string.detect_failure_change_pic);
        }
        faceDetectDialog.setListener(new FaceDetectDialog.FaceDetectListener() {
            @Override
            public void onCancel() {
                EventTracker.logCategoryEvent("编辑页面",
                        errorCode == 0 ? "人像_五官调节_退出识别_网络出错" : "人像_五官调节_退出识别_无监测到脸部");
                faceDetectDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Hides the retry button, restores the detecting text and runs detection again, which also
     * restores the plain cancel listener.
     */
    private void onRetryDetect(View view) {
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_重试");
        faceDetectDialog.tvRetry.setVisibility(View.INVISIBLE);
        faceDetectDialog.tvTips.setText(R.string.Face_Detecting);
        detectFaces();
    }

    /**
     * Sets the shared multi-face and selecting flags, shows the touch view over the texture view,
     * links the two, and gives the faces to the texture view at once. The touch view receives them
     * 16 ms later from its queue.
     */
    private void enterMultiFaceMode() {
        tvMultiFace.setVisibility(View.VISIBLE);
        FaceDetectManager.getInstance().setMultiFace(true);
        FaceDetectManager.getInstance().setSelectingFace(true);
        faceTouchView.setVisibility(View.VISIBLE);
        faceTextureView.setVisibility(View.INVISIBLE);
        faceTouchView.setActivity(this);
        faceTouchView.setBaseSurface(faceTextureView);
        faceTextureView.setFaces(faces);
        faceTouchView.postDelayed(() -> {
            setFacesToTouchView();
        }, 16);
    }

    private void setFacesToTouchView() {
        faceTouchView.setFaces(faces);
    }

    /**
     * Clears the shared selected, touching and selecting flags and redraws the touch view, leaving
     * the face list and selectedFaceIndex unchanged.
     */
    public void exitMultiFaceMode() {
        FaceDetectManager.getInstance().setFaceSelected(false);
        FaceDetectManager.getInstance().setFaceTouching(false);
        FaceDetectManager.getInstance().setSelectingFace(false);
        faceTouchView.invalidate();
    }
}
