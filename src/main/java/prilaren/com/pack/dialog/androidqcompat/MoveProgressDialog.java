/*
 * Shows a dialog that cannot be cancelled while moving the pictures root directory into the app
 * data directory on a one-off HandlerThread. It reports the outcome through MoveResultListener.
 * moveFolder first tries one rename of the whole folder. If that fails, it walks the tree, moving
 * each file by rename or copy-then-delete and deleting source folders that became empty. The
 * listener runs on the background thread, so any UI work in it must be posted to the main thread.
 */
package prilaren.com.pack.dialog.androidqcompat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import prilaren.com.pack.databinding.DialogMoveProgressBinding;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.helper.AppHelper;

/**
 * Description: 迁移进度对话框
 */

public class MoveProgressDialog extends BaseDialog {
    /**
     * Assigned in onCreate; moveAsync and bindProgressText need the dialog to have been created
     * first.
     */
    DialogMoveProgressBinding binding;

    //整体重命名文件夹抛出异常后，不再尝试整体重命名
    private boolean folderRenameFailed = false;

    public MoveProgressDialog(Context context) {
        super(context, R.style.CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogMoveProgressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        bindProgressText();
    }

    @Override
    public boolean isShowing() {
        // Also requires an existing window with a VISIBLE decor view, not just the base dialog's
        // showing state.
        return super.isShowing() && getWindow() != null && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    private void bindProgressText() {
        binding.progressView.setTvProgress(binding.tvProgress);
    }

    public void moveAsync(MoveResultListener listener) {
        // This touches a view, so moveAsync is meant to be called from the UI thread.
        binding.progressView.startProgressAnimation();

        HandlerThread handlerThread = new HandlerThread("MoveFile");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(() -> {
            try {
                moveInBackground(listener);
            } finally {
                // Quitting in finally ends the thread even if the move or the listener throws.
                handlerThread.quit();
            }
        });
    }

    /**
     * The result is moveFolder's, true only when every entry moved, and false when an exception
     * escapes.
     * The old folder is deleted only if nothing is left in it.
     */
    private void moveInBackground(MoveResultListener listener) {
        LogUtil.log("MoveProgressDialog",
                "startMove: 开始执行");
        long startTime = System.currentTimeMillis();
        File oldDir = new File(AppHelper.instance.getPicsRootDir());
        File newDir = new File(AppHelper.instance.getDataDir());
        try {
            boolean moved = moveFolder(oldDir, newDir);
            // After a successful whole-folder rename the old path no longer exists, so this
            // cleanup is skipped.
            if (oldDir.exists()) {
                final String[] files = oldDir.list();
                int len = files == null ? 0 : files.length;
                if (len == 0) {
                    oldDir.delete();
                }
            }
            LogUtil.log("MoveProgressDialog",
                    "startMove: 耗时" + (System.currentTimeMillis() - startTime) + moved);
            // If onMoveFinished itself throws an Exception, the catch below calls the listener a
            // second time with false.
            listener.onMoveFinished(this, moved);
        } catch (Exception exception) {
            listener.onMoveFinished(this, false);
        }
    }

    private boolean moveFolder(File oldBaseFile, File newBaseFile) {
        // A whole-folder rename is tried only when the target does not exist yet. For example,
        // with old holding a.jpg and sub/b.jpg and new already present, a.jpg goes through
        // moveFile. sub is then renamed to new/sub in the recursive call, and the later delete of
        // the old sub path fails harmlessly, so the result is true.
        if (!folderRenameFailed && oldBaseFile != null && newBaseFile != null) {
            if (oldBaseFile.exists() && !newBaseFile.exists()) {
                try {
                    boolean renamed = oldBaseFile.renameTo(newBaseFile);
                    if (renamed) {
                        LogUtil.log("MoveProgressDialog", "moveFolder: 移动文件夹成功" + newBaseFile.getPath());
                        return true;
                    }
                } catch (Exception exception) {
                    folderRenameFailed = true;
                    LogUtil.log("MoveProgressDialog", "moveFolder: " + exception);
                }
            }
        }
        //无法直接移动整个文件

        //遍历，逐一移动
        final String[] files = oldBaseFile.list();
        // If the folder cannot be listed, the count is treated as 0, and the folder is deleted
        // only if it is really empty.
        int len = files == null ? 0 : files.length;

        if (len == 0) {
            //空文件夹，直接删除
            boolean delete = oldBaseFile.delete();
            LogUtil.log("MoveProgressDialog",
                    "moveFolder: 空文件夹直接删除即可" + delete);
            return delete;
        }

        boolean finalResult = true;
        // All entries are processed even after a failure; the result is true only if every entry
        // moved.
        for (int i = 0; i < len; i++) {
            final File oldSubFile = new File(oldBaseFile, files[i]);
            final File newSubFile = new File(newBaseFile, files[i]);
            LogUtil.log("MoveProgressDialog",
                    "startMove: old=" + oldSubFile.getPath());
            LogUtil.log("MoveProgressDialog",
                    "startMove: new=" + newSubFile.getPath());
            final boolean isDirectory = oldSubFile.isDirectory();
            boolean result;
            if (isDirectory) {
                result = moveFolder(oldSubFile, newSubFile);
                if (result) {
                    // Deleting the source directory succeeds only when the recursive move emptied
                    // it, so failed leftovers keep it in place.
                    oldSubFile.delete();
                }
            } else {
                result = moveFile(oldSubFile, newSubFile);
            }
            LogUtil.log("MoveProgressDialog",
                    "startMove: 结果" + files[i] + "  ---  " + result);

            finalResult = finalResult && result;
        }

        return finalResult;
    }

    //先尝试重命名，失败则复制后删除原文件
    private boolean moveFile(File oldFile, File newFile) {
        // The target parent is created first, so both rename and copy have a directory to write
        // into.
        try {
            if (newFile.getParentFile() != null
                    && !newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }
            // renameTo fails when the source and target are on different file systems, which is
            // the case the copy fallback covers.
            if (oldFile.renameTo(newFile)) {
                return true;
            }

            LogUtil.log("MoveProgressDialog",
                    "moveFile: 复制的=" + newFile.getPath());

            boolean copied = copyFile(oldFile, newFile);
            if (copied) {
                // A failed delete of the source is ignored, so the file counts as moved once the
                // copy succeeded.
                oldFile.delete();
                return true;
            }
        } catch (Exception exception) {
            LogUtil.log("MoveProgressDialog", "moveFile: " + exception);
        }

        return false;
    }

    //只能拷贝不能删除，由调用者决定
    private boolean copyFile(File oldFile, File newFile) {
        if (oldFile == null || newFile == null) {
            return false;
        }
        if (!oldFile.exists()) {
            return false;
        }

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        boolean finished = false;
        try {
            inStream = new FileInputStream(oldFile);
            // Any existing target file is replaced.
            if (newFile.exists()) {
                newFile.delete();
            }
            newFile.createNewFile();
            outStream = new FileOutputStream(newFile);
            byte[] temp = new byte[1024];
            int len;
            while ((len = inStream.read(temp)) != -1) {
                outStream.write(temp, 0, len);
            }
            // Set only after the whole stream has been copied. A failure part way returns false
            // but can leave a partial target file behind.
            finished = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return finished;
    }
}
