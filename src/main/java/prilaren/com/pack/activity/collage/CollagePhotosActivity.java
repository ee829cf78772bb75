/*
 * Lets the user pick one or more photos from device albums, then either returns the paths to the
 * caller or opens CollageActivity with them, depending on the fromType extra. onCreate reads the
 * intent extras and sets up two lists: a four-column grid of the current album, driven by
 * galleryAdapter, and a horizontal strip of chosen photos, driven by pictureAdapter. Each
 * adapter's callback pushes its list into the other and then refreshes the counter and the Next
 * button through updateChooseState. Albums load on a worker thread into fileKinds and are merged,
 * sorted by date descending, into allFileItems. shownKinds holds that merged All entry first,
 * followed by fileKinds, for the album drawer. The drawer can be re-sorted, and a camera shot is
 * copied into the gallery, added to the lists and selected.
 */
package prilaren.com.pack.activity.collage;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cerdillac.phototoom.R;
import com.prilaren.ad.admob.banner.BannerAdFragmentActivity;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import guide.library.core.GuideBuilder;
import guide.library.core.position.DefaultPosition;
import guide.library.core.shape.DefaultShape;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.adapter.FileKindAdapter;
import prilaren.com.pack.adapter.collage.CollageGalleryItemAdapter;
import prilaren.com.pack.adapter.collage.CollagePictureItemAdapter;
import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.bean.FileKind;
import prilaren.com.pack.databinding.ActivityCollagePhotosBinding;
import prilaren.com.pack.dialog.GallerySortDialog;
import prilaren.com.pack.dialog.androidqcompat.HistoryProjectFindDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The inherited setBannerVisible controls the ad banner that updateAdBanner toggles.
 */
public class CollagePhotosActivity extends BannerAdFragmentActivity {

    /**
     * View binding of the same layout, used here only for tvAndroidQTip; the other views are
     * ButterKnife fields bound to the same content view.
     */
    ActivityCollagePhotosBinding binding;

    /**
     * Caller-chosen mode read from the intent, defaulting to 0. It decides whether the selection
     * is returned (1, 2) or forwarded to CollageActivity (0, 3, 4), whether the picture tab is
     * shown, and whether Next needs an exact count.
     */
    private int fromType;

    private static int cameraRequestCode = 1000;
    /**
     * Static, so the temp file of the pending capture is still referenced in onActivityResult; it
     * is reassigned on each capture.
     */
    private static File cameraFile;
    /**
     * Photo limit, defaulting to 10; it is passed to galleryAdapter and, for fromType 3, is the
     * exact count Next requires.
     */
    private int selectPhotosCount;
    private int collageLayoutId;
    /**
     * Only the value 1 makes clickBack log an analytics event.
     */
    private int gaType;

    private PermissionHelper permissionHelper;
    // adapter
    private CollageGalleryItemAdapter galleryAdapter;
    private CollagePictureItemAdapter pictureAdapter;
    /**
     * Created on the first sort click and reused afterwards.
     */
    private GallerySortDialog sortDialog;

    // view
    @BindView(R.id.tabPictures)
    View tabPictures;

    @BindView(R.id.tvAlbum)
    TextView tvAlbum;
    @BindView(R.id.rvFileItem)
    RecyclerView rvFileItem;  // 格子的list
    @BindView(R.id.rvFileKind)
    WrapRecyclerView rvFileKind;  // 抽屉 list
    @BindView(R.id.rlFileKind)
    RelativeLayout rlFileKind;  // 抽屉 layout
    @BindView(R.id.btnSort)
    View btnSort;   // 排序按钮

    @BindView(R.id.rvChoosePictures)
    RecyclerView rvChoosePictures;  // 所选取图片list
    @BindView(R.id.tvChoosePictures)
    TextView tvChoosePictures;
    @BindView(R.id.btnDeletePictures)
    View btnDeletePictures;   // 删除按钮
    @BindView(R.id.btnNext)
    View btnNext;

    // data
    List<FileKind> shownKinds = new ArrayList<>();  // 第一项为All
    /**
     * Every item of every kind, shared by reference with the All kind, so a camera shot added here
     * also appears under All.
     */
    List<FileItem> allFileItems = new ArrayList<>();
    List<FileKind> fileKinds = new ArrayList<>();
    FileKindAdapter kindAdapter = new FileKindAdapter();

    private Unbinder unbinder;

    /**
     * Runs on a worker thread started by initFileList. It fills allFileItems and shownKinds there,
     * then posts refreshKindShown to the main thread, so adapters and views are touched only on
     * the UI thread.
     */
    private void loadFileKinds() {
        fileKinds = DataManager2.getInstance().loadFileKinds();
        for (FileKind kind : fileKinds) {
            allFileItems.addAll(kind.getFileItems());
        }
        // Newest first by getDate; a comparison that throws, for example on a null date, counts as
        // equal, so one bad item cannot abort the sort.
        Collections.sort(allFileItems, (o1, o2) -> {
            try {
                return o2.getDate().compareTo(o1.getDate());
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        });
        // The All kind wraps allFileItems itself rather than a copy.
        FileKind allKind = new FileKind(getString(R.string.All), allFileItems);
        shownKinds.add(allKind);
        shownKinds.addAll(fileKinds);
        if (shownKinds.size() > 0) {
            ThreadUtil.postToMain(()-> {
                refreshKindShown();
            });
        }
    }

    private void initViews() {
        tvAlbum.setSelected(true);

        // The gallery must be set up before the picture strip, because initPictureList ends in
        // updateChooseState, which reads galleryAdapter.getMaxCount().
        initFileList();
        initPictureList();


    }

    private void showAndroidQDialog(View v) {
        new HistoryProjectFindDialog(this, 1).show();
    }

    private void initFileList() {
        // With fromType 1 and a one-photo limit the chosen-pictures tab is hidden, since that
        // combination returns the single picked photo directly.
        if (fromType == 1 && selectPhotosCount == 1) {
            tabPictures.setVisibility(View.GONE);
        } else {
            tabPictures.setVisibility(View.VISIBLE);
        }
        galleryAdapter = new CollageGalleryItemAdapter(selectPhotosCount);
        rvFileItem.setLayoutManager(new GridLayoutManager(this, 4));
        rvFileItem.setHasFixedSize(true);
        rvFileItem.setAdapter(galleryAdapter);
        // The listener's last flag arrives as smoothScroll in onGalleryItemChosen.
        galleryAdapter.setListener((fileItem, currentCount, list, collageIndex, nextItem) -> {
            CollagePhotosActivity.this.onGalleryItemChosen(fileItem, currentCount, list, collageIndex, nextItem);
        });

        rvFileKind.setLayoutManager(new LinearLayoutManager(this));
        rvFileKind.setHasFixedSize(true);
        rvFileKind.setAdapter(kindAdapter);
        kindAdapter.setListener(fileKind -> CollagePhotosActivity.this.onKindSelected(fileKind));

        // Loading happens off the main thread, so the grid and drawer stay empty until
        // refreshKindShown runs.
        ThreadUtil.execute(() -> {
            loadFileKinds();
        });
    }

    private void initPictureList() {
        pictureAdapter = new CollagePictureItemAdapter();
        rvChoosePictures.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvChoosePictures.setHasFixedSize(true);
        rvChoosePictures.setAdapter(pictureAdapter);
        pictureAdapter.setListener((fileItem, index, list) -> CollagePhotosActivity.this.onPictureChosenListChanged(fileItem, index, list));

        btnDeletePictures.setOnClickListener(v -> onDeletePicturesClick(v));
        btnNext.setOnClickListener(v -> onNextClick(v));

        // Sets the initial counter text and leaves Next disabled while nothing is chosen.
        updateChooseState();
    }

    private void toggleAlbumList(boolean show) {
        // The drawer animates between zero and the grid's current height, so it covers the grid
        // area exactly; before layout that height is 0.
        int maxSize = rvFileItem.getHeight();
        if (show) {
            Drawable drawable = getResources().getDrawable(R.drawable.photolist_btn_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvAlbum.setCompoundDrawables(null, null, drawable, null);

            AnimationUtil.showWithListener(rlFileKind, 0, maxSize, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The reorder guide bubble appears only the first time the drawer finishes
                    // opening; the flag is cleared before the bubble is shown, so it does not
                    // appear again.
                    if (PrefsManager.getInstance().getDefaultPrefs().getBoolean("isGuideReorderFolds", true)) {
                        PrefsManager.getInstance().getDefaultPrefs().putBoolean("isGuideReorderFolds", false);
                        //引导气泡
                        new GuideBuilder(CollagePhotosActivity.this)
                                .setCancelable(true)
                                .setOnDismissListener(() -> {
                                })
                                .addHighlight(btnSort, R.layout.dialog_guide_reorder_folds, new DefaultPosition(), new DefaultShape())
                                .show();
                    }
                }
            });
        } else {
            // The arrow flips to the up icon while the drawer collapses.
            Drawable drawable = getResources().getDrawable(R.drawable.photolist_btn_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvAlbum.setCompoundDrawables(null, null, drawable, null);

            AnimationUtil.collapseWithListener(rlFileKind, maxSize, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The field is already null if the activity was destroyed and unbound while
                    // the collapse was running.
                    if (rlFileKind != null) {
                        rlFileKind.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a selection. Otherwise, by fromType: 1 with a one-photo limit returns
     * the first path as imagePath, and 2 returns all paths as imagePaths. Any other value starts
     * CollageActivity with fromType and imagePaths, adding collageLayoutId for 3, forwarding
     * templateProject for 4, and logging the count for 0. Only the returning branches finish this
     * activity.
     */
    private void finishWithSelection() {
        if (galleryAdapter == null || galleryAdapter.getSelectedItems().isEmpty()) {
            return;
        }
        List<FileItem> selectedItems = galleryAdapter.getSelectedItems();
        if (fromType == 1 && galleryAdapter.getMaxCount() == 1) {
            Intent intent = new Intent();
            intent.putExtra("imagePath", selectedItems.get(0).getFilePath());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ArrayList<String> imagePaths = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                imagePaths.add(selectedItems.get(i).getFilePath());
            }
            if (fromType == 2) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("imagePaths", imagePaths);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, CollageActivity.class);

                if (fromType == 3) {
                    intent.putExtra("collageLayoutId", collageLayoutId);
                } else if (fromType == 4) {
                    intent.putExtra("templateProject", getIntent().getSerializableExtra("templateProject"));
                } else if (fromType == 0) {
                    // The event name combines the version name with the number of photos picked.
                    EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_选中" + imagePaths.size() + "张图");
                }
                intent.putExtra("fromType", fromType);
                intent.putStringArrayListExtra("imagePaths", imagePaths);
                CollagePhotosActivity.this.startActivity(intent);
            }
        }
    }

    private void updateChooseState() {
        // The count comes from the chosen-picture strip. The label shows the limit as exactly N
        // for fromType 3 and as a 1-N range otherwise.
        int count = pictureAdapter.getItems().size();
        if (fromType == 3) {
            tvChoosePictures.setText(this.getString(R.string.choose_pictures_num,
                    "" + galleryAdapter.getMaxCount(), count));
        } else {
            tvChoosePictures.setText(this.getString(R.string.choose_pictures_num,
                    "1-" + galleryAdapter.getMaxCount(), count));
        }
        // Next needs at least one photo, and for fromType 3 exactly selectPhotosCount. With a
        // limit of 4, three chosen photos keep it disabled and four enable it; in other modes one
        // photo is enough.
        if (count > 0 && (fromType != 3 || count == selectPhotosCount)) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
    }

    private void updateAdBanner() {
        // The banner stays visible unless the remove-ads purchase is unlocked; this is called on
        // resume and on the matching EventBus event.
        setBannerVisible(!BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads"));
    }

    /*--------------------------------callback------------------------------------*/

    // pictureAdapter
    private void onPictureChosenListChanged(FileItem fileItem, int index, List<FileItem> list) {
        // Keeps the gallery checkmarks in step after the strip removes or reorders items.
        galleryAdapter.setSelectedItems(list);
        updateChooseState();
    }

    // btnDeletePictures
    private void onDeletePicturesClick(View v) {
        // Clears both adapters so the grid selection and the strip stay consistent.
        galleryAdapter.clearSelected();
        pictureAdapter.clearItems();
        updateChooseState();
    }

    // btnNext
    private void onNextClick(View v) {
        // Ignores a second tap on Next in quick succession, which could otherwise start
        // CollageActivity twice.
        if (FastClickHelper.isFastClick(v)) {
            return;
        }
        finishWithSelection();
    }

    // galleryAdapter callback
    private void onGalleryItemChosen(FileItem fileItem, int chosenIndex, List<FileItem> list, int collageIndex, boolean smoothScroll) {
        // The strip mirrors the gallery's selection list; when asked, it scrolls to the last item,
        // which is the newest pick.
        pictureAdapter.setItems(list);
        if (smoothScroll) {
            rvChoosePictures.smoothScrollToPosition(list.size() - 1);
        }
        updateChooseState();
        // In fromType 1, a pick reported with collageIndex 1 completes the selection at once.
        if (fromType == 1 && collageIndex == 1) {
            finishWithSelection();
        }
    }

    // kindAdapter CallBack
    private void onKindSelected(FileKind fileKind) {
        // Names over 10 characters are cut to their first 8 plus "...", so a 15-character name
        // shows 8 characters and the ellipsis. A null name counts as empty and passes the null
        // itself to setText.
        String kindName = fileKind.getKindName() == null ? "" : fileKind.getKindName();
        if (kindName.length() <= 10) {
            tvAlbum.setText(fileKind.getKindName());
        } else {
            tvAlbum.setText(kindName.substring(0, 8) + "...");
        }
        galleryAdapter.setItems(fileKind.getFileItems());
        // Choosing an album also closes the drawer.
        toggleAlbumList(false);
    }

    // kindList
    private void refreshKindShown() {
        // The loader's post can run after onDestroy has unbound the views; in that case nothing is
        // refreshed.
        if (tvAlbum == null) {
            return;
        }
        kindAdapter.setKinds(shownKinds);
        // The grid starts on the All kind.
        tvAlbum.setText(shownKinds.get(0).getKindName());
        galleryAdapter.setItems(shownKinds.get(0).getFileItems());
    }

    // tvAlbum    展开或收起相册列表
    @OnClick({R.id.tvAlbum})
    public void clickAlbum() {
        if (rlFileKind.getVisibility() == View.VISIBLE) {
            toggleAlbumList(false);
        } else {
            toggleAlbumList(true);
            // When the flag is set, opening the drawer also shows an underlined tip that opens
            // HistoryProjectFindDialog.
            if (FeatureFlags.isAndroidQCompatNeeded()) {
                binding.tvAndroidQTip.setVisibility(View.VISIBLE);
                binding.tvAndroidQTip.setPaintFlags(binding.tvAndroidQTip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                binding.tvAndroidQTip.setOnClickListener(v -> {
                    showAndroidQDialog(v);
                });
            }
        }
    }

    // ivBack
    @OnClick({R.id.ivBack})
    void clickBack() {
        if (gaType == 1)
            EventTracker.logEvent("新建_collage_返回");
        finish();
    }

    // ivCamera   调用手机相机拍照
    @OnClick({R.id.ivCamera})
    void clickCamera() {
        // No capture is started once the gallery reports its selection limit reached.
        if (galleryAdapter != null && galleryAdapter.checkLimitReached()) {
            return;
        }
        // The helper is created once and reused. Its callback runs after the permission result,
        // which reaches it through onRequestPermissionsResult below.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(
                    this,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (!granted) {
                                permissionHelper.showMessageResource(R.string.no_camera_permission_tip);
                                return;
                            }

                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            try {
                                // The capture goes to a fixed TempPhoto.jpg in a .camera folder
                                // under the base directory, replaced on each shot.
                                String parent = PathManager.getInstance().getBaseDir() + ".camera";
                                if (!new File(parent).exists()) {
                                    new File(parent).mkdirs();
                                }
                                cameraFile = FileUtils.createFile(parent + "/TempPhoto.jpg");
                                cameraFile.setWritable(true);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // The camera app receives a content URI from FileProvider rather
                                // than a file path; the authority, packageName plus
                                // ".fileprovider", has to match the provider declared in the
                                // manifest.
                                Uri uri = FileProvider.getUriForFile(
                                        MyApplication.appContext,
                                        MyApplication.appContext.getApplicationInfo().packageName + ".fileprovider",
                                        cameraFile
                                );
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(intent, cameraRequestCode);
                            } catch (SecurityException e) {
                                permissionHelper.showMessageResource(R.string.no_camera_permission_tip);
                                e.printStackTrace();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
        // Requests the first two entries of PermissionHelper.PERMISSIONS plus the camera
        // permission; the outcome reaches the callback above.
        permissionHelper.requestPermissions(new String[]{PermissionHelper.PERMISSIONS[0],
                PermissionHelper.PERMISSIONS[1], Manifest.permission.CAMERA});
    }


    // -------------------------sort-------------/
    // 0 表示尚未选择排序方式
    private int sortType = 0;

    @OnClick(R.id.btnSort)
    void clickSort() {
        if (sortDialog == null) {
            sortDialog = new GallerySortDialog(this);
        }

        // The callback is set on each open; the current sortType tells the dialog which choice to
        // mark.
        sortDialog.setSortCallback(CollagePhotosActivity.this::sortFileKinds);
        sortDialog.showWithSortType(sortType);
    }

    // 1-3 升序，4-6 降序：名字、修改时间、大小
    private void sortFileKinds(int sortType) {
        // Type 0 means no order was chosen, and everything is left unchanged.
        if (sortType == 0) {
            return;
        }

        this.sortType = sortType;
        // Only fileKinds is reordered; the All kind is not part of it and is put back first below.
        switch (sortType) {
            case 1:
                //按名字升序排序
                Collections.sort(fileKinds, (lhs, rhs) -> {
                    try {
                        // A comparator that throws, for example on a null name, treats the pair as
                        // equal.
                        return lhs.getKindName().compareTo(rhs.getKindName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                });
                break;
            case 2:
                //按修改时间升序排序
                Collections.sort(fileKinds, (lhs, rhs) -> {
                    try {
                        // Ascending by dateModified: the difference of the two values, cast to
                        // int, puts older albums first.
                        long difference = lhs.dateModified - rhs.dateModified;
                        return (int) difference;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                });
                break;
            case 3:
                //按大小升序排序
                Collections.sort(fileKinds, (lhs, rhs) -> {
                    try {
                        // Ascending by getSize, smallest album first.
                        return lhs.getSize() - rhs.getSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                });
                break;
            case 4:
                //按名字降序排序
                Collections.sort(fileKinds, (lhs, rhs) -> {
                    try {
                        return rhs.getKindName().compareTo(lhs.getKindName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                });
                break;
            case 5:
                //按修改时间降序排序
                Collections.sort(fileKinds, (lhs, rhs) -> {
                    try {
                        long difference = rhs.dateModified - lhs.dateModified;
                        return (int) difference;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                });
                break;
            case 6:
                //按大小降序排序
                Collections.sort(fileKinds, (lhs, rhs) -> {
                    try {
                        return rhs.getSize() - lhs.getSize();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                });
                break;
            default:
                break;
        }

        // The selected kind is saved before the rebuild and reselected after it, so the same album
        // stays highlighted at its new position.
        FileKind selectedKind = kindAdapter.getSelectedKind();

        // A new All kind wrapping the same allFileItems list keeps shownKinds in its All-first
        // layout.
        FileKind allKind = new FileKind(getString(R.string.All), allFileItems);
        shownKinds.clear();
        shownKinds.add(allKind);
        shownKinds.addAll(fileKinds);
        kindAdapter.notifyDataSetChanged();

        kindAdapter.selectKind(selectedKind);
    }

    //---------------end------------------------/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == cameraRequestCode && cameraFile != null) {

            // The shot is copied from the temp file into DCIM/Camera under the root directory and
            // named by the current time in milliseconds, so each capture gets its own file.
            String savePath = PathManager.getInstance().getRootDir() + "DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
            BitmapUtil.copyFile(this, cameraFile.getAbsolutePath(), savePath);


            // The item's date is in seconds and is passed both as a string and as a number.
            long now = System.currentTimeMillis() / 1000;
            FileItem fileItem = new FileItem(savePath, new File(savePath).getName(), String.valueOf(now), now);
            // Index 0 puts the new photo first in All, matching its newest-first order.
            allFileItems.add(0, fileItem);
            FileKind allKind = new FileKind(getString(R.string.All), allFileItems);
            shownKinds.clear();
            shownKinds.add(allKind);

            // The photo is also prepended to the first album when that album's name equals the
            // camera_roll string.
            if (fileKinds.size() > 0 && getString(R.string.camera_roll).equals(fileKinds.get(0).getKindName())){
                fileKinds.get(0).getFileItems().add(0, fileItem);
            }

            shownKinds.addAll(fileKinds);
            kindAdapter.notifyDataSetChanged();

            // The drawer's selected position is clamped to the last kind so it cannot go out of
            // range, and the grid is reloaded from that kind.
            int index = Math.min(kindAdapter.getSelectedPosition(), shownKinds.size() - 1);
            FileKind selectedKind = shownKinds.get(index);
            galleryAdapter.setItems(selectedKind.getFileItems());
            // At the limit the photo is added to the lists but not selected.
            if (galleryAdapter.checkLimitReached()) {
                return;
            }
            List<FileItem> selectedItems = galleryAdapter.getSelectedItems();
            // The new photo is appended to the current selection and pushed to both adapters.
            selectedItems.add(fileItem);
            galleryAdapter.setSelectedItems(selectedItems);
            pictureAdapter.setItems(selectedItems);
            updateChooseState();

            // Same single-photo return case as finishWithSelection, so a camera shot in that mode
            // finishes immediately.
            if (fromType == 1 && galleryAdapter.getMaxCount() == 1) {
                finishWithSelection();
            }
        }
    }

    /*--------------------------activity---frame-------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before ButterKnife.bind, since binding looks up the views inside
        // it.
        binding = ActivityCollagePhotosBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Extras are read before initViews because the list setup uses fromType and
        // selectPhotosCount; missing extras default to 0, 0, 10 and 0.
        fromType = getIntent().getIntExtra("fromType", 0);
        gaType = getIntent().getIntExtra("gaType", 0);
        selectPhotosCount = getIntent().getIntExtra("selectPhotosCount", 10);
        collageLayoutId = getIntent().getIntExtra("collageLayoutId", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears the ButterKnife view fields, which is why later callbacks check tvAlbum
        // and rlFileKind for null.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Removes the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to the helper when a camera request has created one.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Banner state is rechecked each time the screen returns, for example after a purchase
        // elsewhere.
        updateAdBanner();
        super.onResume();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent baseEvent) {
        // Only events of type 1000 refresh the banner; the MAIN thread mode makes the view update
        // run on the UI thread.
        if (baseEvent.getEventType() == 1000) {
            updateAdBanner();
        }
    }
}
