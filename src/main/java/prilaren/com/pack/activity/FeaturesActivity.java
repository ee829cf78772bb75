/*
 * Drives a photo-picking screen for one Feature passed in the launching intent, then routes the
 * chosen photos into EditActivity. The grid of gallery items loads on a worker thread, and
 * selection callbacks call applyFeature, which picks a path by the feature string. That path
 * either downloads a needed resource first, prepares a template project, or opens the editor
 * straight away. For "looklike", a face-detection result drives a GL preview on a
 * VideoTextureView, four frames are grabbed from it, and temp PNGs made from the screen are handed
 * to the editor. Shared fields carry state between the main thread, the GL thread and worker
 * threads.
 */
package prilaren.com.pack.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.LimitProManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.FeaturesFileItemAdapter;
import prilaren.com.pack.adapter.FileKindAdapter;
import prilaren.com.pack.ai.face.FaceDetector;
import prilaren.com.pack.ai.face.FaceResult;
import prilaren.com.pack.ai.face.LookLikeProcessor;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.ArtStyle;
import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.bean.FileKind;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.PictureDemoItem;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.bean.layers.ImageLayer;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.looklike.Celebrity;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateLayer;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.databinding.ActivityFeaturesBinding;
import prilaren.com.pack.dialog.AdUnlockDialog;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.FeaturesProgressDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.dialog.androidqcompat.HistoryProjectFindDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.FeatureHandlerHelper;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.point.model.BlendRenderer;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Work is spread over threads: the main thread handles UI and dialogs, the GL thread runs
 * rendererCallback and anything passed to textureView.queueEvent, ThreadUtil.execute runs face
 * detection and file loading, and download listeners report on whatever thread DownloadManager
 * uses, so their results are posted back to the main thread before any UI is touched.
 */
public class FeaturesActivity extends FragmentActivity {

    /**
     * Set in onCreate from the feature's name; when the intent has no feature it keeps whatever
     * value an earlier instance stored.
     */
    public static String currentFeatureName = "";

    /**
     * Static, so the cameraLauncher callback reads the file stored just before the most recent
     * launch, on whichever instance receives the result (a recreated one included).
     */
    @Nullable
    private static File pendingCameraFile;

    private ActivityFeaturesBinding binding;

    /**
     * Bound by ButterKnife in onCreate; finishCapture fills these four views, in order, with the
     * four grabbed looklike frames.
     */
    @BindViews({R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4})
    List<ImageView> thumbnailViews;

    /**
     * Deserialized from the "feature" extra and may be null; most methods read it without a null
     * check, so they rely on onCreate having found one.
     */
    private Feature feature;

    private PermissionHelper permissionRequester;

    /**
     * Created on the GL thread in onSurfaceCreated; it receives the face results in
     * onFaceDataReady and the animation progress on every drawn frame.
     */
    private LookLikeProcessor effectRenderer;
    private BlendRenderer outputRenderer;

    /**
     * Created on the GL thread in onSurfaceCreated, so it stays null until the surface exists;
     * onDestroy checks for that before releasing it.
     */
    protected FrameBuffer frameBuffer;

    /**
     * Preview size in pixels, taken from the view when the surface is created and updated on
     * surface changes; it sets both the viewport and the size of each grabbed frame.
     */
    private int previewWidth;
    private int previewHeight;

    //looklike
    public int textureId;
    /**
     * Replaced twice per looklike run: first with a placeholder in initSurface, then with one
     * bound to the uploaded portrait texture; onFrameTick hands the current one to the view on
     * every tick.
     */
    private SurfaceTexture surfaceTexture;

    //looklike
    private FeaturesProgressDialog progressDialog;
    /**
     * The photos chosen for the running looklike request, kept so that finishCapture can pass them
     * to processTemplate once the frames are grabbed.
     */
    private List<FileItem> pendingFiles;
    /**
     * Request generation number, raised by applyFeature and onApplyCancelled; detectFaces compares
     * its snapshot with it after detection and drops any result whose number is outdated.
     */
    private volatile int faceRequestId;

    /**
     * Paths of the PNGs written by finishCapture; openEditor sends them as the "paths" extra for
     * looklike features. A new list is made for each looklike request.
     */
    private ArrayList<String> tempPaths;

    /**
     * Frames grabbed during one looklike run, added by addFrame on a worker thread; reaching four
     * ends the run. onDestroy recycles whatever is still held.
     */
    private List<Bitmap> frameBitmaps;
    /**
     * Gate for frame grabbing in onDrawFrame; it is cleared after the sixth grab attempt, when
     * progress wraps past 1.0, on cancel and on destroy.
     */
    private volatile boolean capturing;
    /**
     * Running total of vertical scroll since the last album switch; it decides when the pinned top
     * bars appear and shifts the album panel's computed height.
     */
    private int scrollOffset = 0;
    /**
     * Once true, onFrameTick stops rescheduling itself, which ends the 30 ms animation loop.
     */
    private boolean finished = false;
    /**
     * Effect progress from 0 to 1, raised by 0.01 per tick and passed to effectRenderer each drawn
     * frame.
     */
    private float progress = 0.0f;

    /**
     * Wall-clock time of the last grab attempt, used to space attempts at least 600 ms apart.
     */
    private long lastFrameTime = 0;
    /**
     * Count of grab attempts in the current run; onDrawFrame uses it to pick which attempts keep a
     * frame and when to stop.
     */
    private int frameCount = 0;

    /**
     * Number of animation ticks since the last onResume; onDrawFrame grabs nothing until at least
     * one tick has run, so frames are only taken once face data is driving the animation.
     */
    private volatile int readyCount = 0;


    /**
     * GL-thread callbacks of the preview view; together with addFrame and finishCapture they form
     * the looklike capture pipeline that starts when textureId is set.
     */
    private final VideoTextureView.Renderer rendererCallback = new VideoTextureView.Renderer() {
        @Override
        public void onSurfaceCreated(EglCore eglCore) {
            // Renderers and the frame buffer must be created here, on the GL thread with a current
            // context, not in onCreate.
            effectRenderer = new LookLikeProcessor();
            outputRenderer = new BlendRenderer();
            previewWidth = binding.textureView.getWidth();
            previewHeight = binding.textureView.getHeight();
            frameBuffer = new FrameBuffer();
            // Arms capturing as soon as the surface exists; grabs still wait on textureId, the 600
            // ms spacing and readyCount.
            capturing = true;
        }

        @Override
        public void onDrawFrame(SurfaceTexture surfaceTexture) {
            // -1 means no portrait texture has been uploaded yet, so the frame is skipped
            // entirely.
            if (textureId == -1) {
                return;
            }

            // The frame buffer is resized on every frame so it follows onSurfaceChanged updates to
            // the preview size.
            frameBuffer.setSize(previewWidth, previewHeight);
            GLES20.glViewport(0, 0, previewWidth, previewHeight);

            effectRenderer.setProgress(progress);

            long now = System.currentTimeMillis();
            // 每隔600ms截取一帧，跳过第2和第4帧，共保留4帧
            if (capturing &&
                    now - lastFrameTime >= 600 &&
                    readyCount >= 1) {
                // Trace of one run: attempts 1, 3, 5 and 6 read pixels and 2 and 4 return early,
                // giving four frames; attempt 6 also clears capturing, so no seventh attempt
                // happens. Each attempt is at least 600 ms after the previous one, so a run takes
                // about 3 s or more.
                lastFrameTime = now;
                frameCount++;
                if (frameCount >= 6) {
                    capturing = false;
                }
                if (frameCount == 2 || frameCount == 4) {
                    return;
                }
                // Read on the GL thread, where the context is current; storing the bitmap is then
                // moved to a worker so drawing is not held up.
                Bitmap bitmap = GlUtils.readPixels(previewWidth, previewHeight, true);
                if (bitmap == null) {
                    // A failed read still counts as an attempt, so the run can finish with fewer
                    // than four frames and then never reach finishCapture.
                    return;
                }
                // Once the frame is grabbed, this frame is not drawn, because the early returns
                // above also skip the draw below on skipped attempts.
                ThreadUtil.execute(() -> addFrame(bitmap));
            }

            // After any grab, the saved frame buffer is bound and its texture is drawn to the
            // screen through outputRenderer.
            frameBuffer.bindSavedFramebuffer();

            int flatId = frameBuffer.getTextureId();
            outputRenderer.draw(null, null, null, null, flatId);
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            previewWidth = width;
            previewHeight = height;
        }

        // Runs on a worker thread. The fourth frame sets finished, which ends the tick loop, and
        // posts finishCapture to the main thread.
        private void addFrame(Bitmap bitmap) {
            frameBitmaps.add(bitmap);
            if (frameBitmaps.size() == 4) {
                finished = true;
                ThreadUtil.postToMain(() -> finishCapture());
            }
        }

        // Main thread, after four frames. It shows the frames, writes three view snapshots as
        // timestamped PNGs in the ".temp" cache dir, closes the progress dialog and only then
        // continues with processTemplate using the photos saved in pendingFiles.
        private void finishCapture() {
            // finishCapture only runs when the list holds exactly four entries, so indexes 0 to 3
            // exist; a recycled frame gives an empty view instead of a crash.
            for (int i = 0; i < 4; i++) {
                if (frameBitmaps.get(i) == null || frameBitmaps.get(i).isRecycled()) {
                    thumbnailViews.get(i).setImageBitmap(null);
                } else {
                    thumbnailViews.get(i).setImageBitmap(frameBitmaps.get(i));
                }
            }

            // The container is made visible before the views are captured, so the snapshots below
            // have something to draw.
            binding.lookLikeContainer.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapUtil.captureView(binding.captureView1);
            String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
            BitmapUtil.saveAsPng(bitmap, path);
            // The paths are kept in capture order: first view, celebrity name, second view;
            // openEditor passes the list on unchanged.
            tempPaths.add(path);

            Bitmap bitmap1 = BitmapUtil.captureView(binding.tvCelebrityName);
            String path1 = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
            BitmapUtil.saveAsPng(bitmap1, path1);
            tempPaths.add(path1);

            Bitmap bitmap2 = BitmapUtil.captureView(binding.captureView2);
            String path2 = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
            BitmapUtil.saveAsPng(bitmap2, path2);
            tempPaths.add(path2);

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The template step opens the editor, which receives tempPaths because the feature is
            // "looklike".
            processTemplate(pendingFiles);
        }
    };

    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires; the callback reads the static pendingCameraFile, not a
     * value captured at launch.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onCameraResult(pendingCameraFile, result));


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with view binding and then ButterKnife binds the same content
        // view, which fills thumbnailViews and wires the @OnClick handlers; bind must come after
        // setContentView.
        binding = ActivityFeaturesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        // Registered here and unregistered first thing in onDestroy; updateVipState receives the
        // events.
        EventBus.getDefault().register(this);

        // Set up early so the list exists even before the first looklike request replaces it.
        frameBitmaps = new ArrayList<>();

        Object selectedObj = getIntent().getSerializableExtra("feature");
        feature = (Feature) selectedObj;
        if (feature != null) {
            currentFeatureName = feature.name;
            binding.tvTitle.setText(currentFeatureName);
            // setupPreviews builds the album grid and header, so without a feature the screen
            // shows no grid at all.
            setupPreviews();

            showPortraitTips();
        }

        // The renderer must be set before events are queued, since queueEvent runs on the view's
        // GL thread.
        binding.textureView.setRenderer(rendererCallback);
        // Queued onto the GL thread. It leaves textureId at -1 so that onDrawFrame draws
        // nothing until face data arrives.
        binding.textureView.queueEvent(() -> initSurface());

        FaceDetector.getInstance().setThreshold(1.0f);
    }

    /**
     * setupAlbum runs first because it inflates the header and assigns previewImage0..2,
     * numberText1/2, proTagView and portraitLayout, which the rest of this method uses. The
     * selection limit is previews.size() - 1; for example 3 previews allow 2 photos.
     */
    private void setupPreviews() {
        setupAlbum(feature.previews.size() - 1);

        portraitLayout.setVisibility(feature.isPortrait ? View.VISIBLE : View.GONE);

        if (feature.previews == null || feature.previews.isEmpty()) {
            return;
        }


        // Slot 0 shows the last preview and slot 1 the first one; slot 2 (second preview) and both
        // number labels appear only with more than two previews.
        Feature.loadThumbnail(previewImage0, feature.previews.get(feature.previews.size() - 1), true, true);
        Feature.loadThumbnail(previewImage1, feature.previews.get(0), true, true);
        if (feature.previews.size() > 2) {
            previewImage2.setVisibility(View.VISIBLE);
            Feature.loadThumbnail(previewImage2, feature.previews.get(1), true, true);
            numberText1.setVisibility(View.VISIBLE);
            numberText2.setVisibility(View.VISIBLE);
        } else {
            previewImage2.setVisibility(View.GONE);
            numberText1.setVisibility(View.GONE);
            numberText2.setVisibility(View.GONE);
        }

        updateTagVisibility();
        bindVipButton();
    }

    /**
     * Shown at most once per feature name: the flag is written false before the dialog opens, so
     * even a dismissed dialog is not shown again.
     */
    private void showPortraitTips() {
        if (!feature.isPortrait) {
            return;
        }

        String key = "sp_features_portrait_show_" + feature.name;
        boolean shouldShow = PrefsManager.getInstance().getPrefs().getBoolean(key, true);
        if (!shouldShow) {
            return;
        }
        PrefsManager.getInstance().getPrefs().putBoolean(key, false);

        TipsDialog dialog = new TipsDialog(this, getString(R.string.Tips), getString(R.string.It_would_be_better_if_you_choose_a_portrait_here), getString(R.string.ok), "");
        dialog.show();
        dialog.setOkListener(() -> dialog.dismiss());
    }

    private TextView numberText1;
    private TextView numberText2;

    /**
     * Maps the feature's show state to the tag and the join-pro button: state 1 shows the pro tag
     * and the button, 4 and 5 show their tags without the button. proTagView is null until
     * bindHeader has run, hence the early return.
     */
    private void updateTagVisibility() {
        if (feature == null || proTagView == null) {
            return;
        }

        proTagView.setVisibility(View.VISIBLE);
        binding.tabJoinPro.setVisibility(View.VISIBLE);

        switch (feature.getShowState()) {
            case 1:
                proTagView.setImageResource(R.drawable.tag_pro1);
                break;
            case 4:
                proTagView.setImageResource(R.drawable.icon_free_limited);
                binding.tabJoinPro.setVisibility(View.GONE);
                break;
            case 5:
                proTagView.setImageResource(R.drawable.tag_limited);
                binding.tabJoinPro.setVisibility(View.GONE);
                break;
            default:
                //如果状态不在上述几个里，默认不显示
                proTagView.setVisibility(View.GONE);
                binding.tabJoinPro.setVisibility(View.GONE);
                break;
        }
    }

    private ImageView previewImage0;
    private ImageView previewImage1;
    private ImageView previewImage2;
    private View tabShowView;

    private void bindVipButton() {
        binding.tabJoinPro.setOnClickListener(v -> onVipClick(v));
    }

    /**
     * All lookups go through the header view, not the activity, because the header is added to the
     * RecyclerView and not to the content layout directly.
     */
    private void bindHeader(View headerView) {
        tabShowView = headerView.findViewById(R.id.tabShow);
        previewImage0 = headerView.findViewById(R.id.ivShow0);
        previewImage1 = headerView.findViewById(R.id.ivShow1);
        numberText1 = headerView.findViewById(R.id.tvNumber1);
        previewImage2 = headerView.findViewById(R.id.ivShow2);
        numberText2 = headerView.findViewById(R.id.tvNumber2);
        proTagView = headerView.findViewById(R.id.tagPro);
        albumTabView = headerView.findViewById(R.id.tabAlbum);
        albumText = headerView.findViewById(R.id.tvAlbum);
        albumBarView = headerView.findViewById(R.id.tabAlbumBar);
        portraitLayout = headerView.findViewById(R.id.rlPortrait);

        albumText.setOnClickListener(v -> {
            clickAlbum();
        });

        // The gallery hint is only underlined and made clickable when the flag is on;
        // toggleAlbumPanel decides its visibility.
        if (FeatureFlags.isGalleryEnabled()) {
            TextView hintView = (TextView) headerView.findViewById(R.id.tvGalleryFindHeaderHint);
            hintView.setPaintFlags(hintView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            hintView.setOnClickListener(v -> {
                new HistoryProjectFindDialog(this, 1).show();
            });
        }
    }

    private ImageView proTagView;
    private View albumTabView;
    private TextView albumText;
    private View albumBarView;
    private RelativeLayout portraitLayout;

    /**
     * selLimit is passed to the item adapter, which limits how many photos can be picked. Above 1,
     * a counter tip is shown starting at 0 of selLimit, for example "2, 0, 2" for a two-photo
     * feature.
     */
    private void setupAlbum(int selLimit) {
        if (selLimit > 1) {
            binding.tvSelectTip.setVisibility(View.VISIBLE);
            String str = String.format(getString(R.string.Please_select_photos),
                    selLimit, 0, selLimit);
            binding.tvSelectTip.setText(str);
        } else {
            binding.tvSelectTip.setVisibility(View.INVISIBLE);
        }

        FeaturesFileItemAdapter fileItemAdapter = new FeaturesFileItemAdapter(selLimit);
        // Four columns; the header goes in as the grid's first row via the view's own
        // addHeaderView.
        binding.rvFiles.setLayoutManager(new GridLayoutManager(this, 4));
        binding.rvFiles.setHasFixedSize(true);
        View headerView = View.inflate(this, R.layout.item_feature_header, null);
        bindHeader(headerView);
        binding.rvFiles.addHeaderView(headerView);
        binding.rvFiles.setAdapter(fileItemAdapter);
        binding.tvGalleryFindHint.setPaintFlags(binding.tvGalleryFindHint.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.tvGalleryFindHint.setOnClickListener(v -> {
            showHintDialog(v);
        });

        fileItemAdapter.setFeature(feature);
        fileItemAdapter.setListener((fileItem, idx, fileItems, selCount) -> {
            onFileItemSelected(fileItem, idx, fileItems, selCount);
        });

        binding.rvFiles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is summed, not read from the layout, so the offset is only as right as the
                // scroll events since the last reset in onFileKindSelected.
                scrollOffset += dy;

                // Once the header's preview block has scrolled past, pinned copies of the portrait
                // and album bars show at the top; the portrait bar only for portrait features.
                if (scrollOffset > tabShowView.getHeight()) {
                    binding.portraitTopBar.setVisibility(feature.isPortrait ? View.VISIBLE : View.GONE);
                    binding.albumTopBar.setVisibility(View.VISIBLE);
                } else {
                    binding.portraitTopBar.setVisibility(View.GONE);
                    binding.albumTopBar.setVisibility(View.GONE);

                    binding.tvGalleryFindHint.setVisibility(View.GONE);
                }

                // While the album panel is open, it is re-laid out on every scroll so its height
                // follows the moving album tab.
                if (albumText.isSelected()) {
                    toggleAlbumPanel(true);
                }
            }
        });

        FileKindAdapter fileKindAdapter = new FileKindAdapter(
                Color.BLACK, Color.parseColor("#c8c8c8"));
        binding.rvKinds.setLayoutManager(new LinearLayoutManager(this));
        binding.rvKinds.setHasFixedSize(true);
        binding.rvKinds.setAdapter(fileKindAdapter);
        fileKindAdapter.setListener(kind -> {
            onFileKindSelected(fileItemAdapter, kind);
        });

        // File listing and sorting run off the main thread; the result comes back through
        // onFileKindsLoaded.
        ThreadUtil.execute(() -> loadFileKinds(fileKindAdapter, fileItemAdapter));
    }

    /**
     * Builds an "All" kind from every item of every loaded kind, sorted newest first, and puts it
     * first, so index 0 is always the merged list.
     */
    private void loadFileKinds(FileKindAdapter fileKindAdapter, FeaturesFileItemAdapter fileItemAdapter) {
        List<FileKind> kinds = new ArrayList<>();
        List<FileItem> all = new ArrayList<>();
        List<FileKind> fileKinds = DataManager2.getInstance().loadFileKinds();
        for (FileKind kind : fileKinds) {
            all.addAll(kind.getFileItems());
        }
        Collections.sort(all, (o1, o2) -> {
            try {
                // Comparing o2 to o1 orders by descending date; a comparison that throws, such as
                // on a null date, counts as equal and leaves that pair in place.
                return o2.getDate().compareTo(o1.getDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        });
        kinds.add(new FileKind(getString(R.string.All), all));
        kinds.addAll(fileKinds);
        if (kinds.size() > 0) {
            ThreadUtil.postToMain(() -> onFileKindsLoaded(fileKindAdapter, kinds, fileItemAdapter));
        }
    }

    /**
     * Main thread. It shows the first kind ("All") in the grid and both album labels; if the
     * header is not bound yet it does nothing.
     */
    private void onFileKindsLoaded(FileKindAdapter fileKindAdapter, List<FileKind> kinds, FeaturesFileItemAdapter fileItemAdapter) {
        if (albumText == null) {
            return;
        }

        fileKindAdapter.setKinds(kinds);
        albumText.setText(kinds.get(0).getKindName());
        binding.tvAlbumTop.setText(kinds.get(0).getKindName());
        fileItemAdapter.updateItems(kinds.get(0).getFileItems());
        refreshAdapter();
    }

    /**
     * The grid jumps to the top, so scrollOffset is reset to match; otherwise the pinned bars and
     * the panel height would use the old offset.
     */
    private void onFileKindSelected(FeaturesFileItemAdapter fileItemAdapter, FileKind kind) {
        albumText.setText(kind.getKindName());
        binding.tvAlbumTop.setText(kind.getKindName());
        fileItemAdapter.updateItems(kind.getFileItems());
        refreshAdapter();
        toggleAlbumPanel(false);
        scrollOffset = 0;
        binding.rvFiles.scrollToPosition(0);
    }

    private void showHintDialog(View v) {
        new HistoryProjectFindDialog(this, 1).show();
    }

    private void refreshAdapter() {
        RecyclerView.Adapter adapter = binding.rvFiles.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the item adapter on each tap with the current selection. The fourth argument feeds
     * the counter tip and both limit checks. Order: refresh the grid, update the tip, send
     * show-state 1 features to the paywall, and only then handle camera, demo photos or a full
     * selection.
     */
    private void onFileItemSelected(FileItem fileItem, int idx, @NonNull List<FileItem> selectList, int selLimit) {
        if (selLimit > 1) {
            refreshAdapter();
        }

        // Logged at error level on every tap.
        Log.e("FeaturesActivity", "initAlbum: " + fileItem.getFileName() + " / " + selLimit + "/" + idx);
        String str = String.format(getString(R.string.Please_select_photos),
                selLimit, selectList.size(), selLimit);
        binding.tvSelectTip.setText(str);
        if (feature.getShowState() == 1) {
            VipActivity.launchWithMenu(this, true, -1, -3);
            EventTracker.sendEvent("付费模板", feature.name, "选图进内购页");
            return;
        }

        // Cleared on each tap; set again only when a single demo photo is chosen, so
        // openEditActivity's extra analytics event fires only for that case.
        feature.haveUseFeatureDemo = false;
        if (selLimit == 1) {
            // In single-photo mode position 0 is the camera tile, which starts the permission and
            // capture flow instead of applying.
            if (idx == 0) {
                requestCameraPermission();
                return;
            }
            if (fileItem instanceof PictureDemoItem) {
                feature.haveUseFeatureDemo = true;
                PictureDemoItem pictureDemoItem = (PictureDemoItem) fileItem;
                boolean succ = PictureDemoHelper.instance.existsLocally(pictureDemoItem);
                if (succ) {
                    applyFeature(selectList);
                } else {
                    downloadDemoPicture(pictureDemoItem);
                }
                // Demo photos return here whether or not they were on disk; a download leads to
                // applyFeature through onDemoReady.
                return;
            }
        } else if (selectList.size() == 2) {
            //选完两张图，检查示例图是否需要下载
            List<PictureDemoItem> downloadList = new ArrayList<>();
            for (int i = 0; i < selectList.size(); i++) {
                FileItem fileItem1 = selectList.get(i);
                if (fileItem1 instanceof PictureDemoItem) {
                    PictureDemoItem pictureDemoItem = (PictureDemoItem) fileItem1;
                    boolean existsLocally = PictureDemoHelper.instance.existsLocally(pictureDemoItem);
                    if (!existsLocally) {
                        downloadList.add((PictureDemoItem) fileItem1);
                    }
                }
            }
            if (downloadList.size() > 0) {
                FeaturesProgressDialog dialog = new FeaturesProgressDialog(this, getString(R.string.Downloading), true);
                dialog.show();
                downloadDemoPictures(downloadList, selectList, dialog, downloadList.size());
                return;
            }
        }
        // applyFeature only starts once the selection count equals the limit; fewer picks just
        // update the tip.
        if (selectList.size() == selLimit) {
            applyFeature(selectList);
        }
    }

    /**
     * Downloads one demo photo behind a cancellable progress dialog. Cancel only dismisses the
     * dialog; the download is not stopped, but the success branch checks isShowing and so never
     * applies after a cancel.
     */
    private void downloadDemoPicture(PictureDemoItem item) {
        EventTracker.sendEvent("Features", feature == null ? "features" : feature.name, "模板照片");
        FeaturesProgressDialog progressDialog = new FeaturesProgressDialog(this, getString(R.string.Downloading), true);
        progressDialog.show();
        DownloadManager.getInstance().download(item.preview, item.getImageUrl(), item.getLocalPath(),
                (key, current, total, status) -> {
                    Log.e("FeaturesActivity", "update: " + Thread.currentThread().getName());
                    if (status == DownloadStatus.SUCCESS) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            // The listener is keyed; only the callback for this item's preview key
                            // starts the apply.
                            if (key.equals(item.preview)) {
                                List<FileItem> selectList = new ArrayList<>();
                                selectList.add(item);
                                // The listener may run off the main thread, so applying is moved
                                // to the UI thread.
                                runOnUiThread(() -> {
                                    onDemoReady(selectList);
                                });
                            }
                        }
                    } else if (status == DownloadStatus.FAIL) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.show(R.string.Network_error_Please_try_again);
                    } else {
                        if (key.equals(item.preview)) {
                            if (progressDialog.isShowing()) {
                                progressDialog.setProgress(current / (float) total);
                            }
                        }
                    }
                });
        progressDialog.setCancelListener(() -> {
            progressDialog.dismiss();
            EventTracker.sendEvent("模板照片", "点击", "取消");
        });
    }

    private void onDemoReady(List<FileItem> selectList) {
        applyFeature(selectList);
    }

    /**
     * Downloads the missing demo photos one at a time: each success removes the head of list (the
     * caller's list is changed) and recurses, and the empty list ends the chain by closing the
     * dialog and applying. If the dialog was closed by cancel, the chain stops without applying.
     */
    private void downloadDemoPictures(List<PictureDemoItem> list,
                                      List<FileItem> selectList,
                                      FeaturesProgressDialog progressDialog,
                                      int totalCount) {
        if (list.size() == 0) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                return;
            }
            applyFeature(selectList);
        } else {
            PictureDemoItem item = list.get(0);
            DownloadManager.getInstance().download(item.preview, item.getImageUrl(), item.getLocalPath(),
                    (key, current, total, status) -> {
                        Log.e("FeaturesActivity", "update: " + Thread.currentThread().getName());
                        if (status == DownloadStatus.SUCCESS) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                list.remove(0);
                                downloadDemoPictures(list, selectList, progressDialog, totalCount);
                            }
                        } else if (status == DownloadStatus.FAIL) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtil.show(R.string.Network_error_Please_try_again);
                        } else {
                            if (key.equals(item.preview)) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    // Overall progress = current item fraction × step + finished
                                    // items × step. With totalCount 2: halfway through the first
                                    // gives 0.5 × 0.5 + 0 = 0.25; halfway through the second gives
                                    // 0.5 × 0.5 + 1 × 0.5 = 0.75.
                                    float step = 1.0f / totalCount;
                                    progressDialog.setProgress((current / (float) total) * step + (totalCount - list.size()) * step);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Runs on the GL thread. A SurfaceTexture on texture id -1 only gives the view a surface.
     * onDrawFrame skips all drawing while textureId is -1.
     */
    private void initSurface() {
        textureId = -1;
        surfaceTexture = new SurfaceTexture(textureId);
        binding.textureView.setSurfaceTexture(surfaceTexture);
    }

    /**
     * Runs on a worker thread from applyFeature. A first detectFace pass filters out -100 (no
     * face) and -101 before the heavier detectLookLike call.
     */
    private void checkFace(Bitmap bitmap) {
        int result = FaceDetector.getInstance().detectFace(bitmap);
        if (result == -100) {
            ToastUtil.show(R.string.Unable_to_detect_facial);
            progressDialog.dismiss();
            return;
        }
        if (result == -101) {
            ToastUtil.show(R.string.Something_went_wrong);
            progressDialog.dismiss();
            return;
        }

        detectFaces();
    }

    /**
     * Snapshots faceRequestId before the blocking call; if a cancel or a newer request changed it
     * meanwhile, the result is dropped silently. On success the name is shown on the main thread,
     * the texture is set up on the GL thread, and the 30 ms tick loop starts.
     */
    private void detectFaces() {
        FaceResult[] results = new FaceResult[2];
        Celebrity celebrity = new Celebrity();
        int id = faceRequestId;
        // results and celebrity are output parameters filled by the detector; results[0] and
        // results[1] are later passed to effectRenderer.
        int result = FaceDetector.getInstance().detectLookLike(String.valueOf(id), results, celebrity);
        if (id != faceRequestId) {
            return;
        }

        if (result == -100) {
            ToastUtil.show(R.string.Unable_to_detect_facial);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        } else if (result == -102) {
            ToastUtil.show(R.string.Something_went_wrong);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        } else if (result == -103) {
            ToastUtil.show(R.string.Something_went_wrong);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }

        ThreadUtil.postToMain(() -> showCelebrityName(celebrity));
        binding.textureView.queueEvent(() -> onFaceDataReady(results));
        // Started here, in parallel with the queued GL event; the ticks also raise readyCount,
        // which unblocks frame grabbing.
        scheduleFrame();
    }

    private void showCelebrityName(Celebrity celebrity) {
        binding.tvCelebrityName.setText(celebrity.getName());
    }

    /**
     * Runs on the GL thread. results[1].bitmap becomes the texture, and setting textureId lets
     * onDrawFrame start drawing. If the bitmap is missing or recycled, nothing changes.
     */
    private void onFaceDataReady(FaceResult[] results) {
        Bitmap portraitBmp = results[1].bitmap;
        if (portraitBmp != null && !portraitBmp.isRecycled()) {
            textureId = OpenGlUtils.uploadBitmap(portraitBmp, -1, false);
            surfaceTexture = new SurfaceTexture(textureId);
            effectRenderer.setFaceResults(results[0], results[1]);
            binding.textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    /**
     * Posts one tick 30 ms ahead; each tick posts the next, so the loop runs until finished is
     * set.
     */
    private void scheduleFrame() {
        ThreadUtil.postToMainDelayed(() -> onFrameTick(), 30);
    }

    /**
     * Progress goes up 0.01 per 30 ms tick, so it passes 1.0 after 101 ticks, about 3 s. At that
     * point capturing stops and progress starts again from 0, so grabbing ends even if fewer than
     * six attempts happened.
     */
    private void onFrameTick() {
        if (finished) {
            return;
        }

        progress += 0.01f;
        if (progress > 1.0f) {
            capturing = false;
            progress = 0;
        }

        // The current surface texture is handed to the view again on every tick, before the next
        // tick is scheduled.
        binding.textureView.setSurfaceTexture(surfaceTexture);
        scheduleFrame();

        ++readyCount;
    }

    /**
     * The helper is made lazily and reused, so onRequestPermissionsResult can forward to the same
     * instance. Two permissions from the helper's list are requested along with CAMERA.
     */
    private void requestCameraPermission() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionHelper(FeaturesActivity.this,
                    granted -> onCameraPermissionResult(granted));
        }
        permissionRequester.requestPermissions(new String[]{PermissionHelper.PERMISSIONS[0],
                PermissionHelper.PERMISSIONS[1],
                Manifest.permission.CAMERA});
    }

    /**
     * On grant, a new timestamped .jpg under the images dir's "camera/" folder becomes the capture
     * target, shared through this app's FileProvider authority.
     */
    private void onCameraPermissionResult(boolean granted) {
        if (!granted) {
            permissionRequester.showMessageResource(R.string.no_camera_permission_tip);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            File file = com.prilaren.utils.FileUtils.createFile(PathManager.getInstance().getImagesDir() + "camera/" + System.currentTimeMillis() + ".jpg");
            file.setWritable(true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileprovider", file));

            // Stored just before launch so the result callback, which reads the static field,
            // finds this file.
            pendingCameraFile = file;
            cameraLauncher.launch(intent);
        } catch (SecurityException e) {
            permissionRequester.showMessageResource(R.string.no_camera_permission_tip);
            LogUtil.error("FeaturesActivity", "showCamera: ", e);
        } catch (Exception e) {
            LogUtil.error("FeaturesActivity", "showCamera: ", e);
        }
    }

    /**
     * Only RESULT_OK continues; the photo is wrapped as a one-item selection and goes through the
     * same applyFeature path as a gallery pick.
     */
    private void onCameraResult(File file, ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        if (file != null) {
            List<FileItem> tmp = new ArrayList<>();
            tmp.add(new FileItem(file.getAbsolutePath(), file.getName(), ""));
            applyFeature(tmp);
        }
    }

    /**
     * Dispatch on feature.feature. The downloadable cases follow one pattern: SUCCESS proceeds
     * now; FAIL shows a LoadingDialog, starts the download and marks the item ING; ING does
     * nothing, so a second tap while downloading does not start a second download. Unknown strings
     * do nothing.
     */
    private void applyFeature(List<FileItem> list) {
        if (feature == null) {
            return;
        }

        switch (feature.feature) {
            case "looklike": {
                // Every piece of capture state is reset before a new run. Raising faceRequestId
                // makes any in-flight detection drop its result, and fresh lists keep frames and
                // paths from an earlier run out of this one.
                pendingFiles = list;
                faceRequestId++;
                finished = false;
                frameCount = 0;
                progress = 0.0f;
                capturing = true;
                frameBitmaps = new ArrayList<>();
                tempPaths = new ArrayList<>();
                progressDialog = new FeaturesProgressDialog(this, getString(R.string.Applying), true);
                progressDialog.setCancelListener(() -> onApplyCancelled());
                progressDialog.show();
                // The bitmap is decoded on the main thread; only face detection moves to a worker.
                // A failed decode just closes the dialog.
                Bitmap bmp = BitmapUtil.decodeFile(list.get(0).getFilePath());
                if (bmp == null) {
                    progressDialog.dismiss();
                    return;
                }
                ThreadUtil.execute(() -> checkFace(bmp));
                break;
            }
            case "exposure": {
                Exposure exposure = ConfigManager.getInstance().getExposureById(feature.params.filterId);
                DownloadStatus downloadState = exposure.downloadState;
                if (downloadState == DownloadStatus.SUCCESS) {
                    applyDefault(list);
                    break;
                }
                if (downloadState == DownloadStatus.FAIL) {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.show();
                    DownloadManager.getInstance().download(exposure.name, exposure.getFileUrl(), exposure.getFileZipPath(),
                            (key, current, total, status) -> onExposureDownloadState(exposure, list, dialog, key, current, total, status));
                    exposure.downloadState = DownloadStatus.ING;
                }
                break;
            }
            case "portrait_city":
            case "template":
            case "bead_glass":
            case "orange":
            case "face":
            case "wallpaper": {
                Feature.Params params = feature.params;
                // filterId 0 means no extra resource, so it goes straight to processTemplate
                // below.
                if (params.filterId != 0) {
                    if ("art".equals(params.filterType)) {
                        ArtStyle artStyle = ConfigManager.getInstance().getArtStyleById(feature.params.filterId);
                        DownloadStatus downloadState = artStyle.downloadState;
                        if (downloadState == DownloadStatus.SUCCESS) {
                            processTemplate(list);
                            break;
                        }
                        // Only SUCCESS and FAIL leave the switch here; any other state falls
                        // through to the processTemplate call after these branches.
                        if (downloadState == DownloadStatus.FAIL) {
                            LoadingDialog dialog = new LoadingDialog(this);
                            dialog.show();
                            DownloadManager.getInstance().download(artStyle.name, artStyle.getModelUrl(), artStyle.getModelPath(),
                                    (key, current, total, status) -> onArtStyleTemplateDownloadState(artStyle, list, dialog, key, current, total, status));
                            artStyle.downloadState = DownloadStatus.ING;
                            break;
                        }
                    } else {
                        Filter filter = ConfigManager.getInstance().getFilterById(feature.params.filterId);
                        // A filter image already on disk counts as downloaded whatever state was
                        // stored.
                        if (new File(filter.getImagePath()).exists()) {
                            filter.downloadState = DownloadStatus.SUCCESS;
                        }
                        DownloadStatus downloadState = filter.downloadState;
                        if (downloadState == DownloadStatus.SUCCESS) {
                            processTemplate(list);
                            break;
                        }
                        if (downloadState == DownloadStatus.FAIL) {
                            LoadingDialog dialog = new LoadingDialog(this);
                            dialog.show();
                            DownloadManager.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(),
                                    (key, current, total, status) -> onFilterDownloadState(filter, list, dialog, key, current, total, status));
                            filter.downloadState = DownloadStatus.ING;
                            break;
                        }
                    }
                }
                processTemplate(list);
                break;
            }
            case "sticker":
            case "doodle":
            case "text":
            case "brushes":
                processTemplate(list);
                break;
            case "adjust":
            case "glitch":
            case "dispersion":
            case "sketch":
            case "filter4":
            case "blur":
            case "grid":
            case "blend":
            case "color":
            case "glory":
            case "shear":
                applyDefault(list);
                break;
            // Same download as the filter branch of the template case, but its listener continues
            // through onFilterDownloaded into applyDefault instead of processTemplate.
            case "filter": {
                Filter filter = ConfigManager.getInstance().getFilterById(feature.params.filterId);
                DownloadStatus downloadState = filter.downloadState;
                if (downloadState == DownloadStatus.SUCCESS) {
                    applyDefault(list);
                    break;
                }
                if (downloadState == DownloadStatus.FAIL) {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.show();
                    DownloadManager.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(),
                            (key, current, total, status) -> onFilterDownloadProgress(filter, list, dialog, key, current, total, status));
                    filter.downloadState = DownloadStatus.ING;
                }
                break;
            }
            // Art styles open the editor with the parse flag set, unlike the other direct cases
            // that go through applyDefault.
            case "art": {
                ArtStyle artStyle = ConfigManager.getInstance().getArtStyleById(feature.params.filterId);
                DownloadStatus downloadState = artStyle.downloadState;
                if (downloadState == DownloadStatus.SUCCESS) {
                    applyImageLayer(list, true);
                    break;
                }
                if (downloadState == DownloadStatus.FAIL) {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.show();
                    DownloadManager.getInstance().download(artStyle.name, artStyle.getModelUrl(), artStyle.getModelPath(),
                            (key, current, total, status) -> onArtStyleDownloadState(artStyle, list, dialog, key, current, total, status));
                    artStyle.downloadState = DownloadStatus.ING;
                }
                break;
            }
            case "watercolor": {
                Watercolor watercolor = ConfigManager.getInstance().getWatercolorById(feature.params.filterId);
                DownloadStatus downloadState = watercolor.downloadState;
                if (downloadState == DownloadStatus.SUCCESS) {
                    applyDefault(list);
                    break;
                }
                if (downloadState == DownloadStatus.FAIL) {
                    LoadingDialog dialog = new LoadingDialog(this);
                    dialog.show();
                    DownloadManager.getInstance().download(watercolor.name, watercolor.getFileUrl(), watercolor.getFileZipPath(),
                            (key, current, total, status) -> onWatercolorDownloadState(watercolor, list, dialog, key, current, total, status));
                    watercolor.downloadState = DownloadStatus.ING;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Cancel path for looklike. The new faceRequestId makes detectFaces drop a pending result,
     * finished ends the tick loop and capturing stops further grabs.
     */
    private void onApplyCancelled() {
        progressDialog.dismiss();
        faceRequestId++;
        finished = true;
        capturing = false;
    }

    /**
     * Builds a TemplateProject from params.name, falling back to feature.project when the name is
     * empty, with previews.get(1) as its preview, so at least two previews are needed. Sources, in
     * order: an existing unpacked dir, the zip bundled in assets, then a network download.
     */
    private void processTemplate(List<FileItem> list) {
        String templateName = feature.params.name;
        String previewImage = feature.previews.get(1);
        TemplateProject templateProject = new TemplateProject(true, templateName, previewImage, false,
                0, 0, 0, null, DownloadStatus.FAIL);
        if (TextUtils.isEmpty(templateProject.name)) {
            templateProject.name = feature.project;
        }

        String templateFileDir = templateProject.getFileDir();
        File fileDir = new File(templateFileDir);
        if (fileDir.exists()) {
            templateProject.downloadState = DownloadStatus.SUCCESS;
        } else {
            // When copying or unzipping the asset fails, the state stays FAIL and the download
            // branch below runs.
            boolean copied = com.prilaren.utils.FileUtils.copyAssetFile(MyApplication.appContext, templateProject.getAssetZipDir(), templateProject.getFileZipPath());
            if (copied) {
                if (templateProject.unZipFile()) {
                    FeaturesProgressDialog dialog = new FeaturesProgressDialog(this,
                            getString(R.string.Downloading), true);
                    dialog.show();
                    checkFontsAndApply(templateProject, dialog, list, templateProject, false);
                    return;
                }
            }
        }

        if (templateProject.downloadState == DownloadStatus.SUCCESS) {
            FeaturesProgressDialog dialog = new FeaturesProgressDialog(this,
                    getString(R.string.Downloading), true);
            dialog.show();
            checkFontsAndApply(templateProject, dialog, list, templateProject, false);
        } else if (templateProject.downloadState == DownloadStatus.FAIL) {
            FeaturesProgressDialog dialog = new FeaturesProgressDialog(this,
                    getString(R.string.Downloading), true);
            dialog.show();
            DownloadManager.getInstance().download(templateProject.name, templateProject.getFileUrl(), templateProject.getFileZipPath(),
                    (key, current, total, status) -> onTemplateDownloadState(templateProject, dialog, list, key, current, total, status));
            templateProject.downloadState = DownloadStatus.ING;
        }
    }

    /**
     * Collects every non-"default" font name (case-insensitive) from the template layers, and if
     * any reports status 0 it downloads the whole list before the feature resources. Both routes
     * end in openEditor through a dialog callback. The download flag tells onTemplateReady whether
     * a closed dialog should stop the flow.
     */
    private boolean checkFontsAndApply(TemplateProject templateProject, FeaturesProgressDialog dialog, List<FileItem> list, TemplateProject oriTempProject, boolean download) {
        List<String> fontNameList = new ArrayList<>(5);
        Template template = templateProject.getTemplate();
        // A template that fails to parse, or has no layers, ends the flow with an error dialog.
        if (template == null || template.templateLayers == null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
            return false;
        }

        boolean allFontsAvailable = true;
        for (int i = 0; i < template.templateLayers.size(); i++) {
            TemplateLayer templateLayer = template.templateLayers.get(i);
            TemplateLayer.Extra extra = templateLayer.extra;
            if (extra != null) {
                String fontName = extra.fontName;
                if (fontName != null && fontName.length() != 0 && !fontName.toLowerCase().equals("default")) {
                    fontNameList.add(fontName);
                    int fontStatus = TextFontHelper.instance.checkFontStatus(fontName);
                    if (fontStatus == 0) {
                        allFontsAvailable = false;
                    }
                }
            }
        }

        // The parsed template is dropped from the project before the project is sent on;
        // everything needed from it is already in fontNameList.
        templateProject.template = null;

        if (!allFontsAvailable) {
            TextFontHelper.instance.downloadFonts(fontNameList, fontNameList.size(), new TextFontHelper.FontDownloadListener() {
                @Override
                public void onComplete(boolean success) {
                    ThreadUtil.postToMain(() -> onFontsDownloaded(success, dialog, list, oriTempProject));
                }

                @Override
                public void onProgress(int finished, int all, float progress) {
                    ThreadUtil.postToMain(() -> {
                        // 字体下载占进度的后半段
                        float step = 0.5f / finished;
                        Log.e("FeaturesActivity", "onUpdate All: " + finished + ", " + all);
                        float progressValue = (finished - all) * step + step * progress + 0.5f;
                        if (progressValue > 1.0) {
                            progressValue = 1.0f;
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setProgress(progressValue);
                        }
                    });
                }
            });
        } else {
            FeatureHandlerHelper.checkFeatureResources(feature, Boolean.FALSE, dialog, (success, d) -> {
                onTemplateReady(download, list, oriTempProject, success, d);
            });
        }

        return allFontsAvailable;
    }

    /**
     * After fonts are downloaded, a closed dialog means the user cancelled, so nothing more
     * happens; otherwise the feature resources are checked next.
     */
    private void onFontsDownloaded(boolean success, FeaturesProgressDialog dialog, List<FileItem> list, TemplateProject oriTempProject) {
        if (success) {
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            FeatureHandlerHelper.checkFeatureResources(feature, Boolean.FALSE, dialog, (succ, d) -> {
                onFontsApplied(list, oriTempProject, succ, d);
            });
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        }
    }

    private void onFontsApplied(List<FileItem> list, TemplateProject oriTempProject, boolean succ, Dialog d) {
        if (succ) {
            if (d == null || !d.isShowing()) {
                return;
            }
            d.dismiss();
            openEditor(list, oriTempProject);
        } else {
            if (d != null) {
                d.dismiss();
            }
            new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        }
    }

    /**
     * Download listener for the template zip. The unzip runs inside the listener and only its
     * boolean result is posted to the main thread; progress updates are only logged.
     */
    private void onTemplateDownloadState(TemplateProject templateProject, FeaturesProgressDialog dialog, List<FileItem> list, String key, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            boolean unZipFile = templateProject.unZipFile();
            ThreadUtil.postToMain(() -> onTemplateDownloaded(unZipFile, templateProject, dialog, list));
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", templateProject.getFileUrl());
            ThreadUtil.postToMain(() -> onTemplateDownloadFailed(templateProject, dialog));
        } else {
            Log.e(key, current + "--" + total + "--" + status);
        }
    }

    /**
     * A successful unzip marks the project SUCCESS and continues to the font check with download
     * set to true.
     */
    private void onTemplateDownloaded(boolean unZipFile, TemplateProject templateProject, FeaturesProgressDialog dialog, List<FileItem> list) {
        if (unZipFile) {
            templateProject.downloadState = DownloadStatus.SUCCESS;
            checkFontsAndApply(templateProject, dialog, list, templateProject, true);
        } else {
            dialog.dismiss();
            new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
            templateProject.downloadState = DownloadStatus.FAIL;
        }
    }

    /**
     * When the template came from a download, a dialog that is no longer showing stops the flow;
     * when it came from disk or assets, the editor opens anyway.
     */
    private void onTemplateReady(boolean download, List<FileItem> list, TemplateProject oriTempProject, boolean success, Dialog d) {
        if (success) {
            if (download) {
                if (d == null || !d.isShowing()) {
                    return;
                }
                d.dismiss();
                openEditor(list, oriTempProject);
            } else {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                openEditor(list, oriTempProject);
            }
        } else {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        }
    }

    private void onTemplateDownloadFailed(TemplateProject templateProject, FeaturesProgressDialog dialog) {
        new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        templateProject.downloadState = DownloadStatus.FAIL;
        dialog.dismiss();
    }

    /**
     * The first selected photo becomes params.imagePath; the template project and feature travel
     * as extras, plus the captured PNG paths for looklike.
     */
    private void openEditor(List<FileItem> list, TemplateProject oriTempProject) {

        feature.params.imagePath = list.get(0).getFilePath();

        Intent intent = new Intent(FeaturesActivity.this, EditActivity.class);
        intent.putExtra("templateProject", oriTempProject);
        intent.putExtra("feature", feature);

        if ("looklike".equals(feature.feature)) {
            intent.putStringArrayListExtra("paths", tempPaths);
        }

        startActivity(intent);
        EventTracker.sendEvent("首页", "功能", "进入编辑页");
        EventTracker.sendEvent("Features", feature.name, "编辑");
        EventTracker.sendEvent("Features", "总编辑", "");
    }

    /**
     * Filter paths for the "filter" feature end in applyDefault; only filters have their new state
     * saved through ConfigManager.
     */
    private void onFilterDownloaded(Filter filter, List<FileItem> list, LoadingDialog dialog) {
        filter.downloadState = DownloadStatus.SUCCESS;
        ConfigManager.getInstance().updateFilterState(filter);

        applyDefault(list);

        dialog.dismiss();
    }

    private void onFilterDownloadFailed(Filter filter, LoadingDialog dialog) {
        new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        filter.downloadState = DownloadStatus.FAIL;

        dialog.dismiss();
    }

    /**
     * Art downloads from the "art" feature reopen applyImageLayer with parsing on; the template
     * route uses onArtStyleReady instead.
     */
    private void onArtStyleDownloaded(ArtStyle artStyle, List<FileItem> list, LoadingDialog dialog) {
        artStyle.downloadState = DownloadStatus.SUCCESS;

        applyImageLayer(list, true);

        dialog.dismiss();
    }

    private void onArtStyleDownloadFailed(ArtStyle artStyle, LoadingDialog dialog) {
        new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        artStyle.downloadState = DownloadStatus.FAIL;

        dialog.dismiss();
    }

    /**
     * Watercolor counts as ready only if the unzip done in the listener succeeded; otherwise it
     * returns to FAIL so the next tap downloads again.
     */
    private void onWatercolorDownloaded(boolean unZipFile, Watercolor filter, List<FileItem> list, LoadingDialog dialog) {
        if (unZipFile) {
            filter.downloadState = DownloadStatus.SUCCESS;
            applyDefault(list);
        } else {
            new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
            filter.downloadState = DownloadStatus.FAIL;
        }

        dialog.dismiss();
    }

    private void onWatercolorDownloadFailed(Watercolor filter, LoadingDialog dialog) {
        new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        filter.downloadState = DownloadStatus.FAIL;

        dialog.dismiss();
    }

    /**
     * Same unzip check as watercolor, for exposure resources.
     */
    private void onExposureUnzipped(boolean unZipFile, Exposure filter, List<FileItem> list, LoadingDialog dialog) {
        if (unZipFile) {
            filter.downloadState = DownloadStatus.SUCCESS;
            applyDefault(list);
        } else {
            new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
            filter.downloadState = DownloadStatus.FAIL;
        }

        dialog.dismiss();
    }

    private void onExposureDownloadFailed(Exposure filter, LoadingDialog dialog) {
        new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        filter.downloadState = DownloadStatus.FAIL;

        dialog.dismiss();
    }

    protected void applyDefault(List<FileItem> list) {
        applyImageLayer(list, false);
    }


    /**
     * Every direct edit path opens the editor with an ImageLayer project; parse is passed on
     * unchanged.
     */
    protected void applyImageLayer(List<FileItem> list, boolean parse) {
        openEditActivity(list, ImageLayer.class, parse);
    }


    /**
     * Needs a non-empty list whose first file exists; a deleted photo shows a toast and nothing
     * opens. A second selected photo is passed to the editor through feature.params.imagePath,
     * while the first one seeds the layer project.
     */
    protected void openEditActivity(List<FileItem> list, Class<? extends Layer> clazz, boolean parseImg) {

        if (list == null || list.size() <= 0) {
            return;
        }
        String filePath = list.get(0).getFilePath();
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastUtil.show(R.string.photo_been_deleted);
            return;
        }

        if (list.size() > 1) {
            feature.params.imagePath = list.get(1).getFilePath();
        }

        Project project = DataManager2.getInstance().createLayerProject(filePath, clazz);

        Intent intent = new Intent(FeaturesActivity.this, EditActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("feature", feature);

        // The caller's "fromTag" is sent on to the editor and also logged, combined with the
        // feature name.
        String fromTag = getIntent().getStringExtra("fromTag");
        if (fromTag != null) {
            EventTracker.sendSingleEvent(fromTag + "_" + feature.name + "_编辑");
            intent.putExtra("fromTag", fromTag);
        }

        startActivity(intent);
        EventTracker.sendEvent("首页", "功能", "进入编辑页");
        EventTracker.sendEvent("Features" , feature.name ,"编辑");
        EventTracker.sendEvent("Features" , "总编辑","");

        if (feature.haveUseFeatureDemo) {
            EventTracker.sendEvent("Features" , feature.name ,"模板照片_编辑");
        }
    }

    /**
     * Listener for the art download started by the "art" case; results are moved to the main
     * thread before dialogs are touched.
     */
    private void onArtStyleDownloadState(ArtStyle artStyle, List<FileItem> list, LoadingDialog dialog, String key, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(() -> {
                onArtStyleDownloaded(artStyle, list, dialog);
            });
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", artStyle.getModelUrl());
            ThreadUtil.postToMain(() -> {
                onArtStyleDownloadFailed(artStyle, dialog);
            });
        } else {
            Log.e(key, current + "--" + total + "--" + status);
        }
    }

    /**
     * Listener for the art download started by the template case; it finishes through
     * processTemplate instead of applyImageLayer.
     */
    private void onArtStyleTemplateDownloadState(ArtStyle artStyle, List<FileItem> list, LoadingDialog dialog, String key, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(() -> {
                onArtStyleReady(artStyle, list, dialog);
            });
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", artStyle.getModelUrl());
            ThreadUtil.postToMain(() -> {
                onArtStyleFailed(artStyle, dialog);
            });
        } else {
            Log.e(key, current + "--" + total + "--" + status);
        }
    }

    private void onArtStyleReady(ArtStyle artStyle, List<FileItem> list, LoadingDialog dialog) {
        artStyle.downloadState = DownloadStatus.SUCCESS;

        processTemplate(list);

        dialog.dismiss();
    }

    private void onArtStyleFailed(ArtStyle artStyle, LoadingDialog dialog) {
        new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        artStyle.downloadState = DownloadStatus.FAIL;

        dialog.dismiss();
    }

    /**
     * Listener for the filter download started by the template case; it finishes through
     * onFilterReady and processTemplate.
     */
    private void onFilterDownloadState(Filter filter, List<FileItem> list, LoadingDialog dialog, String key, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(() -> {
                onFilterReady(filter, list, dialog);
            });
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", filter.getImageUrl());
            ThreadUtil.postToMain(() -> {
                onFilterFailed(filter, dialog);
            });
        } else {
            Log.e(key, current + "--" + total + "--" + status);
        }
    }

    private void onFilterReady(Filter filter, List<FileItem> list, LoadingDialog dialog) {
        filter.downloadState = DownloadStatus.SUCCESS;
        ConfigManager.getInstance().updateFilterState(filter);

        processTemplate(list);

        dialog.dismiss();
    }

    private void onFilterFailed(Filter filter, LoadingDialog dialog) {
        new ErrorTipsDialog(this, getString(R.string.Something_went_wrong), getString(R.string.Got_it)).show();
        filter.downloadState = DownloadStatus.FAIL;

        dialog.dismiss();
    }

    /**
     * Listener for the filter download started by the "filter" case; it finishes through
     * onFilterDownloaded and applyDefault.
     */
    private void onFilterDownloadProgress(Filter filter, List<FileItem> list, LoadingDialog dialog, String key, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(() -> {
                onFilterDownloaded(filter, list, dialog);
            });
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", filter.getImageUrl());
            ThreadUtil.postToMain(() -> {
                onFilterDownloadFailed(filter, dialog);
            });
        } else {
            Log.e(key, current + "--" + total + "--" + status);
        }
    }

    /**
     * The unzip runs in the listener and only its result is posted to the main thread.
     */
    private void onExposureDownloadState(Exposure filter, List<FileItem> list, LoadingDialog dialog, String key, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            boolean unZipFile = filter.unZipFile();
            ThreadUtil.postToMain(() -> {
                onExposureUnzipped(unZipFile, filter, list, dialog);
            });
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", filter.getFileDir());
            ThreadUtil.postToMain(() -> {
                onExposureDownloadFailed(filter, dialog);
            });
        } else {
            Log.e(key, current + "--" + total + "--" + status);
        }
    }

    /**
     * Same pattern as the exposure listener: unzip in the listener, then the result goes to the
     * main thread.
     */
    private void onWatercolorDownloadState(Watercolor filter, List<FileItem> list, LoadingDialog dialog, String key, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            boolean unZipFile = filter.unZipFile();
            ThreadUtil.postToMain(() -> {
                onWatercolorDownloaded(unZipFile, filter, list, dialog);
            });
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", filter.getFileDir());
            ThreadUtil.postToMain(() -> {
                onWatercolorDownloadFailed(filter, dialog);
            });
        } else {
            Log.e(key, current + "--" + total + "--" + status);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only an OK result for request 2000 is handled. Without billing and without free-limit
        // access it offers the unlock dialog; otherwise the pro tags are refreshed.
        if (requestCode == 2000) {
            if (!BillingManager.isBillingReady() && !StatusManager.getInstance().isFreeLimitAvailable()) {
                showFeatureDialog();
            } else {
                updateTagVisibility();
            }
        }
    }

    /**
     * Shown only when there is a feature and the limit manager allows it for "Feature"; unlocking
     * refreshes the tags, and the dialog image is the last preview.
     */
    private void showFeatureDialog() {
        if (feature == null) {
            return;
        }
        if (!LimitProManager.getInstance().canShowLimitPro("Feature")) {
            return;
        }
        AdUnlockDialog unlockDialog = new AdUnlockDialog(this,
                "Feature", feature.name, new AdUnlockDialog.AdUnlockListener() {
            @Override
            public void onUnlocked() {
                updateTagVisibility();
            }

            @Override
            public void loadAdImage(ImageView imageView) {
                Feature.loadThumbnail(imageView, feature.previews.get(feature.previews.size() - 1));
            }
        });
        unlockDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to the helper created in requestCameraPermission, which calls
        // onCameraPermissionResult.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        // Only event type 1000 refreshes the pro tag; other events are ignored.
        if (event.getEventType() == 1000) {
            updateTagVisibility();
        }
    }

    @OnClick(R.id.iv_back)
    void clickBack() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a resume, frame grabbing waits for a new animation tick.
        readyCount = 0;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop events, end the tick loop and grabbing, close the dialog, release
        // the GL view and frame buffer, then recycle the held frames before super.
        EventBus.getDefault().unregister(this);
        finished = true;
        capturing = false;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        binding.textureView.release();
        if (frameBuffer != null) {
            frameBuffer.release();
        }
        if (frameBitmaps != null && frameBitmaps.size() > 0) {
            for (Bitmap bmp : frameBitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        super.onDestroy();
    }

    @OnClick({R.id.tv_album})
    void clickAlbum() {
        // The album label's selected state is the open/closed flag of the kinds panel.
        toggleAlbumPanel(!albumText.isSelected());
    }

    private void onVipClick(View view) {
        VipActivity.launchWithMenu(this, true, -1, -4);
        EventTracker.sendEvent("付费模板", feature.name, "joinpro进内购页");
    }

    /**
     * Both gallery hints are hidden first; when opening, the one matching the visible bar (pinned
     * or header) is shown. The panel height is max(pinned bars height, y) + footExtra, where y is
     * the album tab's top, plus the portrait row if shown, plus the album bar, minus scrollOffset.
     */
    private void toggleAlbumPanel(boolean show) {
        boolean albumBarShown = binding.albumTopBar.getVisibility() == View.VISIBLE;
        // Looked up through the activity, so this stays null while the header row is not attached;
        // both uses are guarded.
        TextView galleryHeaderHint = findViewById(R.id.tvGalleryFindHeaderHint);
        if (galleryHeaderHint != null) {
            galleryHeaderHint.setVisibility(View.GONE);
        }
        binding.tvGalleryFindHint.setVisibility(View.GONE);
        if (show) {
            int footExtra = 0;
            if (FeatureFlags.isGalleryEnabled()) {
                if (albumBarShown) {
                    binding.tvGalleryFindHint.setVisibility(View.VISIBLE);
                } else {
                    if (galleryHeaderHint != null) {
                        galleryHeaderHint.setVisibility(View.VISIBLE);
                    }
                }

                footExtra = ScreenUtil.dp2px(30.0f);
            }

            albumText.setSelected(true);
            binding.tvAlbumTop.setSelected(true);
            binding.kindsPanel.setVisibility(View.VISIBLE);
            // Example: tab at 600 px, portrait row hidden, bar 120 px, scrolled 200 px gives y =
            // 520; if scrolled 900 px, y = -180 and the max falls back to the pinned bars' height.
            float y = albumTabView.getY()
                    + (portraitLayout.getVisibility() == View.VISIBLE ? portraitLayout.getHeight() : 0)
                    + albumBarView.getHeight() - scrollOffset;
            ViewGroup.LayoutParams layoutParams = binding.kindsContainer.getLayoutParams();
            layoutParams.height = (int) Math.max(binding.portraitTopBar.getHeight() + binding.albumTopBar.getHeight(), y) + footExtra;
            binding.kindsContainer.setLayoutParams(layoutParams);
        } else {
            albumText.setSelected(false);
            binding.tvAlbumTop.setSelected(false);
            binding.kindsPanel.setVisibility(View.GONE);
        }
    }
}
