/*
 * Shows the saved editing projects in a two-column staggered grid and starts new projects from the
 * camera or the new-project screen. onCreateView inflates the view-binding layout, binds the
 * ButterKnife fields to the same root, then initViews wires the adapter. onResume and a
 * storage-moved event call reloadProjects, which sorts the cached projects by edit time and
 * refreshes the empty-state panel and the bottom find hint. The camera and photo buttons each
 * create a fresh PermissionHelper whose callback carries the flow on, and permission results are
 * forwarded to whichever helper was created last. A MainActivity host drives select mode through
 * the public methods.
 */
package prilaren.com.pack.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.activity.NewProjectActivity;
import prilaren.com.pack.adapter.ProjectListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.databinding.FragmentProjectsBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.androidqcompat.HistoryProjectFindDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.AppHelper;
import prilaren.com.pack.helper.compat.CompatHelper;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectsFragment extends Fragment {

    /**
     * Replaced on every camera or photos click, so a permission result reaches only the callback
     * of the most recent request.
     */
    private PermissionHelper permissionRequester;
    private ProjectListAdapter adapter;
    @BindView(R.id.rvProjects)
    RecyclerView rvProjects;
    @BindView(R.id.tabNoProject)
    View tabNoProject;
    private Unbinder unbinder;
    /**
     * Static, so the capture path outlives this fragment instance if it is recreated while the
     * camera app runs, as long as the process survives.
     */
    private static File cameraPhotoFile;
    private static int CAMERA_REQUEST_CODE = 1000;
    /**
     * Holds the same root view that ButterKnife binds rvProjects and tabNoProject from, so both
     * access styles point at one hierarchy.
     */
    FragmentProjectsBinding binding;

    private void initViews() {
        binding.tvProjectFind.setVisibility(View.VISIBLE);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing has
        // to be switched back on in the next step.
        binding.tvProjectFind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        binding.tvProjectFind.getPaint().setAntiAlias(true);
        binding.tvProjectFind.setOnClickListener(this::showTipDialog);

        adapter = new ProjectListAdapter(getActivity());
        // Two vertical spans; updateFindHint reads the last visible positions into an array sized
        // for exactly these two spans.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvProjects.setLayoutManager(layoutManager);
        rvProjects.setAdapter(adapter);
        adapter.setOnProjectActionListener(new ProjectListAdapter.OnProjectActionListener() {
            @Override
            public void onProjectDeleted(Project item) {
                // A delete can empty the list, so the empty panel and find hint are rechecked.
                updateEmptyState();
            }

            @Override
            public void onProjectEdit(Project item) {
                openProject(item);
                EventTracker.logTaggedEvent("首页", "历史项目", "编辑");
            }

            @Override
            public void onProjectDuplicate(Project item) {
                // reload and notify change
                rvProjects.scrollToPosition(0);
                reloadProjects();
            }

            @Override
            public void onSelectionChanged(@NonNull final List<Project> list) {
                // The selection bar belongs to MainActivity, so selection changes are dropped when
                // the fragment has any other host.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).updateSelectionBar(list);
                }
            }
        });

        rvProjects.setNestedScrollingEnabled(false);
        rvProjects.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll rechecks whether the last item has come fully into view, which
                // decides if the find hint shows.
                updateFindHint(adapter.getItemCount() > 0);
            }
        });

        initExtras();
    }

    private void initExtras() {
    }

    /**
     * Continues the camera flow once permissions are settled. On denial it shows a tip and stops.
     * Otherwise it points the capture intent at a file under the app's base directory and waits
     * for onActivityResult.
     */
    private void handleCameraPermission(boolean isGranted) {
        if (!isGranted) {
            permissionRequester.showMessageResource(R.string.no_camera_permission_tip);
            return;
        }
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            //创建拍照存储的图片文件 TempPhoto
            String cameraPath = PathManager.getInstance().getBaseDir() + ".camera";
            // The result of mkdirs is not checked; if the folder still cannot be made, file
            // creation below throws and lands in the Throwable branch.
            if (!new File(cameraPath).exists()) {
                new File(cameraPath).mkdirs();
            }
            // Every capture targets the same fixed file path inside the camera folder.
            cameraPhotoFile = FileUtils.createFile(cameraPath + "/TempPhoto.jpg");
            cameraPhotoFile.setWritable(true);
            //声明intent 指定图片存储路径拍照
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".fileprovider" and must match a FileProvider
            // declared by the app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(MyApplication.appContext, MyApplication.appContext.getApplicationInfo().packageName + ".fileprovider", cameraPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } catch (SecurityException e) {
            permissionRequester.showMessageResource(R.string.no_camera_permission_tip);
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void handlePhotosPermission(boolean isGranted) {
        if (!isGranted) {
            permissionRequester.showMessageResource(R.string.no_photos_permission_tip);
            return;
        }
        openNewProject();
    }

    private void showTipDialog(View source) {
        new HistoryProjectFindDialog(getContext(), 0).show();
    }

    /**
     * Shows a loading dialog while the project's resources are checked. The result is posted to
     * the main thread before the dialog is dismissed or the editor started, since both touch the
     * UI.
     */
    private void openProject(Project project) {
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.show();
        AppHelper.instance.checkResourceDownload(project, new AppHelper.ResultCallback() {
            @Override
            public void onResult(boolean isSucceed) {
                ThreadUtil.postToMain(() -> onProjectDownloadResult(dialog, isSucceed, project));
            }
        });
    }

    private void onProjectDownloadResult(LoadingDialog dialog, boolean isSucceed, Project project) {
        dialog.dismiss();
        // On failure only a network-error toast appears and the editor is not opened.
        if (!isSucceed) {
            ToastUtil.show(R.string.network_error);
            return;
        }
        Intent intent = new Intent(getContext(), EditActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("analysisCategory", "工程文件");
        startActivity(intent);
        EventTracker.logTaggedEvent("工程文件", "进入编辑页", "");
    }

    private void openNewProject() {
        startActivity(new Intent(getContext(), NewProjectActivity.class));
        EventTracker.logTaggedEvent("首页", "新建项目", "点击新建项目");
    }

    @OnClick(R.id.tvCamera)
    void clickCamera() {
        permissionRequester = new PermissionHelper(this, this::handleCameraPermission);
        // The camera flow asks for the first two shared permissions plus CAMERA, while the photos
        // flow below asks for the whole shared list.
        permissionRequester.requestPermissions(new String[]{PermissionHelper.PERMISSIONS[0], PermissionHelper.PERMISSIONS[1], Manifest.permission.CAMERA});
    }

    @OnClick(R.id.tvPhotos)
    void clickPhotos() {
        permissionRequester = new PermissionHelper(this, this::handlePhotosPermission);
        permissionRequester.requestPermissions(PermissionHelper.PERMISSIONS);
    }

    @OnClick(R.id.tvGo)
    void clickGo() {
        if (null != getActivity() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).goToTemplates();
        }
    }

    public void exitSelectMode() {
        if (adapter != null) {
            adapter.exitSelectMode();
        }
    }

    /**
     * Reports false at once when the adapter does not exist yet, meaning onCreateView has not run,
     * so the caller always gets a result.
     */
    public void batchDelete(ResultCallback<Boolean> callback) {
        if (adapter != null) {
            adapter.batchDelete(callback);
            return;
        }
        callback.onResult(false);
    }

    public boolean isEditing() {
        return adapter != null && adapter.isSelectMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, including a cancelled capture, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Null when no capture was started in this process, for example after the process was
            // restarted.
            if (cameraPhotoFile != null) {
                openProjectByPath(cameraPhotoFile.getAbsolutePath());
                EventTracker.logTaggedEvent("首页", "新建项目", "选择相机");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view's, so reloadOnStorageMoved
        // can run while no view exists; updateEmptyState's null check on tabNoProject covers that
        // case.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the fragment's own inflater, not the one passed in, and does not attach to
        // the container.
        binding = FragmentProjectsBinding.inflate(getLayoutInflater(), container, false);
        View rootView = binding.getRoot();
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the ButterKnife fields and click listeners, which is what makes tabNoProject read
        // null until the next onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up projects that were created, edited or deleted while
        // another screen was in front.
        reloadProjects();
    }

    /**
     * Asks the adapter to save the selected projects; as with batchDelete, the callback gets false
     * if the adapter has not been created.
     */
    public void queryEditState(ResultCallback<Boolean> callback) {
        if (adapter != null) {
            adapter.saveSelectedProjects(callback);
            return;
        }
        callback.onResult(false);
    }

    public void toggleSelectAll() {
        if (adapter != null) {
            adapter.toggleSelectAll();
        }
    }

    /**
     * Creates a new image project from the file path and opens the editor by its id. Unlike
     * openProject, it skips the resource check and sends no analysis category.
     */
    protected void openProjectByPath(String imgPath) {
        Project project = DataManager2.getInstance().createImageProject(imgPath);
        Intent intent = new Intent(getContext(), EditActivity.class);
        intent.putExtra("projectId", project.id);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reloadOnStorageMoved(BaseEvent event) {
        // Only the sandbox-move event triggers a reload; all other event types are ignored.
        if (event.getEventType() == BaseEvent.MoveSandboxDone) {
            reloadProjects();
        }
    }

    public void updateEmptyState() {
        if (tabNoProject == null) { // view not bound
            return;
        }

        List<Project> cachedProjects = DataManager2.getInstance().getCachedProjects();
        // A null or empty cache shows the no-project panel and hides the find hint; any project
        // hides the panel instead.
        if (cachedProjects != null && cachedProjects.size() > 0) {
            tabNoProject.setVisibility(View.INVISIBLE);
            updateFindHint(true);
            return;
        }
        tabNoProject.setVisibility(View.VISIBLE);
        updateFindHint(false);
    }

    public void reloadProjects() {
        // In legacy mode nothing is reloaded, so the adapter list and empty panel are left as they
        // are.
        if (AppHelper.instance.getMode() == AppHelper.MODE_LEGACY) {
            return;
        }

        if (adapter != null) {
            List<Project> projects = DataManager2.getInstance().getCachedProjects();
            // Sorts in place with the newest edit first: edit times 5, 9, 7 become 9, 7, 5.
            // Long.compare avoids the overflow that subtracting two longs could cause.
            Collections.sort(projects, (o1, o2) -> Long.compare(o2.editTime, o1.editTime));
            adapter.setProjects(projects);
        }
        updateEmptyState();
    }

    private void updateFindHint(boolean hasItems) {
        // The hint appears only when the feature flag is on and the list has items; in every other
        // case it is hidden.
        if (hasItems && FeatureFlags.isProjectFindEnabled()) {
            CompatHelper.setHomeCompatHint(binding.projectFindHint);
            // Bottom padding equal to the hint's height lets the last row scroll clear of it, and
            // turning off clipToPadding lets items draw through that gap. Before the hint has been
            // laid out its height is 0, so no room is reserved until a later call.
            rvProjects.setPadding(0, 0, 0, binding.projectFindHint.getHeight());
            rvProjects.setClipToPadding(false);
            // check if need to show find hint
            int[] itemsCount = new int[2];
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rvProjects.getLayoutManager();
            // Each span reports its last completely visible position. With 10 items and spans at 9
            // and 8, the maximum 9 equals itemCount − 1, so the last item is fully shown and the
            // hint is made visible.
            layoutManager.findLastCompletelyVisibleItemPositions(itemsCount);
            if (Math.max(itemsCount[0], itemsCount[1]) == adapter.getItemCount() - 1) {
                binding.projectFindHint.setVisibility(View.VISIBLE);
            } else {
                binding.projectFindHint.setVisibility(View.GONE);
            }
            LogUtil.log("ProjectsFragment", "updateProjectFindHint: " + itemsCount[0] + ", " + itemsCount[1]);
        } else {
            binding.projectFindHint.setVisibility(View.GONE);
        }
    }
}
