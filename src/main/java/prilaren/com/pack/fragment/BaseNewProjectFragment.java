/*
 * Turns a picked local image into an edit session for the host activity. editPhoto and
 * editPhotoWithFlag feed editPhotoWithSize, which checks the path and reads the host activity's
 * intent. A finishHandlerCode of 1 returns the path at once; otherwise a loading dialog is shown
 * and loadAndEdit runs on a worker thread. loadAndEdit either reuses a cached project and returns
 * the path as the result, or creates a new image project and opens EditActivity. All dialog and
 * activity calls are posted back to the main thread.
 */
package prilaren.com.pack.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.cerdillac.phototoom.R;

import java.io.File;

import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.helper.AgingHelper;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.ThreadUtil;

public class BaseNewProjectFragment extends Fragment {

    /**
     * Reloaded from the intent extra on each editPhotoWithSize call, and 0 when the extra is
     * missing.
     */
    public int finishHandlerCode = 0;


    // 完成相册编辑后 的逻辑
    private void finishEditing(LoadingDialog loadingDialog, Intent intent, Activity activity) {
        // Runs on the main thread through postToMain. isAdded guards startActivity because the
        // fragment may have been detached before the posted runnable runs.
        loadingDialog.dismiss();
        if (isAdded()) {
            startActivity(intent);
        }

        activity.setResult(Activity.RESULT_OK);
        activity.finish();

        // Listeners on the helper singletons are notified only after the activity has been told to
        // finish, and each one is null-checked.
        if (PictureDemoHelper.instance.magicListener != null) {
            PictureDemoHelper.instance.magicListener.onComplete();
        }
        if (PictureDemoHelper.instance.glitchListener != null) {
            PictureDemoHelper.instance.glitchListener.onComplete();
        }
        if (AgingHelper.getInstance().callback != null) {
            AgingHelper.getInstance().callback.onDone();
        }
    }

    private void loadAndEdit(Intent data, String localPath, LoadingDialog loadingDialog, Activity activity, boolean saveToAlbum, CanvasSize size, String patternName) {
        // A missing projectId gives 0, and the cache lookup alone decides which branch runs.
        long projectId = data.getLongExtra("projectId", 0);

        Project project = DataManager2.getInstance().findCachedProject(projectId);
        Layer layer = null;
        if (project != null) {
            data.getBooleanExtra("isUseSelfPic", false);
            data.getIntExtra("interactiveId", 0);
            Intent intent = new Intent();

            intent.putExtra("imagePath", localPath);


            // -1 means no layer was named; patternName is applied only if that layer exists in the
            // project.
            long layerId = data.getLongExtra("layerId", -1L);
            if (layerId != -1L) {
                layer = project.getLayerById(layerId);
            }
            if ((layer != null) && (patternName != null)) {
                layer.patternName = patternName;
            }
            // A cached project gets no EditActivity launch; the caller receives only imagePath in
            // the result intent.
            ThreadUtil.postToMain(() -> {
                loadingDialog.dismiss();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            });
        } else {
            try {
                // Creating the project may throw; the catch below dismisses the dialog and leaves
                // the activity open.
                project = DataManager2.getInstance().createImageProjectOf(localPath, saveToAlbum);
                layer = project.getLastLayer();
                if ((layer != null) && (patternName != null)) {
                    layer.patternName = patternName;
                }
                // size is null when the call came through editPhotoWithFlag.
                project.canvasSize = size;
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("newPackType", data.getIntExtra("newPackType", 0));
                int fromTutorialType = data.getIntExtra("fromTutorialType", 0);
                intent.putExtra("fromTutorialType", fromTutorialType);
                int toolboxIndex = data.getIntExtra("toolboxIndex", 0);
                // toolboxSubIndex defaults to -1, while the other forwarded extras default to 0.
                int toolboxSubIndex = data.getIntExtra("toolboxSubIndex", -1);
                intent.putExtra("toolboxIndex", toolboxIndex);
                intent.putExtra("toolboxSubIndex", toolboxSubIndex);
                intent.putExtra("haveUseToolboxDemo", data.getIntExtra("haveUseToolboxDemo", 0));
                // The analysis category and the event are logged only when the session started
                // from neither a tutorial nor a toolbox entry.
                if (fromTutorialType == 0 && toolboxIndex == 0) {
                    intent.putExtra("analysisCategory", "新建");
                    EventTracker.logTaggedEvent("新建", "进入编辑页", "");
                }
                intent.putExtra("shopId", data.getIntExtra("shopId", 0));
                intent.putExtra("projectId", project.id);

                ThreadUtil.postToMain(() -> {
                    finishEditing(loadingDialog, intent, activity);
                });
            } catch (Exception e) {
                Log.e("BaseNewProjectFragment", "toEdit: ", e);
                ThreadUtil.postToMain(() -> {
                    loadingDialog.dismiss();
                });
            }
        }

    }

    protected void editPhoto(String localPath) {
        editPhotoWithFlag(localPath, true);
    }

    protected void editPhotoWithFlag(String localPath, boolean saveToAlbum) {
        editPhotoWithSize(localPath, saveToAlbum, null, null);
    }

    protected void editPhotoWithSize(final String localPath, final boolean saveToAlbum, CanvasSize size, String patternName) {
        Log.e("BaseNewProjectFragment", "toEdit: " + localPath);
        // An empty path or a deleted file shows a toast and stops before anything else happens.
        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
            ToastUtil.showToast(R.string.photo_been_deleted);
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent data = activity.getIntent();
        if (data == null) {
            return;
        }

        finishHandlerCode = data.getIntExtra("finishHandlerCode", 0);

        // Code 1 skips project creation and just hands the path back to the caller.
        if (finishHandlerCode == 1) {
            Intent intent = new Intent();

            intent.putExtra("imagePath", localPath);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }

        // The dialog is always created so loadAndEdit can dismiss it, but it is shown only while
        // the activity is alive.
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            loadingDialog.show();
        }
        // Project loading and creation run off the main thread; loadAndEdit posts every UI step
        // back to the main thread.
        ThreadUtil.execute(() -> {
            loadAndEdit(data, localPath, loadingDialog, activity, saveToAlbum, size, patternName);
        });
    }

}
