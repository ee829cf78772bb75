/*
 * Lets the user pick a photo from device albums, the camera, bundled demo pictures or
 * interactive-lesson pictures, then opens it for editing. onViewCreated reads the launching
 * intent's extras, shows any tutorial, builds the two lists and loads albums on a background
 * thread, then posts the default album back to the main thread. Each chosen path goes through
 * openFilter, openExposure or editPhoto depending on toolboxIndex; when the needed filter,
 * exposure or demo is not on disk, it is downloaded first. Download callbacks post to the main
 * thread and open the photo only if their dialog is still showing.
 */
package prilaren.com.pack.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.collage.CollagePhotosActivity;
import prilaren.com.pack.adapter.FileKindAdapter;
import prilaren.com.pack.adapter.GalleryItemAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.bean.FileKind;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.PictureDemoFilterItem;
import prilaren.com.pack.bean.PictureDemoItem;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.databinding.FragmentGalleryBinding;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.GallerySortDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.dialog.androidqcompat.HistoryProjectFindDialog;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class GalleryFragment extends BaseNewProjectFragment {
    /**
     * Static, so the request code and the camera's target file outlive this fragment instance
     * between startActivityForResult and onActivityResult.
     */
    private static int cameraRequestCode = 1000;
    private static File cameraPhotoFile;

    @BindView(R.id.tvAlbum)
    public TextView tvAlbum;

    @BindView(R.id.rvFileKind)
    WrapRecyclerView rvFileKind;
    @BindView(R.id.rlFileKind)
    RelativeLayout rlFileKind;

    @BindView(R.id.vFocusAlbum)
    View vFocusAlbum;

    @BindView(R.id.rvFileItem)
    RecyclerView rvFileItem;
    @BindView(R.id.btnSort)
    View btnSort;
    FragmentGalleryBinding binding;

    private GalleryItemAdapter itemAdapter;
    private Unbinder unbinder;
    private PermissionHelper permissionHelper;

    /**
     * Album list the side panel shows: index 0 is always the synthetic "All" album, followed by
     * fileKinds in the current sort order.
     */
    private List<FileKind> folderList = new ArrayList<>();
    /**
     * Every photo from every album, newest first; it backs the "All" album and is only appended
     * to, never cleared.
     */
    private List<FileItem> allFileItems = new ArrayList<>();
    private List<FileKind> fileKinds = new ArrayList<>();
    private FileKindAdapter kindAdapter = new FileKindAdapter();
    private AlbumNameListener albumNameListener;
    private GallerySortDialog sortDialog;
    /**
     * Last sort choice from the sort dialog; 0 means no sort has been applied yet.
     */
    private int sortType = 0;

    private int toolboxIndex;
    private int toolboxSubIndex;

    @BindView(R.id.tvPortraitHint)
    TextView tvPortraitHint;

    /**
     * Set by showInteractiveTutorial before setupViews passes it to the item adapter, so that call
     * order matters.
     */
    @Nullable
    private Interactive currentInteractive;

    private boolean willHideCanvas;
    private boolean willShowCollage;

    /**
     * Runs on the main thread once a demo download succeeds. A dismissed dialog means the user
     * cancelled, so nothing opens; the preview check ties the finished download to the item that
     * started it.
     */
    private void openAfterDownload(ProgressDialog dialog, String preview, PictureDemoItem item) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (preview.equals(item.preview)) {
                if (PictureDemoHelper.usesSubIndex(toolboxIndex)) {
                    openFilter(item.getLocalPath());
                } else if (toolboxIndex == 12) {
                    openExposure(item.getLocalPath());
                } else {
                    editPhoto(item.getLocalPath());
                }
            }
        }
    }

    /**
     * Download callback for demo pictures, which may arrive off the main thread, so every UI
     * change is posted. Progress is cast to float before dividing so the integer division does not
     * truncate, e.g. 512 of 2048 bytes gives 0.25.
     */
    private void onDemoDownloadUpdate(ProgressDialog dialog, PictureDemoItem item, String preview, long current, long total, DownloadStatus status) {
        Log.e("GalleryFragment", "update: " + Thread.currentThread().getName());
        if (status == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(() -> openAfterDownload(dialog, preview, item));
        } else if (status == DownloadStatus.FAIL) {
            ThreadUtil.postToMain(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtil.showMessage(R.string.Network_error_Please_try_again);
            });
        } else {
            if (preview.equals(item.preview)) {
                if (dialog != null && dialog.isShowing()) {
                    ThreadUtil.postToMain(() -> dialog.setProgress((float) current / (float) total));
                }
            }
        }
    }

    /**
     * Main-thread end of an exposure download; isSuccess is the result of unzipping, not just of
     * the transfer. The photo opens only if the dialog is still showing, and the dialog is
     * dismissed in both outcomes.
     */
    private void onExposureDownloaded(boolean isSuccess, Exposure item, ProgressDialog dialog, String itemPath) {
        if (isSuccess) {
            item.downloadState = DownloadStatus.SUCCESS;
            if (dialog != null && dialog.isShowing()) {
                editPhoto(itemPath);
            }
        } else {
            if (getContext() != null) {
                new ErrorTipsDialog(getContext(), getString(R.string.Network_error_Please_try_again), getString(R.string.Got_it)).show();
            }
            item.downloadState = DownloadStatus.FAIL;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Marks the exposure failed so a later openExposure call starts a new download instead of
     * treating it as done.
     */
    private void onExposureDownloadFailed(Exposure item, ProgressDialog dialog) {
        if (getContext() != null) {
            new ErrorTipsDialog(getContext(), getString(R.string.Network_error_Please_try_again), getString(R.string.Got_it)).show();
        }
        item.downloadState = DownloadStatus.FAIL;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Unzipping runs here, on the callback's thread, before the result is handed to the main
     * thread.
     */
    private void onExposureDownloadUpdate(Exposure item, ProgressDialog dialog, String itemPath, String tag, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            boolean isSuccess = item.unZipFile();
            ThreadUtil.postToMain(() -> onExposureDownloaded(isSuccess, item, dialog, itemPath));
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", item.getFileDir());
            ThreadUtil.postToMain(() -> onExposureDownloadFailed(item, dialog));
        } else {
            Log.e(tag, current + "--" + total + "--" + status);
        }
    }

    /**
     * Stores the new state in ConfigManager as well, so later lookups through getFilterById see
     * the filter as downloaded.
     */
    private void onFilterDownloaded(Filter item, LoadingDialog dialog, String itemPath) {
        item.downloadState = DownloadStatus.SUCCESS;
        ConfigManager.getInstance().updateFilterState(item);
        if (dialog != null && dialog.isShowing()) {
            editPhoto(itemPath);
            dialog.dismiss();
        }
    }

    /**
     * Sets FAIL, the one state in which openFilter starts a download, so the user can retry.
     */
    private void onFilterDownloadFailed(Filter item, LoadingDialog dialog) {
        if (getContext() != null) {
            new ErrorTipsDialog(getContext(), getString(R.string.Network_error_Please_try_again), getString(R.string.Got_it)).show();
        }
        item.downloadState = DownloadStatus.FAIL;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onFilterDownloadUpdate(Filter item, LoadingDialog dialog, String itemPath, String tag, long current, long total, DownloadStatus status) {
        if (status == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(() -> onFilterDownloaded(item, dialog, itemPath));
        } else if (status == DownloadStatus.FAIL) {
            Log.e("download failed", item.getImageUrl());
            ThreadUtil.postToMain(() -> onFilterDownloadFailed(item, dialog));
        } else {
            Log.e(tag, current + "--" + total + "--" + status);
        }
    }

    /**
     * Resets the "haveUseToolboxDemo" extra on the activity's intent for every tap; only the
     * demo-picture branch sets it to 1. Icon tiles run their own action, and any other item is a
     * real photo routed the same way as a camera shot.
     */
    private void onFileItemClick(FileItem item, int type, List data, int position) {
        getActivity().getIntent().putExtra("haveUseToolboxDemo", 0);
        EventTracker.logTaggedEvent("首页", "新建项目", "选择图片");
        switch (item.getType()) {
            case ICON_CAMERA:
                clickCamera();
                break;
            case ICON_PHOTO_COLLAGE:
                openCollage();
                break;
            case ICON_CANVAS:
                EventTracker.logTaggedEvent("新建", "Canvas", "点击");
                // Canvas and free-photo taps are handed to PictureDemoHelper's shared callback and
                // do nothing if none is registered.
                PictureDemoHelper.IconClickCallback canvasCallback = PictureDemoHelper.instance.callback;
                if (canvasCallback != null) {
                    canvasCallback.onCanvasClick();
                }
                break;
            case ICON_FREE_PHOTOS:
                EventTracker.logTaggedEvent("新建", "免费图片", "点击");
                PictureDemoHelper.IconClickCallback freePhotosCallback = PictureDemoHelper.instance.callback;
                if (freePhotosCallback != null) {
                    freePhotosCallback.onFreePhotosClick();
                }
                break;
            case PICTURE_DEMO:
                getActivity().getIntent().putExtra("haveUseToolboxDemo", 1);
                EventTracker.logTaggedEvent("首页工具箱", ToolboxReorderHelper.getToolboxName(toolboxIndex), "模板照片");
                PictureDemoItem demoItem = (PictureDemoItem) item;
                // A demo already on disk opens from item.getFilePath(); otherwise it is downloaded
                // and later opened from item.getLocalPath().
                if (PictureDemoHelper.instance.existsLocally(demoItem)) {
                    if (PictureDemoHelper.usesSubIndex(toolboxIndex)) {
                        openFilter(item.getFilePath());
                    } else if (toolboxIndex == 12) {
                        openExposure(item.getFilePath());
                    } else {
                        editPhoto(item.getFilePath());
                    }
                } else {
                    downloadDemoThenOpen(demoItem);
                }
                break;
            default:
                if (PictureDemoHelper.usesSubIndex(toolboxIndex)) {
                    openFilter(item.getFilePath());
                } else if (toolboxIndex == 12) {
                    openExposure(item.getFilePath());
                } else {
                    editPhoto(item.getFilePath());
                }
                break;
        }
    }

    /**
     * Called by the album list adapter; it updates the title and any listener, swaps the grid's
     * items, then collapses the panel.
     */
    private void onAlbumSelected(FileKind kind) {
        tvAlbum.setText(kind.getKindName());
        if (albumNameListener != null) {
            albumNameListener.onAlbumNameChanged(kind.getKindName());
        }
        itemAdapter.setItems(kind.getFileItems());
        animateAlbumList(false);
    }

    /**
     * Runs posted after the background load, when the view may be gone; the tvAlbum null check
     * covers that, since unbinding clears bound fields.
     */
    private void showDefaultAlbum() {
        if (tvAlbum == null) return;
        kindAdapter.setKinds(folderList);
        tvAlbum.setText(folderList.get(0).getKindName());
        itemAdapter.setItems(folderList.get(0).getFileItems());
    }

    /**
     * Runs on a worker thread started by setupViews. Items from all albums are merged and sorted
     * newest first; a comparison that throws counts as equal (0), so an item with a missing date
     * keeps no fixed place instead of aborting the sort.
     */
    private void loadFileKinds() {
        fileKinds = DataManager2.getInstance().loadFileKinds();
        for (FileKind kind : fileKinds) {
            allFileItems.addAll(kind.getFileItems());
        }
        Collections.sort(allFileItems, (t0, t1) -> {
            try {
                return t1.getDate().compareTo(t0.getDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        });
        FileKind fileKindAll = new FileKind(MyApplication.appContext.getString(R.string.All), allFileItems);
        folderList.add(fileKindAll);
        folderList.addAll(fileKinds);
        if (folderList.size() > 0) {
            // Adapters and views are only touched on the main thread.
            ThreadUtil.postToMain(() -> {
                showDefaultAlbum();
            });
        }
    }

    /**
     * Leaves the whole activity with RESULT_CANCELED; getActivity() is null once the fragment is
     * detached.
     */
    private void clickBack() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * The helper is created once and reused; its callback, onCameraPermissionResult, runs after
     * onRequestPermissionsResult forwards the system's answer.
     */
    private void clickCamera() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this, this::onCameraPermissionResult);
        }
        permissionHelper.requestPermissions(new String[]{
                PermissionHelper.PERMISSIONS[0],
                PermissionHelper.PERMISSIONS[1],
                Manifest.permission.CAMERA});
    }

    /**
     * Closing the lesson also closes the gallery, and the event logged depends on the lesson id.
     */
    private void onInteractiveCloseClick(InteractiveDialog dialog, Interactive interactive) {
        dialog.dismiss();
        clickBack();
        if (interactive.id == 1) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_多图层_步骤二_关闭相册");
        } else if (interactive.id == 3) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_图层相关_步骤五_关闭相册");
        }
    }

    /**
     * Opens the lesson's own picture straight away, skipping the gallery grid.
     */
    private void onInteractiveDemoClick(InteractiveDialog dialog, Interactive interactive) {
        dialog.dismiss();
        editPhoto(GalleryItemAdapter.getInteractiveImagePath(interactive));
        if (interactive.id == 1) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_多图层_步骤二_点击demo图");
        }
    }

    private void onPortraitHintClick(View v) {
        new HistoryProjectFindDialog(getContext(), 1).show();
    }

    public interface AlbumNameListener {
        void onAlbumNameChanged(String name);
    }

    public void setAlbumNameListener(AlbumNameListener albumNameListener) {
        this.albumNameListener = albumNameListener;
    }

    // 选择相册list
    private void animateAlbumList(boolean doExpand) {
        // The panel animates between 0 and three quarters of the grid's current height, e.g. a
        // 1200 px grid gives 900 px.
        int end = rvFileItem.getHeight() * 3 / 4;
        if (doExpand) {
            tvAlbum.setSelected(true);
            // After the first expansion the sort-button guide is shown once; the preference flag
            // is cleared before showing so it never repeats.
            AnimationUtil.showWithListener(rlFileKind, 0, end, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (getContext() != null
                            && PrefsManager.getInstance().getPrefs().getBoolean("isGuideReorderFolds", true)) {
                        PrefsManager.getInstance().getPrefs().putBoolean("isGuideReorderFolds", false);
                        new guide.library.core.GuideBuilder(getContext())
                                .setCancelable(true)
                                .setOnDismissListener(() -> {})
                                .addHighlight(btnSort, R.layout.dialog_guide_reorder_folds, new guide.library.core.position.DefaultPosition(),
                                        new guide.library.core.shape.DefaultShape())
                                .show();
                    }
                }
            });
        } else {
            tvAlbum.setSelected(false);
            // The panel is hidden only when the collapse ends; the null check covers a view
            // unbound during the animation.
            AnimationUtil.collapseWithListener(rlFileKind, end, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (rlFileKind != null) {
                        rlFileKind.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @OnClick({R.id.tvAlbum, R.id.ivCamera, R.id.ivBack, R.id.btnSort})
    void OnClick(View v) {
        int id = v.getId();
        // Taps that come too quickly after the previous one are dropped before any action runs.
        if (FastClickHelper.isFastClick(v)) return;
        if (id == R.id.ivBack) {
            clickBack();
        } else if (id == R.id.tvAlbum) {
            toggleAlbum();
        } else if (id == R.id.ivCamera) {
            clickCamera();
        } else if (id == R.id.btnSort) {
            showSortDialog();
        }
    }

    private void openCollage() {
        EventTracker.logEvent("新建_collage_点击");
        // Opens the collage picker, passing 10 as selectPhotosCount.
        Intent intent = new Intent(getContext(), CollagePhotosActivity.class);
        intent.putExtra("gaType", 1);
        intent.putExtra("selectPhotosCount", 10);
        startActivity(intent);
    }

    private void showSortDialog() {
        // One dialog is kept and reused; the callback is set again on each show, and the current
        // sortType is passed so the dialog opens on the active choice.
        if (sortDialog == null) {
            sortDialog = new GallerySortDialog(getActivity());
        }
        EventTracker.logEvent("展开相册列表_点击排序");
        sortDialog.setSortCallback(this::sortFileKinds);
        sortDialog.showWithSortType(sortType);
    }

    private void setupPortraitHint() {
        // When enabled, 40 dp of bottom padding with clipToPadding off lets the last grid row
        // scroll clear of the underlined hint link.
        if (!FeatureFlags.isPortraitHintEnabled()) {
            binding.tvFindHistoryProject.setVisibility(View.GONE);
        } else {
            binding.rvFileItem.setPadding(0, 0, 0, ScreenUtil.dp2px(40.0F));
            binding.rvFileItem.setClipToPadding(false);
            binding.tvFindHistoryProject.setVisibility(View.VISIBLE);
            binding.tvFindHistoryProject.setPaintFlags(binding.tvFindHistoryProject.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            binding.tvFindHistoryProject.setOnClickListener(this::onPortraitHintClick);
        }
    }

    /**
     * tvAlbum's selected state doubles as the panel's expanded flag, flipped inside
     * animateAlbumList.
     */
    public void toggleAlbum() {
        if (tvAlbum == null) return;
        if (!tvAlbum.isSelected()) {
            animateAlbumList(true);
        } else {
            animateAlbumList(false);
        }
    }

    /**
     * Cancelling only dismisses the dialog; the download callback later sees that it is not
     * showing and opens nothing.
     */
    private void downloadDemoThenOpen(PictureDemoItem item) {
        ProgressDialog dialog = new ProgressDialog(getContext(), getString(R.string.Downloading));
        dialog.show();
        DownloadManager.getInstance().download(item.preview, item.getImageUrl(), item.getLocalPath(), (preview, current, total, status) -> {
            onDemoDownloadUpdate(dialog, item, preview, current, total, status);
        });
        dialog.setCancelCallback(() -> {
            EventTracker.logTaggedEvent("模板照片", "点击", "取消");
            dialog.dismiss();
        });
    }

    private void openExposure(String itemPath) {
        // Only the first configured exposure is used. It is edited at once when missing or already
        // downloaded; otherwise its zip is downloaded and unzipped first.
        Exposure exposure = ConfigManager.getInstance().getExposures().get(0);
        if (exposure == null) {
            editPhoto(itemPath);
            return;
        }
        if (exposure.downloadState == DownloadStatus.SUCCESS) {
            editPhoto(itemPath);
            return;
        }
        ProgressDialog dialog = new ProgressDialog(getContext(), getString(R.string.Downloading));
        dialog.show();
        DownloadManager.getInstance().download(exposure.name, exposure.getFileUrl(), exposure.getFileZipPath(), (tag, current, total, status) -> {
            onExposureDownloadUpdate(exposure, dialog, itemPath, tag, current, total, status);
        });
        // Marked as in progress right after the download is started.
        exposure.downloadState = DownloadStatus.ING;
    }

    private void openFilter(String itemPath) {
        Feature.Params params;
        try {
            // With the default toolboxSubIndex of -1, get throws and the catch falls back to plain
            // editing; any other failure reading the params does the same.
            PictureDemoFilterItem item = PictureDemoHelper.instance.getMagicFilters().get(toolboxSubIndex);
            params = item.params;
        } catch (Exception e) {
            editPhoto(itemPath);
            return;
        }
        Filter filter = ConfigManager.getInstance().getFilterById(params.filterId);
        if (filter == null) {
            editPhoto(itemPath);
            return;
        }
        // SUCCESS edits at once, FAIL starts a download, and any other state, such as one already
        // in progress, only shows a "Downloading" tip.
        if (filter.downloadState == DownloadStatus.SUCCESS) {
            editPhoto(itemPath);
        } else if (filter.downloadState == DownloadStatus.FAIL) {
            LoadingDialog dialog = new LoadingDialog(getContext());
            dialog.show();
            DownloadManager.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(), (tag, current, total, status) -> {
                onFilterDownloadUpdate(filter, dialog, itemPath, tag, current, total, status);
            });
            filter.downloadState = DownloadStatus.ING;
        } else {
            new ErrorTipsDialog(getContext(), getString(R.string.Downloading), getString(R.string.Got_it)).show();
        }
    }

    /**
     * Must run after showInteractiveTutorial, since the adapter config reads currentInteractive.
     * The grid has 4 columns; albums load off the main thread and are shown later by
     * showDefaultAlbum.
     */
    private void setupViews() {
        itemAdapter = new GalleryItemAdapter();
        itemAdapter.setConfig(toolboxIndex, toolboxSubIndex, willHideCanvas, willShowCollage, currentInteractive);
        rvFileItem.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvFileItem.setHasFixedSize(true);
        rvFileItem.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(this::onFileItemClick);

        rvFileKind.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFileKind.setHasFixedSize(true);
        rvFileKind.setAdapter(kindAdapter);
        kindAdapter.setListener(this::onAlbumSelected);
        ThreadUtil.execute(this::loadFileKinds);
    }

    /**
     * Lesson id and step come from the intent; only lessons 1, 3 and 10 get the guide dialog, and
     * isUseSelfPic skips it entirely.
     */
    private void showInteractiveTutorial() {
        if (getActivity().getIntent().getBooleanExtra("isUseSelfPic",false)) {
            return;
        }
        int interactiveId = getActivity().getIntent().getIntExtra("interactiveId", 0);
        int stepIdx = getActivity().getIntent().getIntExtra("stepIdx", 0);
        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(interactiveId);
        if (interactive == null) return;
        currentInteractive = interactive;
        if (interactive.id == 1 || interactive.id == 3 || interactive.id == 10) {
            InteractiveDialog dialog = new InteractiveDialog(getContext(), interactive);
            dialog.setStep(stepIdx, 1,false);
            dialog.setOnCloseClick(() -> {
                onInteractiveCloseClick(dialog, interactive);
            });
            dialog.setOnDemoClick(() -> {
                onInteractiveDemoClick(dialog, interactive);
            });
            dialog.show();
            // the lesson's picture (after the headers of the default album, which lists allFileItems) lies below the
            // guide's panel, under its highlight, whose taps go to the picture's album item
            View panel = dialog.findViewById(R.id.rootView), frame = (View) panel.getParent();
            View[] demo = new View[1];
            // Touches inside the highlight are passed to the grid cell holding the lesson picture,
            // once that cell has been found.
            dialog.setTouchHandler(rvFileItem, ev -> demo[0] != null && demo[0].dispatchTouchEvent(ev));
            // Pads the grid's top so it starts below the panel: panel bottom on screen minus grid
            // top, never negative. E.g. panel top 200, height 300 and grid top 100 give 400 px.
            panel.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                int[] at = new int[2], to = new int[2];
                rvFileItem.getLocationOnScreen(at);
                v.getLocationOnScreen(to);
                rvFileItem.setPadding(0, Math.max(0, to[1] + v.getHeight() - at[1]), 0, 0);
            });
            rvFileItem.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                // The lesson cell is the one just before the photos, e.g. 20 adapter items with 16
                // photos gives position 3; if it is not laid out yet, no highlight is set.
                demo[0] = rvFileItem.getLayoutManager().findViewByPosition(itemAdapter.getItemCount() - allFileItems.size() - 1);
                if (demo[0] == null) return;
                View picture = demo[0].findViewById(R.id.ivShow);
                int[] at = new int[2], to = new int[2];
                picture.getLocationOnScreen(at);
                frame.getLocationOnScreen(to);
                // The highlight's left and bottom offsets are measured from the dialog's frame, so
                // the bottom is the frame's bottom minus the picture's bottom edge.
                dialog.setHighlightRect(at[0] - to[0], -2, -2, to[1] + frame.getHeight() - at[1] - picture.getHeight(), picture.getWidth(), picture.getHeight());
            });
        }
    }

    /**
     * On denial a message is shown and no intent is sent. On success the camera writes full size
     * into a fixed file under the ".camera" folder, shared through this app's FileProvider
     * authority, and onActivityResult picks it up.
     */
    private void onCameraPermissionResult(boolean granted) {
        if (!granted) {
            permissionHelper.showMessageResource(R.string.no_camera_permission_tip);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            String path = PathManager.getInstance().getBaseDir() + ".camera";
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            String fileName = "/TempPhoto.jpg";
            // Every capture reuses the same file name, so each shot overwrites the previous one.
            cameraPhotoFile = FileUtils.getFile(path + fileName);
            cameraPhotoFile.setWritable(true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(MyApplication.appContext, MyApplication.appContext.getApplicationInfo().packageName + ".fileprovider", cameraPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, cameraRequestCode);
        } catch (SecurityException e) {
            // A SecurityException while sharing or launching is shown with the same message as a
            // denied permission.
            permissionHelper.showMessageResource(R.string.no_camera_permission_tip);
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 is ignored; 1 to 3 sort by name, time and size ascending, 4 to 6 descending. Only the
     * real albums are sorted; "All" is rebuilt and put back at the front.
     */
    private void sortFileKinds(int type) {
        if (type == 0) return;
        sortType = type;
        switch (type) {
            case 1: //名称升序
                Collections.sort(fileKinds, (t0, t1) -> {
                    try {
                        return t0.getKindName().compareTo(t1.getKindName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                break;
            case 2: //时间升序
                Collections.sort(fileKinds, (t0, t1) -> {
                    try {
                        return (int) (t0.dateModified - t1.dateModified);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                break;
            case 3: //照片总量由少到多
                Collections.sort(fileKinds, (t0, t1) -> {
                    try {
                        return t0.getSize() - t1.getSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                break;
            case 4: //名称降序
                Collections.sort(fileKinds, (t0, t1) -> {
                    try {
                        return t1.getKindName().compareTo(t0.getKindName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                break;
            case 5: //时间降序
                Collections.sort(fileKinds, (t0, t1) -> {
                    try {
                        return (int) (t1.dateModified - t0.dateModified);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                break;
            case 6: //照片总量由多到少
                Collections.sort(fileKinds, (t0, t1) -> {
                    try {
                        return t1.getSize() - t0.getSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                });
                break;
            default:
                break;
        }

        // The selected album is read before the list is rebuilt, then re-selected so the choice
        // survives reordering.
        FileKind selectedKind = kindAdapter.getSelectedKind();
        FileKind fileKindAll = new FileKind(getString(R.string.All), allFileItems);
        folderList.clear();
        folderList.add(fileKindAll);
        folderList.addAll(fileKinds);
        kindAdapter.notifyDataSetChanged();
        kindAdapter.selectKind(selectedKind);
    }

    // Fragment lifecycle
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures are ignored; a good shot is routed like a gallery pick.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == cameraRequestCode && cameraPhotoFile != null) {
            if (PictureDemoHelper.usesSubIndex(toolboxIndex)) {
                openFilter(cameraPhotoFile.getAbsolutePath());
            } else if (toolboxIndex == 12) {
                openExposure(cameraPhotoFile.getAbsolutePath());
            } else {
                editPhoto(cameraPhotoFile.getAbsolutePath());
            }
            EventTracker.logTaggedEvent("首页", "新建项目", "选择相机");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View binding and ButterKnife both bind to this one root view.
        binding = FragmentGalleryBinding.inflate(getLayoutInflater(), container, false);
        View rootView = binding.getRoot();
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife fields; code posted later checks them for null.
        unbinder.unbind();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the helper made in clickCamera requests permissions, so with no helper there is
        // nothing to forward.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing toolboxSubIndex defaults to -1, which makes openFilter fall back to plain
        // editing.
        toolboxIndex = getActivity().getIntent().getIntExtra("toolboxIndex", 0);
        toolboxSubIndex = getActivity().getIntent().getIntExtra("toolboxSubIndex", -1);

        willHideCanvas = getActivity().getIntent().getBooleanExtra("willHideCanvas", false);
        willShowCollage = getActivity().getIntent().getBooleanExtra("willShowCollage", false);

        // Must come before setupViews, because it sets currentInteractive, which the item
        // adapter's config reads.
        showInteractiveTutorial();

        setupViews();

        setupPortraitHint();

        // The portrait hint is shown only for toolbox index 8.
        if (toolboxIndex == 8) {
            tvPortraitHint.setVisibility(View.VISIBLE);
        } else {
            tvPortraitHint.setVisibility(View.GONE);
        }
    }
}
