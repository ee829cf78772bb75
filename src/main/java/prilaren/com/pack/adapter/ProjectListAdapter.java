/*
 * Shows saved projects in a RecyclerView. Each row has a thumbnail sized to the image's aspect
 * ratio, the project name, a menu button and a select marker. Three pieces of state are shared:
 * projects, selectedProjects and selectMode. Every bind reads them, and long presses, taps,
 * toggleSelectAll and exitSelectMode change them. Single-project actions come from the row menu,
 * while batch save and batch delete work on selectedProjects. Slow file work runs through
 * ThreadUtil.execute, and UI updates and callbacks come back through ThreadUtil.postToMain. Edits,
 * deletions, copies and selection changes are reported to an OnProjectActionListener.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.cerdillac.phototoom.R;
import com.prilaren.share.ImageSharer;
import com.prilaren.utils.LogUtil;

import common.core.base.dialog.ActionListDialog;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.dialog.EditDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ShareDialog;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;

public class ProjectListAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Holds the caller's list by reference from setProjects, and deletions remove entries from
     * this same list.
     */
    private List<Project> projects;
    /**
     * Projects chosen in select mode. The listener receives this list itself, not a copy.
     */
    private List<Project> selectedProjects = new ArrayList<>();
    private OnProjectActionListener listener;
    /**
     * When true, rows hide the name and menu button and show the select marker, and row taps
     * toggle selection instead of opening the editor.
     */
    private boolean selectMode;

    public ProjectListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setProjects(List<Project> projects) {
        // A null list is ignored, so the previous projects stay in place.
        if (projects == null) {
            return;
        }
        this.projects = projects;
        notifyDataSetChanged();
    }

    public void setOnProjectActionListener(OnProjectActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return projects == null ? 0 : projects.size();
    }

    /**
     * Leaves select mode and drops the selection, but does not call the listener's
     * onSelectionChanged.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedProjects.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Asks for confirmation, then deletes every selected project off the main thread and removes
     * them from projects. The callback gets true once the list is updated. The dialog has a single
     * item, so a click on any item confirms.
     */
    public void batchDelete(ResultCallback<Boolean> callback) {
        String[] itemTexts = {activity.getString(R.string.Delete)};

        ActionListDialog actionListDialog = new ActionListDialog(activity, itemTexts, null);

        // 设置弹出动画
        float animationRate = 0.12f;
        // Each dialog item slides up from six times its own height below its place, over 350 ms.
        // With a delay of 0.12, each next item starts 0.12 × 350 = 42 ms after the previous one.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(350);
        animation.setStartOffset(0);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation, animationRate);
        layoutAnimationController.setInterpolator(new DecelerateInterpolator());
        actionListDialog.setLayoutAnimation(layoutAnimationController);
        actionListDialog
                .setCancelText(activity.getString(R.string.cancel))
                .setTitleText(activity.getString(R.string.sure_delete_projects))
                .show();
        actionListDialog.setItemTextSize(14.0f);

        actionListDialog.setOnItemClickListener((parent, view, position, id) ->
                ThreadUtil.execute(() -> {
                    // The selection is walked backwards while deleting; the list itself is changed
                    // later, on the main thread.
                    for (int i = selectedProjects.size() - 1; i >= 0; i--) {
                        selectedProjects.get(i).deleteProject();
                    }
                    ThreadUtil.postToMain(() -> {
                        // removeAll runs on the main thread, together with notifyDataSetChanged,
                        // because RecyclerView updates must happen there.
                        projects.removeAll(selectedProjects);
                        notifyDataSetChanged();
                        actionListDialog.dismiss();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    });
                    EventTracker.logTaggedEvent("工程文件", "批量删除", "删除确定");
                }));

        EventTracker.logTaggedEvent("工程文件", "批量删除", "删除");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView attaches the row itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_list, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Every holder comes from onCreateViewHolder, so the cast to ViewHolder holds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    /**
     * Enters select mode and selects all projects. If the selection is already full, it clears the
     * selection but stays in select mode. Only sizes are compared: with 5 projects and 5 selected
     * it clears, and with 4 selected it selects all 5.
     */
    public void toggleSelectAll() {
        // 进入多选模式
        selectMode = true;
        if (projects != null && selectedProjects.size() == projects.size()) {
            selectedProjects.clear();
            EventTracker.logTaggedEvent("首页", "历史项目", "取消全选");
        } else {
            // Clearing before addAll keeps any project from being added twice.
            selectedProjects.clear();
            selectedProjects.addAll(projects);
            EventTracker.logTaggedEvent("首页", "历史项目", "全选");
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedProjects);
        }
    }

    /**
     * 保存选中的工程
     */
    public void saveSelectedProjects(ResultCallback<Boolean> callback) {
        // More than 15 selected projects are refused with a toast; exactly 15 is allowed.
        if (selectedProjects.size() > 15) {
            ToastUtil.showTextRes(R.string.Save_up_to_photos);
            EventTracker.logTaggedEvent("工程文件", "批量删除", "保存上限提示");
            return;
        }

        boolean canExport = true;
        // A single project that needs VIP blocks the whole batch: the VIP screen opens and nothing
        // is saved.
        for (Project project : selectedProjects) {
            if (EditActivity.needsVip(project)) {
                canExport = false;
                break;
            }
        }
        if (!canExport) {
            // 弹出会员页面
            VipActivity.launch(activity, false);
            return;
        }

        // 弹出加载指示器
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        // Images are written one after another on a worker thread. The toast and callback are
        // posted to the main thread only after all of them are done. callback is called without a
        // null check here, so it must be non-null.
        ThreadUtil.execute(() -> {
            // 遍历选中的工程，读取工程图片存到相册
            for (Project project : selectedProjects) {
                String path = project.getImagePath();
                String format = getImageFormat(path);
                // Each name is the DCIM folder plus System.nanoTime(), so every image in the loop
                // gets its own time-based name; the extension comes from getImageFormat.
                String name = PathManager.getInstance().getDcimDir() + System.nanoTime() + "." + format;
                saveImageFile(format, path, name);
            }
            ThreadUtil.postToMain(() -> {
                dialog.dismiss();
                // Passes an empty string as the format argument, whereas saveProject passes
                // "(png)" or "(jpg)".
                ToastUtil.showText(activity.getString(R.string.Successfully_Saved, ""));
                callback.onResult(true);
                EventTracker.logTaggedEvent("工程文件", "批量删除", "保存成功");
            });
        });

        EventTracker.logTaggedEvent("工程文件", "批量删除", "保存");
    }

    /**
     * 保存图片
     */
    private void saveImageFile(String format, String src, String dst) {
        // PNG output is copied straight from the source path. JPG output decodes the image, capped
        // at CanvasSize.MAX_SIZE, and paints it over white, because JPEG keeps no alpha. If the
        // decode returns null, nothing is written.
        if (format.equals("png")) {
            BitmapUtil.saveAsPng(activity, src, dst);
        } else {
            Bitmap srcBitmap = BitmapUtil.decodeBitmap(src, CanvasSize.MAX_SIZE);
            if (srcBitmap == null) {
                return;
            }
            Bitmap targetBitmap = srcBitmap;
            // The white copy has the source's size and config. If allocating it runs out of
            // memory, the error is logged and the source is saved without the white backing.
            try {
                // 铺上白色背景
                Bitmap whiteBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
                Canvas canvas = new Canvas(whiteBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(srcBitmap, 0, 0, null);
                // The source is recycled only after it has been drawn onto the white copy.
                // targetBitmap then points at the copy, so the final recycle frees whichever
                // bitmap was saved.
                BitmapUtil.recycle(srcBitmap);
                targetBitmap = whiteBitmap;
            } catch (OutOfMemoryError error) {
                LogUtil.error("ProjectListAdapter", "saveImage: ", error);
            }

            BitmapUtil.saveAsJpg(activity, targetBitmap, dst);
            BitmapUtil.recycle(targetBitmap);
        }
    }

    /**
     * 获得输出图片的格式类型
     */
    private String getImageFormat(String path) {
        // Turns the output setting into "png" or "jpg". Setting 0 checks whether the image at path
        // has transparency, 2 always gives jpg, and any other value gives png. For example,
        // setting 0 with an opaque image yields "jpg".
        boolean isTransparent;
        int imageFormat = StatusManager.getInstance().getOutputFormat();
        switch (imageFormat) {
            case 0:
                // 根据图片是否透明决定
                isTransparent = BitmapUtil.hasTransparency(path);
                break;
            case 2:
                isTransparent = false;
                break;
            default:
                isTransparent = true;
                break;
        }

        return isTransparent ? "png" : "jpg";
    }

    /**
     * Row holder whose bind reads the adapter's projects, selectMode and selectedProjects, so
     * every notify call reapplies the current selection state.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivImage)
        ImageView ivImage;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.ivMore)
        ImageView ivMore;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivBg)
        ImageView ivBg;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        void bind(int pos) {
            // pos indexes projects directly. A null entry returns early and leaves the row showing
            // its previous content.
            Project project = projects.get(pos);
            if (project == null) {
                return;
            }

            // Only the image bounds are read here, to size the row; Glide loads the pixels below.
            // If width or height is 0, the ratio falls back to 1 (square).
            BitmapFactory.Options bounds = BitmapUtil.readImageBounds(project.getImagePath());
            float ratio = (bounds.outWidth == 0 || bounds.outHeight == 0) ?
                    1.0f :
                    (bounds.outWidth * 1.0f / bounds.outHeight);

            // The ratio is clamped to the range 0.45 to 4, so very wide or tall images keep a
            // usable height. For example, 3000×500 gives 6, which is used as 4.
            if (ratio > 4.0f) {
                ratio = 4.0f;
            } else if (ratio < 0.45f) {
                ratio = 0.45f;
            }
            // The height is half of (screen width minus 10dp), divided by the ratio. With 1040 px
            // available and a ratio of 2.0, that is 1040 / 2 / 2 = 260 px. The background view
            // gets the same height.
            int imageHeight = ScreenUtil.getCachedScreenWidth() - ScreenUtil.dp2px(10.0f);
            imageHeight = (int) (imageHeight / 2.0f / ratio);
            ViewGroup.LayoutParams params = ivImage.getLayoutParams();
            params.height = imageHeight;
            ivImage.setLayoutParams(params);

            params = ivBg.getLayoutParams();
            params.height = imageHeight;
            ivBg.setLayoutParams(params);

            // editTime is part of Glide's cache key, so an edited project loads its new image
            // instead of the cached thumbnail.
            Glide.with(activity)
                    .load(project.getImagePath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(new RequestOptions()
                            .signature(new ObjectKey(project.editTime)))
                    .into(ivImage);

            tvName.setText(project.name);

            // Rows are recycled, so both branches set every visibility. The marker's selected
            // state follows whether selectedProjects contains the project.
            if (selectMode) {
                tvName.setVisibility(View.GONE);
                ivMore.setVisibility(View.GONE);
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(selectedProjects.contains(project));
            } else {
                tvName.setVisibility(View.VISIBLE);
                ivMore.setVisibility(View.VISIBLE);
                ivSelect.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind and capture this bind's project, because the
            // holder is reused for other positions.
            ivMore.setOnClickListener(v -> {
                // The switch below goes by position, so these items must stay in this order:
                // rename, edit, save, duplicate, share, delete.
                String[] items = {
                        activity.getString(R.string.Rename),
                        activity.getString(R.string.Edit),
                        activity.getString(R.string.Save),
                        activity.getString(R.string.Duplicate),
                        activity.getString(R.string.Share),
                        activity.getString(R.string.Delete),
                };
                ActionListDialog actionSheetDialog = new ActionListDialog(activity, items, null);

                // 设置弹出动画
                float animationRate = 0.12f;
                // Uses the same item animation as the batch delete dialog: six own-heights up over
                // 350 ms, with items 42 ms apart.
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 6.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setDuration(350);
                animation.setStartOffset(0);
                LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation, animationRate);
                layoutAnimationController.setInterpolator(new DecelerateInterpolator());
                actionSheetDialog.setLayoutAnimation(layoutAnimationController);
                actionSheetDialog.setTitleShow(false)
                        .setCancelText(activity.getString(R.string.cancel))
                        .show();

                actionSheetDialog.setOnItemClickListener((parent, clickedView, position, id) -> {
                    switch (position) {
                        case 0:
                            renameProject(project);
                            break;
                        case 1:
                            editProject(project);
                            break;
                        case 2:
                            saveProject(project);
                            break;
                        case 3:
                            duplicateProject(project);
                            break;
                        case 4:
                            shareProject(project);
                            break;
                        case 5:
                            showDeleteDialog(project);
                            break;
                    }

                    // The menu closes after every choice, and any dialog or screen opened by the
                    // action has already been shown by then.
                    actionSheetDialog.dismiss();
                });
            });

            itemView.setOnClickListener(v -> {
                if (selectMode) {
                    // The marker's selected state, not the list, decides the toggle, so the two
                    // must agree; bind keeps them in step.
                    if (ivSelect.isSelected()) {
                        ivSelect.setSelected(false);
                        selectedProjects.remove(project);
                    } else {
                        ivSelect.setSelected(true);
                        selectedProjects.add(project);
                    }

                    if (listener != null) {
                        listener.onSelectionChanged(selectedProjects);
                    }
                } else {
                    editProject(project);
                }
            });

            // 长按进入多选模式
            itemView.setOnLongClickListener(v -> {
                // In normal mode, a long press starts select mode with only this project chosen.
                // notifyDataSetChanged just schedules a rebind, so the project added right after
                // still shows as selected. Returning true consumes the press.
                if (!selectMode) {
                    selectMode = true;
                    selectedProjects.clear();
                    notifyDataSetChanged();

                    selectedProjects.add(project);
                    if (listener != null) {
                        listener.onSelectionChanged(selectedProjects);
                    }

                    EventTracker.logTaggedEvent("工程文件", "批量删除", "出现");
                }
                return true;
            });
        }

        /**
         * 重命名工程文件
         */
        private void renameProject(Project project) {
            EditDialog dialog = new EditDialog(activity);
            dialog.setTitle(activity.getString(R.string.Rename));
            dialog.setTips(activity.getString(R.string.Please_enter_a_name));
            dialog.setText(project.name);
            dialog.setCancelText(activity.getString(R.string.cancel));
            dialog.setOkText(activity.getString(R.string.Confirm));
            // On confirm, the name is set in memory, the row holding this exact instance is
            // refreshed, and saveProjectInfo then persists the name.
            dialog.setListener(new EditDialog.EmptyEditDialogListener() {
                @Override
                public void onConfirm(String text, @Nullable String tips) {
                    project.name = text;
                    for (int i = 0; i < projects.size(); i++) {
                        if (project == projects.get(i)) {
                            notifyItemChanged(i);
                            break;
                        }
                    }
                    dialog.dismiss();
                    // 把name修改保存到info文本中
                    project.saveProjectInfo();
                    EventTracker.logTaggedEvent("工程文件", "更多", "命名确定");
                }
            });
            dialog.show();
            EventTracker.logTaggedEvent("工程文件", "更多", "命名");
        }

        /**
         * 编辑工程
         */
        private void editProject(Project project) {
            // Opening the editor is left to the listener; without one, only the event is logged.
            if (listener != null) {
                listener.onProjectEdit(project);
            }
            EventTracker.logTaggedEvent("首页", "历史项目", "编辑");
        }

        /**
         * 保存工程文件
         */
        private void saveProject(Project project) {
            // Single save: needing VIP opens the VIP screen as in the batch save. Otherwise one
            // image is written on a worker thread, and the toast names the format used.
            boolean canExport = true;
            if (EditActivity.needsVip(project)) {
                canExport = false;
            }
            if (!canExport) {
                // 弹出会员页面
                VipActivity.launch(activity, false);
                return;
            }

            // 弹出加载指示器
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.show();
            ThreadUtil.execute(() -> {
                // 读取工程图片存到相册
                String path = project.getImagePath();
                String format = getImageFormat(path);
                String name = PathManager.getInstance().getDcimDir() + System.nanoTime() + "." + format;
                saveImageFile(format, path, name);
                // 回到主线程
                ThreadUtil.postToMain(() -> {
                    dialog.dismiss();
                    ToastUtil.showText(activity.getString(R.string.Successfully_Saved, "(" + format + ")"));
                });
            });
        }

        /**
         * 分享工程
         */
        private void shareProject(Project project) {
            boolean canExport = true;
            if (EditActivity.needsVip(project)) {
                canExport = false;
            }

            if (!canExport) {
                // 弹出会员页面
                VipActivity.launch(activity, false);
                return;
            }

            // 弹出加载指示器
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.show();
            // Sharing runs on a worker thread. If ShareDialog throws anything, the image is
            // decoded with decodeSampled at 1080 by 1080, shared as a bitmap and then recycled.
            // Failures of that fallback are only printed. The loading dialog is dismissed on the
            // main thread in every case.
            ThreadUtil.execute(() -> {
                // 先分享
                try {
                    new ShareDialog(activity).share(project.getImagePath(),
                            false, null,
                            activity.getString(R.string.installed_app_first));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    try {
                        Bitmap bitmap = BitmapUtil.decodeSampled(project.getImagePath(), 1080, 1080, false);
                        new ImageSharer(activity).shareBitmap(bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Throwable throwable1) {
                        throwable1.printStackTrace();
                    }
                }
                LoadingDialog finalDialog = dialog;
                ThreadUtil.postToMain(() -> {
                    finalDialog.dismiss();
                });
            });

            EventTracker.logTaggedEvent("首页", "历史项目", "分享");
        }

        /**
         * 复制一份工程作为新工程
         */
        private void duplicateProject(Project project) {
            // Project makes the copy; the adapter does not add it to projects, so showing it is up
            // to the listener. A null copy or no listener means only the event is logged.
            Project dstProject = project.duplicateProject();
            if (dstProject != null && listener != null) {
                listener.onProjectDuplicate(dstProject);
            }
            EventTracker.logTaggedEvent("工程文件", "更多", "复制");
        }

        /**
         * 删除弹窗
         */
        private void showDeleteDialog(Project project) {
            String[] itemTexts = new String[]{activity.getString(R.string.Delete)};

            ActionListDialog actionListDialog = new ActionListDialog(activity, itemTexts, null);

            // 设置弹出动画
            float animationRate = 0.12f;
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 6.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(350);
            animation.setStartOffset(0);
            LayoutAnimationController layoutAnimationController = new LayoutAnimationController(animation, animationRate);
            layoutAnimationController.setInterpolator(new DecelerateInterpolator());
            actionListDialog.setLayoutAnimation(layoutAnimationController);
            actionListDialog.setTitleText(activity.getString(R.string.sure_delete_project))
                    .setCancelText(activity.getString(R.string.cancel))
                    .show();

            // The dialog's single item confirms. The row holding this exact instance is removed
            // with notifyItemRemoved, deleteProject then runs on the main thread, and the listener
            // is told last.
            actionListDialog.setOnItemClickListener((parent, clickedView, position, id) -> {
                // 删除工程
                for (int i = 0; i < projects.size(); i++) {
                    if (project == projects.get(i)) {
                        projects.remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
                project.deleteProject();
                actionListDialog.dismiss();

                if (listener != null) {
                    listener.onProjectDeleted(project);
                }
            });

            EventTracker.logTaggedEvent("首页", "历史项目", "删除");
        }
    }

    /**
     * Callbacks to the host screen; onSelectionChanged receives the adapter's live selection list.
     */
    public interface OnProjectActionListener {
        void onProjectEdit(Project project);
        void onProjectDeleted(Project project);
        void onProjectDuplicate(Project project);
        void onSelectionChanged(@NonNull List<Project> selected);
    }

}
