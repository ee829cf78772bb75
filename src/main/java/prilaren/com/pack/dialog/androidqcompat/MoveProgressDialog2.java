/*
 * Moves the app's project data from an old pictures root into the app data directory, on a
 * background thread, while the dialog shows a progress bar and reports a single result to a
 * listener. startMove saves the listener, starts a HandlerThread and posts moveProjects to it.
 * That method first moves the project ID list, loads each listed project's info.json, sorts the
 * projects newest first and moves their folders. It then counts and moves every remaining file
 * under the old root. Progress runs from 1–5% during setup, 5–60% for project folders and 60–100%
 * for the remaining files. The worker and the main-thread cancel dialog share cancelled and
 * reported, and claimReport lets only the first of them call the listener.
 */
package prilaren.com.pack.dialog.androidqcompat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.databinding.DialogMoveProgressAndroid11Binding;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.helper.AppHelper;
import prilaren.com.pack.util.ThreadUtil;

/**
 * The dialog must be shown first, because onCreate inflates binding and startMove uses it straight
 * away.
 */
public class  MoveProgressDialog2 extends BaseDialog {
    DialogMoveProgressAndroid11Binding binding;

    private MoveResultListener listener;
    /**
     * Written on the main thread when the user confirms cancel and read by the worker thread;
     * volatile makes that write visible to the worker without locking.
     */
    private volatile boolean cancelled = false;
    private boolean reported = false;

    /**
     * Only the first caller gets true; every later caller gets false. So the worker's result and
     * the user's cancel cannot both reach the listener.
     */
    private synchronized boolean claimReport() {
        if (reported) {
            return false;
        }
        reported = true;
        return true;
    }
    /**
     * Filled by countFiles just before the last phase and used as the denominator in
     * updateMoveProgress; movedCount is the numerator.
     */
    private int remainingFiles = 0; // 剩余的需要移动的文件数量
    private int movedCount = 0; // 已移动数
    public MoveProgressDialog2(Context context) {
        super(context, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }




    /**
     * Maps project fraction 0..1 onto 0.05..0.60, e.g. 10 of 40 projects gives 0.05 + 0.55 × 0.25
     * = 0.1875. Once 50 projects have moved, the cancel button appears early.
     */
    private void updateProgress(float fraction, int movedProjects) {
        // 移动项目函数占55%
        binding.progressView.setProgress(0.05f + 0.55f * fraction);
        if (movedProjects >= 50 && binding.btnCancel.getVisibility() != View.VISIBLE) {
            binding.btnCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the worker thread, so every UI change goes through ThreadUtil.postToMain.
     */
    private void moveProjects(MoveResultListener listener) {
        EventTracker.sendEvent("编辑页面","开发_开始迁移");
        LogUtil.log("MoveProgressDialog","startMove: 开始执行");


        long startTime = System.currentTimeMillis();
        File oldRoot = new File(AppHelper.instance.getPicsRootDir());
        File newRoot = new File(AppHelper.instance.getDataDir());
        // 先迁移项目ID列表
        File oldFile = new File(oldRoot.getPath() + File.separator + ".works/config/projectIds.json");
        File newFile = new File(newRoot.getPath() + File.separator + ".works/config/projectIds.json");
        // The ID list is moved before it is read, so it is always read from the new location. If
        // it was already moved earlier, the old file is missing, moveFile returns false, and the
        // existing new copy is still read.
        moveFile(oldFile, newFile);


        // 寻找所有项目
        List<Long> projectIds = new ArrayList<>();
        try {
            if (newFile.exists()) {
                String json = FileUtils.readFile(newFile.getPath());
                if (json != null) {
                    // A parse failure is caught below and leaves the list empty. A null result is
                    // handled by the null check before the loop.
                    projectIds = JsonUtil.readValue(json, new TypeReference<List<Long>>() {
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ThreadUtil.postToMain(() -> setStartProgress());

        List<Project> nPjList = new ArrayList<>();
        if (projectIds != null) {
            // Projects with a null ID, a missing info.json or unreadable JSON are skipped here.
            // Their folders are not lost: the bulk phase later moves them as ordinary files.
            for (Long id : new ArrayList<>(projectIds)) {
                if (id == null)
                    continue;
                File projectFile = null;
                try {
                    projectFile = new File(oldRoot.getPath() + File.separator + ".works/project/" + id + "/info.json");
                    if (!projectFile.exists()) {
                        continue;
                    }
                    String json = FileUtils.readFile(projectFile.getAbsolutePath());
                    if (json == null) {
                            continue;
                    }
                    Project project = JsonUtil.readValue(json, Project.class);
                    nPjList.add(project);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 按照编辑时间从大到小进行排序
        Collections.sort(nPjList, new Comparator<Project>() {
            @Override
            public int compare(Project o1, Project o2) {
                if (o1.editTime > o2.editTime) {
                    return -1;
                } else if (o1.editTime < o2.editTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        ThreadUtil.postToMain(() -> setMidProgress());
        int total = nPjList.size();
        // Buckets the project count for analytics; for example, 25 projects fails the first two
        // tests and picks the third label.
        String projectNumEvent = total < 10 ? "小于10" :
                total < 20 ? "小于20" :
                        total < 50 ? "小于50" :
                                total < 100 ? "小于100" :
                                        total < 300 ? "小于300" : "超过300";
        EventTracker.sendEvent("编辑页面","开发_历史项目数_" + projectNumEvent);
        // 第二部分进度 逐个项目移动 占55%
        int count = 0;
        for (int i = 0; i < total; i++) {
            // Returns without calling the listener, because the cancel path has already reported
            // false.
            if (cancelled) {
                return;
            }

            long projectId = nPjList.get(i).id;
            File oldFolder = new File(oldRoot.getPath() + File.separator + ".works/project/" + projectId);
            // count grows only for folders that exist, so the fraction may never reach 1. v and
            // movedProjects are effectively final copies that the lambda can capture.
            if (oldFolder.exists()) {
                moveFolder(oldFolder, new File(newRoot.getPath() + File.separator + ".works/project/" + projectId));
                count += 1;
                float v = count * 1.0f / total;
                int movedProjects = count;
                ThreadUtil.postToMain(() -> updateProgress(v, movedProjects));
            }


        }

        // 最后利用文件数来进行统计 40%

        long countStart = System.currentTimeMillis();
        // Both counters are reset before the old root is walked again. That root now holds only
        // what the project loop left behind, including files outside any project.
        remainingFiles = 0;
        movedCount = 0;
        countFiles(oldRoot);
        long countEnd = System.currentTimeMillis();
        LogUtil.log("MoveProgressDialog","startMove: 剩余文件数量=" + remainingFiles + ", 耗时=" + (countEnd - countStart));

        try {
            // Any exception while moving the rest reports false. A cancel returns without calling
            // the listener, as above. Otherwise the listener gets true only when the old root is
            // gone, as ret holds only the last entry's result.
            boolean ret = moveFolderCounting(oldRoot, newRoot);
            if (cancelled) {
                return;
            }
            // moveFolderCounting removes subfolders but leaves the top folder in place unless it
            // was already empty. It is deleted here so that !oldRoot.exists() can report success.
            if (oldRoot.exists()) {
                String[] remaining = oldRoot.list();
                if (remaining == null || remaining.length == 0) {
                    oldRoot.delete();
                }
            }
            long endTime = System.currentTimeMillis();
            LogUtil.log("MoveProgressDialog","startMove: 耗时" + (endTime - startTime) + ret);
            if (claimReport()) {
                listener.onMoveFinished(this, !oldRoot.exists());
            }
        } catch (Exception e) {
            if (claimReport()) {
                listener.onMoveFinished(this, false);
            }
        }
        // Sent after either result is reported, but not after a cancel return.
        EventTracker.sendEvent("编辑页面","开发_迁移完成");
    }

    /**
     * Copies in 1 KB chunks and deletes any existing target first. Returns true only if the whole
     * stream was written without an exception; both streams are closed in finally either way. A
     * null or missing source returns false.
     */
    private boolean copyFile(File oldFile, File newFile) {
        boolean copySucceed = false;
        if (null == oldFile || null == newFile) {
            return false;
        }

        FileInputStream is = null;
        FileOutputStream os = null;
        if (!oldFile.exists())
            return false;

        try {
            is = new FileInputStream(oldFile);
            if (newFile.exists())
                newFile.delete();
            newFile.createNewFile();
            os = new FileOutputStream(newFile);

            byte[] buff = new byte[1024];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            copySucceed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return copySucceed;
    }

    /**
     * renameTo can fail, for example across mount points, so the copy-then-delete path is the
     * fallback. Parent folders are created first. If the copy fails, the method returns false and
     * the source stays where it was.
     */
    private boolean moveFile(File oldFile, File newFile) {
        try {
            if (!oldFile.exists()) {
                return false;
            }

            if (null != newFile.getParentFile() && !newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }

            if (oldFile.renameTo(newFile)) {
                // 说明是重命名成功的, 不需要处理
                return true;
            } else {
                // 进行复制, 然后删除旧的
                LogUtil.log("MoveProgressDialog","moveFile: 复制的=" + newFile.getPath());
                if (copyFile(oldFile, newFile)) {
                    oldFile.delete();
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.log("MoveProgressDialog","moveFile: " + e);
        }
        return false;
    }

    /**
     * Does the same walk as moveFolder but also counts moved files for the last progress band. A
     * subfolder is deleted only when its recursion returned true; delete does nothing on a folder
     * that is not empty.
     */
    private boolean moveFolderCounting(File oldFolder, File newFolder) {
        if (!oldFolder.exists()) {
            return false;
        }

        String[] subFiles = oldFolder.list();
        if (subFiles == null || subFiles.length == 0) {
            // 空文件夹直接删除
            boolean ret = oldFolder.delete();
            LogUtil.log("MoveProgressDialog","moveFolder: 空文件夹直接删除即可" + ret);
            return ret;
        }

        boolean ret = true;
        for (int i = 0; i < subFiles.length; i++) {
            if (cancelled) {
                return false;
            }
            // 如果是文件夹
            File oldFile = new File(oldFolder, subFiles[i]);
            File newFile = new File(newFolder, subFiles[i]);
            LogUtil.log("MoveProgressDialog","startMove: old=" + oldFile.getPath());
            LogUtil.log("MoveProgressDialog","startMove: new=" + newFile.getPath());
            if (oldFile.isDirectory()) {
                ret = moveFolderCounting(oldFile, newFile);
                if (ret) {
                    // 删除文件夹
                    oldFile.delete();
                }
            } else {
                ret = moveFile(oldFile, newFile);
                ++movedCount;
                // Posts to the main thread on every third file to limit UI posts, e.g. 300 files
                // give 100 updates.
                if (movedCount % 3 == 0) {
                    ThreadUtil.postToMain(() -> updateMoveProgress());
                }
            }
            LogUtil.log("MoveProgressDialog","startMove: 结果" + subFiles[i] + "  ---  " + ret);
        }

        return ret;
    }

    /**
     * Used for the project folders in the middle phase and does not touch the file counters. A
     * folder that is empty on entry is deleted, and the result of that delete is returned.
     */
    private boolean moveFolder(File oldFolder, File newFolder) {
        if (!oldFolder.exists()) {
            return false;
        }

        String[] subFiles = oldFolder.list();
        if (subFiles == null || subFiles.length == 0) {
            // 空文件夹直接删除
            boolean ret = oldFolder.delete();
            LogUtil.log("MoveProgressDialog","moveFolder: 空文件夹直接删除即可" + ret);
            return ret;
        }

        boolean ret = true;
        for (int i = 0; i < subFiles.length; i++) {
            if (cancelled) {
                return false;
            }
            // 如果是文件夹
            File oldFile = new File(oldFolder, subFiles[i]);
            File newFile = new File(newFolder, subFiles[i]);
            LogUtil.log("MoveProgressDialog","startMove: old=" + oldFile.getPath());
            LogUtil.log("MoveProgressDialog","startMove: new=" + newFile.getPath());
            if (oldFile.isDirectory()) {
                ret = moveFolder(oldFile, newFile);
                if (ret) {
                    // 删除文件夹
                    oldFile.delete();
                }
            } else {
                ret = moveFile(oldFile, newFile);
            }
            LogUtil.log("MoveProgressDialog","startMove: 结果" + subFiles[i] + "  ---  " + ret);
        }

        return ret;
    }

    /**
     * Recursively counts non-directory entries into remainingFiles without resetting it, so the
     * caller must zero it first. A missing or unlistable folder adds nothing.
     */
    private void countFiles(File rootFolder) {
        if (!rootFolder.exists()) {
            return;
        }

        String[] subFiles = rootFolder.list();
        if (subFiles == null || subFiles.length == 0) {
            return;
        }

        for (int i = 0; i < subFiles.length; i++) {
            // 如果是文件夹
            File subFile = new File(rootFolder, subFiles[i]);
            if (subFile.isDirectory()) {
                countFiles(subFile);
            } else {
                ++remainingFiles;
            }
        }
    }

    private void bindListeners() {
        binding.progressView.setTvProgress(binding.tvProgress);
        binding.btnCancel.setOnClickListener(this::onCancelClick);
    }

    /**
     * A confirmation dialog is shown first; only the listener set through setCancelListener
     * cancels, and the ok listener just closes the dialog.
     */
    private void onCancelClick(View v) {
        final TipsDialog dialog = new TipsDialog(getContext(), "",
                getContext().getString(R.string.If_you_cancel_move_projects),
                getContext().getString(R.string.no), getContext().getString(R.string.yes));
        dialog.show();
        // This path sets cancelled, which the worker checks before each project and each entry.
        // The file being moved still finishes. The flag is only set when a listener is present
        // and no result has been reported yet.
        dialog.setCancelListener(new TipsDialog.ConfirmListener() {
            @Override
            public void onOkClick() {
                dialog.dismiss();
                EventTracker.sendEvent("编辑页面","开发_用户点击取消迁移");
                if (null != listener && claimReport()) {
                    cancelled = true;
                    listener.onMoveFinished(MoveProgressDialog2.this, false);
                }
            }
        });
        dialog.setOkListener(new TipsDialog.ConfirmListener() {
            @Override
            public void onOkClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps files moved onto 0.60..1.00, e.g. 30 of 120 files gives 0.6 + 0.25 × 0.4 = 0.7.
     */
    private void updateMoveProgress() {
        // 最后部分占60~100
        binding.progressView.setProgress(0.6f + movedCount * 1.0f / remainingFiles * 0.4f);
    }

    private void setStartProgress() {
        binding.progressView.setProgress(0.02f);
    }

    private void setMidProgress() {
        binding.progressView.setProgress(0.05f);
    }

    private void showCancelButton() {
        binding.btnCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the cancel button and schedules it to appear after three minutes, whatever the
     * progress. Each call starts a new HandlerThread and runs the whole move once on it.
     */
    public void startMove(MoveResultListener listener) {
        this.listener = listener;
        binding.btnCancel.setVisibility(View.GONE);
        binding.progressView.setProgress(0.01f);
        ThreadUtil.postToMainDelayed(() -> showCancelButton(), 3 * 60 * 1000L);

        HandlerThread ht = new HandlerThread("MoveFile");
        ht.start();
        Handler moveHandler = new Handler(ht.getLooper());
        moveHandler.post(() -> moveProjects(listener));
    }

    /**
     * Also needs a window whose decor view is VISIBLE, so a hidden decor view counts as not
     * showing.
     */
    @Override
    public boolean isShowing() {
        return super.isShowing() && getWindow() != null && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding must exist before bindListeners, and before any startMove call, which uses it
        // directly.
        binding = DialogMoveProgressAndroid11Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        bindListeners();
    }
}
