/*
 * Shows the templates of one TemplateGroup in a RecyclerView, with an optional native-ad slot at
 * adPosition, and turns a tap on a template into either the VIP screen or a download-then-edit
 * flow. setGroup supplies both the list and the group size that thumbnails and the ad slot are
 * scaled from, so it must run before any holder is created. A tap downloads and unzips the
 * template, then fetches any missing fonts. A per-holder ProgressDialog shows the template on its
 * first half and the fonts on its second, and only then does the editor or collage screen open.
 * Ads are requested lazily per position into a map that may be shared with other adapters, and
 * loadingAdPositions, guarded by that map's lock, prevents duplicate requests.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prilaren.com.pack.AdConfig;
import prilaren.com.pack.account.LimitProManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.collage.CollageActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.ad.nativeAd.NativeAdStyle;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateLayer;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ItemTemplateAdListBinding;
import prilaren.com.pack.databinding.ItemTemplateListBinding;
import prilaren.com.pack.dialog.AdUnlockDialog;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;

public class TemplateListAdapter extends RecyclerView.Adapter<BaseViewHolder>{
    /**
     * Area in square pixels of a 150 dp square, computed once when the class loads and compared
     * with the ad slot's width times height to choose between the small layouts and the
     * aspect-ratio layouts.
     */
    private static final double adAreaThreshold = Math.pow(ScreenUtil.dp2px(150.0f), 2);

    private final Activity activity;
    /**
     * Native ads keyed by adapter position; null means this adapter shows no ad slot at all (see
     * hasAds). Every access to the map in this class is made inside synchronized (adMap), since
     * the ad-load callbacks also write to it.
     */
    @Nullable private final Map<Integer, NativeAd> adMap;
    /**
     * Positions with an ad request still running. Guarded by adMap.
     */
    private final Set<Integer> loadingAdPositions = new HashSet<>();
    /**
     * Set only by the Fragment constructor; when present, the VIP screen is launched through the
     * fragment instead of the activity.
     */
    private Fragment fragment;

    /**
     * The same list object as the group's items; adapter positions map onto it, shifted by one
     * after the ad slot.
     */
    private List<TemplateProject> templates;
    private TemplateGroup templateGroup;
    /**
     * The template most recently tapped; download and font callbacks compare against it, so a
     * finished download for an item the user has since left does not open the editor.
     */
    private TemplateProject selectedProject;
    private String groupName = "";
    /**
     * Adapter position of the ad slot; only meaningful when adMap is non-null.
     */
    private int adPosition;

    /**
     * Read on every bind to show or hide the name label, so a change takes effect only after the
     * rows are rebound.
     */
    public boolean showItemName = false;

    /**
     * Used by the grid and search subclasses; adMap stays null, so no ad slot appears and
     * adPosition stays 0 without effect.
     */
    public TemplateListAdapter(Activity activity) {
        this.activity = activity;
        adMap = null;
    }

    public TemplateListAdapter(Activity activity, @Nullable Map<Integer, NativeAd> adMap, int adPosition) {
        this.activity = activity;
        this.adMap = adMap;
        this.adPosition = adPosition;
    }

    /**
     * fragment.getActivity() is read at construction, so the fragment must already be attached to
     * an activity.
     */
    public TemplateListAdapter(Fragment fragment, @Nullable Map<Integer, NativeAd> adMap, int adPosition) {
        this(fragment.getActivity(), adMap, adPosition);
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setGroup has provided a non-empty list, so no holder is created before
        // the group is known.
        if(templates == null) return 0;

        int count = templates.size();

        if (!hasAds()) {
            return count;
        }

        // one extra slot for the ad once the list reaches the ad position
        if (count - 1 >= adPosition - 1) {
            // The condition reduces to count >= adPosition: with adPosition 3, three templates
            // give 4 rows (templates at 0-2, ad at 3), while two templates give 2 rows and no ad.
            return count + 1;
        } else {
            return count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the ad row and type 0 a template row; onCreateViewHolder relies on these same
        // two values.
        if (hasAds() && position == adPosition) {
            return 1;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            ItemTemplateAdListBinding binding = ItemTemplateAdListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new AdViewHolder(binding);
        } else {
            ItemTemplateListBinding binding = ItemTemplateListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new TemplateViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Each holder maps the adapter position itself; template holders subtract one for rows
        // after the ad slot.
        holder.bindData(position);
    }

    /**
     * Sizes the thumbnail at 1.3 times the group's template width and height in dp, so every cell
     * in a group is the same size; templateGroup must already be set. The subclasses override this
     * with column-based sizing, and position is unused here.
     */
    protected void bindThumbnail(ImageView view, TemplateProject item, int position){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ScreenUtil.dp2px(templateGroup.width * 1.3f);
        params.height = ScreenUtil.dp2px(templateGroup.height * 1.3f);
        view.setLayoutParams(params);

        item.loadThumbnailRequest(view)
                .centerInside()
                .placeholder(R.drawable.template_icon_loading)
                .into(view);
    }

    /**
     * Holds one template row and its click flow; its progressDialog is created on first need and
     * reused by later taps on the same holder.
     */
    private class TemplateViewHolder extends prilaren.com.pack.adapter.BaseViewHolder {
        private final ItemTemplateListBinding binding;
        private ProgressDialog progressDialog;

        public TemplateViewHolder(ItemTemplateListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        void bindData(int position) {
            // Rows after the ad slot are shifted by one: with adPosition 3, adapter position 5
            // reads templates.get(4).
            int index = position;
            if (hasAds() && position > adPosition) {
                index = position - 1;
            }
            TemplateProject item = templates.get(index);
            if (item == null) {
                return;
            }

            // The flag lives on the item itself, so the show event is logged once per item object
            // rather than on every rebind or scroll.
            if(!item.haveSendShowAnalysis){
                item.haveSendShowAnalysis = true;

                // BI数据统计
                if (FeatureFlags.getRegionType() == 1 || FeatureFlags.getRegionType() == 2) {
                    // 中区
                    EventTracker.logTaggedEvent("中区", "Templates", item.name + "_展示");
                    EventTracker.logTaggedEvent("中区", "Templates", "总展示");
                } else {
                    // 美区
                    EventTracker.logTaggedEvent("美区", "Templates", item.name + "_展示");
                    EventTracker.logTaggedEvent("美区", "Templates", "总展示");
                }
            }

            bindThumbnail(binding.thumbnail, item, position);
            binding.nameText.setVisibility(showItemName ? View.VISIBLE : View.GONE);
            try {
                binding.nameText.setText(item.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            binding.tagImage.setVisibility(View.VISIBLE);
            // Show states 4, 1 and 5 each pick a tag drawable, and any other state hides the tag.
            // State 1 is also the state that sends a tap to the VIP screen.
            switch (item.getShowState()) {
                case 4:
                    binding.tagImage.setImageResource(R.drawable.icon_free_limited);
                    break;
                case 1:
                    binding.tagImage.setImageResource(R.drawable.tag_pro1);
                    break;
                case 5:
                    binding.tagImage.setImageResource(R.drawable.tag_limited);
                    break;
                default:
                    binding.tagImage.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> {
                // Rapid repeated taps on the same view are dropped before any analytics or
                // download work.
                if (FastClickHelper.isFastClick(v)) {
                    return;
                }

                // A tap in state 1 opens the VIP screen instead of the template, and no click
                // analytics are logged on that path.
                if (item.getShowState() == 1){
                    launchVip(item, position);
                    return;
                }

                // BI数据统计
                if (FeatureFlags.getRegionType() == 1 || FeatureFlags.getRegionType() == 2) {
                    // 中区
                    EventTracker.logTaggedEvent("中区", "Templates", item.name + "_点击");
                    EventTracker.logTaggedEvent("中区", "Templates", "总点击");
                } else {
                    // 美区
                    EventTracker.logTaggedEvent("美区", "Templates", item.name + "_点击");
                    EventTracker.logTaggedEvent("美区", "Templates", "总点击");
                }


                // Recorded before any download, so later callbacks can tell whether this item is
                // still the one the user wants.
                selectedProject = item;
                // A template whose directory already exists on disk is treated as downloaded even
                // if its state says otherwise, which skips the network step.
                if (item.downloadState != DownloadStatus.SUCCESS) {
                    File file = new File(item.getFileDir());
                    if (file.exists()) {
                        item.downloadState = DownloadStatus.SUCCESS;
                    }
                }
                if (item.downloadState != DownloadStatus.SUCCESS) {
                    // Only a FAIL state starts a new download. Any other non-success state, such
                    // as ING from an earlier tap, just shows the existing dialog again, so a
                    // second tap does not start a second download.
                    if (item.downloadState == DownloadStatus.FAIL) {
                        EventTracker.logTaggedEvent("PGC模版", "点击下载", item.name);
                        // 初始化下载提示进度弹窗
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(activity, activity.getString(R.string.Downloading));
                            // cancelDownload only hides the dialog. The download keeps running,
                            // and its result does not open the editor because the dialog is no
                            // longer showing.
                            progressDialog.setCancelCallback(this::cancelDownload);
                        }
                        progressDialog.show();
                        // When the size is known in advance, the label shows template plus font
                        // bytes; for example 3,145,728 + 1,048,576 = 4,194,304 bytes shows "4.00
                        // MB". Otherwise updateDownloadProgress fills it in from the first
                        // progress report.
                        if (item.byteCount > 0) {
                            int byteCount = item.byteCount + TextFontHelper.instance.getTotalByteCount(item.fontNames);
                            progressDialog.setSizeText(String.format("%.2f MB", byteCount / 1024f / 1024f));
                        }

                        DownloadManager.getInstance().download(item.name, item.getFileUrl(), item.getFileZipPath(), (TAG, currentBytes, totalBytes, downloadStatus) ->
                                onDownloadUpdate(item, v, TAG, currentBytes, totalBytes, downloadStatus));
                        // Set after the request is issued, so taps arriving while it runs fall
                        // into the re-show branch below.
                        item.downloadState = DownloadStatus.ING;
                    } else {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }
                } else {
                    // The template is already present, so the flow goes straight to the font
                    // check, which opens the editor itself when nothing is missing.
                    checkAndDownloadFonts(item, false);
                }
            });
        }

        /**
         * Download callback. The zip is unpacked on the thread that delivers SUCCESS, and every
         * outcome is posted to the main thread before the dialog or views are touched.
         */
        private void onDownloadUpdate(TemplateProject item, View view, String TAG, long currentBytes, long totalBytes, DownloadStatus downloadStatus) {
            if (downloadStatus == DownloadStatus.SUCCESS) {
                Log.e("TemplateListAdapter", "update: 下载模板完成");
                boolean success = item.unZipFile();
                ThreadUtil.postToMain(() -> onDownloadResult(success, item, view));
            } else if (downloadStatus == DownloadStatus.FAIL) {
                Log.e("download failed", item.getFileUrl());
                ThreadUtil.postToMain(() -> onDownloadFailed(view, item));
            } else {
                Log.e(TAG, "" + currentBytes + "--" + totalBytes + "--" + downloadStatus);
                ThreadUtil.postToMain(() -> updateDownloadProgress(currentBytes, totalBytes, item));
            }
        }

        private void updateDownloadProgress(long currentBytes, long totalBytes, TemplateProject item) {
            // The template download fills only the first half of the bar and the fonts fill the
            // rest; for example, 3 MB of 6 MB gives 0.25. When no size was known in advance, the
            // label is built from the reported total plus font sizes, e.g. 2,097,152 + 1,048,576
            // bytes shows "3.00 MB".
            progressDialog.setProgress(currentBytes / (float) totalBytes * 0.5f);
            if (item.byteCount == 0) {
                int byteCount = (int) (totalBytes + TextFontHelper.instance.getTotalByteCount(item.fontNames));
                progressDialog.setSizeText(String.format("%.2f MB", byteCount / 1024f / 1024f));
            }
        }

        private void onDownloadFailed(View view, TemplateProject item) {
            new ErrorTipsDialog(activity, activity.getString(R.string.Something_went_wrong), view.getContext().getString(R.string.Got_it)).show();
            // Marking the item FAIL makes the next tap start a new download.
            item.downloadState = DownloadStatus.FAIL;
            progressDialog.dismiss();
        }

        private void onDownloadResult(boolean success, TemplateProject item,
                                      View view) {
            // On success the editor opens only if the dialog is still showing and this item is
            // still selected. A hidden (cancelled) dialog or a tap on another template leaves the
            // item marked downloaded without opening anything. A failed unzip is handled like a
            // failed download.
            if (success) {
                item.downloadState = DownloadStatus.SUCCESS;
                // BI数据统计
                EventTracker.logTaggedEvent("PGC模版", "下载成功", item.name);

                // 正在展示 同时也选中
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (selectedProject == item) {
                        checkAndDownloadFonts(item, true);
                    }
                }
            } else {
                progressDialog.dismiss();
                new ErrorTipsDialog(activity, activity.getString(R.string.Something_went_wrong), view.getContext().getString(R.string.Got_it)).show();
                item.downloadState = DownloadStatus.FAIL;
            }
        }

        private void cancelDownload() {
            // Hides rather than dismisses, keeping the same dialog object for a later tap while
            // the download continues.
            progressDialog.hide();
            EventTracker.logTaggedEvent("模板照片", "取消", "");
        }

        /**
         * @return 是否确保所有字体都已经下载好
         */
        private boolean checkAndDownloadFonts(TemplateProject item, boolean hasJustDownTemplate) {
            // Collects the font names used by the template's layers and checks each one. If all
            // fonts are present it opens the editor when the flow is still wanted; otherwise it
            // downloads the missing fonts and opens the editor on completion. hasJustDownTemplate
            // is true when called from a finished download, where the dialog is already up and may
            // since have been cancelled.
            Log.e("TemplateListAdapter", "checkAndDownloadFont: 进入");
            List<String> fontNames = new ArrayList<>(5);
            Template template = item.getTemplate();
            // A template that cannot be read, or that has no layer list, ends the flow with an
            // error dialog.
            if (template == null || template.templateLayers == null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                new ErrorTipsDialog(activity, activity.getString(R.string.Something_went_wrong), activity.getString(R.string.Got_it)).show();
                return false;
            }
            boolean allFontDownload = true;
            for (int i = 0; i < template.templateLayers.size(); i++) {
                TemplateLayer.Extra extra = template.templateLayers.get(i).extra;
                if (extra != null) {
                    String fontName = extra.fontName;
                    // Null, empty and "default" (in any case) font names need no download, and a
                    // status of 0 from checkFontStatus marks a font as missing. Duplicate names
                    // are added as often as they occur.
                    if (fontName != null && fontName.length() != 0 && !fontName.toLowerCase().equals("default")) {
                        fontNames.add(fontName);
                        if (TextFontHelper.instance.checkFontStatus(fontName) == 0) {
                            allFontDownload = false;
                        }
                    }
                }
            }
            item.template = null;

            if (!allFontDownload) {
                // This path may create the dialog when a downloaded template is tapped for the
                // first time in this holder; its cancel only hides it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity, activity.getString(R.string.Downloading));
                    progressDialog.setCancelCallback(this::hideProgress);
                }
                // After a fresh download the dialog is already showing, so here it is shown only
                // for a direct tap on the selected item.
                if (item == selectedProject && !hasJustDownTemplate) {
                    progressDialog.show();
                }
                // Fonts start at the halfway mark, where the template phase left off.
                progressDialog.setProgress(.5f);
                int byteCount = item.byteCount + TextFontHelper.instance.getTotalByteCount(item.fontNames);
                progressDialog.setSizeText(String.format("%.2f MB", byteCount / 1024f / 1024f));
                Log.e("TemplateListAdapter", "onClick: " + item.name + " - " + item.byteCount + " - " + byteCount);
                // Progress and completion are posted to the main thread. Completion opens the
                // editor only if the dialog is still showing for the same selected item, so
                // cancelling during the font download stops the editor from opening.
                TextFontHelper.instance.downloadFonts(fontNames, fontNames.size(), new TextFontHelper.FontDownloadListener() {

                    private void handleComplete(boolean success, TemplateProject item, boolean hasJustDownTemplate) {
                        if (success) {
                            if (progressDialog == null || !progressDialog.isShowing() || selectedProject != item) {
                                return;
                            }
                            progressDialog.setProgress(1f);
                            openEditor(item, hasJustDownTemplate);
                            progressDialog.dismiss();
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            new ErrorTipsDialog(activity, activity.getString(R.string.Something_went_wrong), activity.getString(R.string.Got_it)).show();
                        }
                    }

                    @Override
                    public void onComplete(boolean success) {
                        ThreadUtil.postToMain(() -> handleComplete(success, item, hasJustDownTemplate));
                    }

                    private void handleProgress(int currentFontCount, int allFontCount, float fontProgress, TemplateProject item) {
                        //字体下载进行1-2阶段
                        float fontShare = 0.5f / allFontCount;
                        Log.e("TemplateListAdapter", "onUpdate All: " + allFontCount + ", " + currentFontCount);
                        // Each font gets an equal share of the upper half of the bar. For example,
                        // with 4 fonts, currentFontCount 3 and fontProgress 0.5, the share is 0.125 and p =
                        // 0.0625 + 0.125 + 0.5 = 0.6875. Values above 1 are capped.
                        float p = fontProgress * fontShare + (allFontCount - currentFontCount) * fontShare + .5f;
                        if (p > 1) {
                            p = 1.0f;
                        }
                        // The bar is updated even while the dialog is hidden, but only while this
                        // item is still selected.
                        if (progressDialog == null || selectedProject != item) {
                            return;
                        }
                        progressDialog.setProgress(p);
                    }

                    @Override
                    public void onProgress(int allFontCount, int currentFontCount, float fontProgress) {
                        ThreadUtil.postToMain(() -> handleProgress(currentFontCount, allFontCount, fontProgress, item));
                    }

                });
            } else {
                // No fonts are missing. A direct tap opens the editor at once, while the
                // post-download path opens it only if the user has not cancelled or moved to
                // another template.
                if (!hasJustDownTemplate) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    openEditor(item, false);
                } else {
                    if (progressDialog != null && progressDialog.isShowing() && selectedProject == item) {
                        progressDialog.dismiss();
                        openEditor(item, true);
                    }
                }
            }

            // True only when every font was already present; a pending download returns false even
            // though the editor may open later.
            return allFontDownload;
        }

        private void hideProgress() {
            progressDialog.hide();
        }

        /**
         * Opens the VIP screen through the fragment when one was given, else through the activity,
         * and routes its result to onVipResult with the tapped item and position.
         */
        private void launchVip(TemplateProject item, int position) {
            (fragment == null ? ActivityLauncher.with(activity) : ActivityLauncher.with(fragment)).startForResult(
                    VipActivity.createIntent(activity, false, 0, 0, null),
                    (resultCode, data) -> onVipResult(item, position, resultCode, data)
            );
        }

        private void onVipResult(TemplateProject item, int position, int resultCode, Intent data) {
            // Results that are not OK, or that arrive after the activity is finishing or
            // destroyed, are ignored. If billing is ready or a free limit applies, a full refresh
            // redraws the tags; otherwise the user is offered an ad unlock.
            if (resultCode == Activity.RESULT_OK && !activity.isFinishing() && !activity.isDestroyed()) {
                if (BillingManager.isBillingReady() || StatusManager.getInstance().isFreeLimitAvailable()) {
                    notifyDataSetChanged();
                } else {
                    showAdDialog(item, position);
                }
            }
        }

        private void showAdDialog(TemplateProject item, int position) {
            // Returns without a dialog when LimitProManager does not allow one for templates.
            if (!LimitProManager.getInstance().canShowLimitPro("Template")) {
                return;
            }

            new AdUnlockDialog(activity, "Template", item.name, new AdUnlockDialog.AdUnlockListener() {
                @Override
                public void loadAdImage(ImageView adImageView) {
                    item.loadThumbnailRequest(adImageView)
                            .placeholder(R.drawable.template_icon_loading)
                            .into(adImageView);
                }

                @Override
                public void onUnlocked() {
                    // Uses the position captured when the row was bound, so the refresh targets
                    // that adapter position.
                    notifyItemChanged(position);
                }
            }).show();
        }

        /**
         * Logs a region-tagged edit event, then opens the collage screen for a template with empty
         * layers and a non-null template, or the editor otherwise; only the editor receives
         * hasJustDownTemplate.
         */
        private void openEditor(TemplateProject item, boolean hasJustDownTemplate) {
            if (FeatureFlags.getRegionType() == 1 || FeatureFlags.getRegionType() == 2) {
                // 中区
                EventTracker.logTaggedEvent("中区", "Templates", "总编辑");
            } else {
                // 美区
                EventTracker.logTaggedEvent("美区", "Templates", "总编辑");
            }

            if (item != null && item.isLayerEmpty && item.getTemplate() != null) {
                Intent intent = new Intent(activity, CollageActivity.class);
                intent.putExtra("fromType", 4);
                intent.putExtra("templateProject", item);
                intent.putExtra("templateGroupName", groupName);
                activity.startActivity(intent);
                return;
            }

            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra("templateProject", item);
            intent.putExtra("hasJustDownTemplate", hasJustDownTemplate);//下载成功后表示且已经下载到了本地资源
            if (item != null) {
                EventTracker.logTaggedEvent("PGC模版", "点击", item.name);
            }
            activity.startActivity(intent);
        }

    }

    /**
     * Row holding the native-ad slot. Its layout is picked once at creation from the group's size,
     * so templateGroup must be set before the first ad holder is made.
     */
    private class AdViewHolder extends BaseViewHolder {
        private final ItemTemplateAdListBinding binding;

        public AdViewHolder(ItemTemplateAdListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            ViewGroup.LayoutParams layoutParams = binding.adView.getLayoutParams();

            // The slot is 5 dp larger in each direction than the 1.3-scaled template size used by
            // bindThumbnail.
            layoutParams.width = ScreenUtil.dp2px(templateGroup.width * 1.3f + 5);
            layoutParams.height = ScreenUtil.dp2px(templateGroup.height * 1.3f + 5);

            binding.adView.setLayoutParams(layoutParams);

            int layoutId;
            // Below the threshold area the slot gets the small layout, or the 16:9 layout if it is
            // wider than tall; above it the aspect ratio decides. For example, above the threshold
            // 1000x500 px gives 2.0 and the 16:9 layout, 400x1000 px gives 0.4 and the 9:16
            // layout, and 600x600 px gives the 1:1 layout.
            if (layoutParams.width * layoutParams.height < adAreaThreshold) {
                if (layoutParams.width > layoutParams.height) {
                    layoutId = R.layout.item_template_ad_list_16_9;
                } else {
                    layoutId = R.layout.item_template_ad_list_small;
                }
            } else {
                float aspectRatio = layoutParams.width * 1.0f / layoutParams.height;
                if (aspectRatio > 16f / 9f) {
                    layoutId = R.layout.item_template_ad_list_16_9;
                } else if (aspectRatio < 9f / 16f) {
                    layoutId = R.layout.item_template_ad_list_9_16;
                } else {
                    layoutId = R.layout.item_template_ad_list_1_1;
                }
            }
            // The ad view's layout is set and finished here, once per holder, rather than on each
            // bind.
            binding.adView.setLayoutRes(activity, layoutId);
            binding.adView.onFinishInflate();

        }

        @Override
        void bindData(int position) {
            // No ad is shown without an ad map, or once the SKU passed to isUnlockedSku is owned;
            // the row then stays as a hidden slot.
            if (!hasAds() || BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads")) {
                binding.adView.setVisibility(View.GONE);
                return;
            }

            NativeAd nativeAd;
            synchronized (adMap) {
                // Ads are keyed by adapter position, so a map shared with another adapter yields
                // the same ad for the same position.
                nativeAd = adMap.get(position);
            }
            if (nativeAd != null) {
                binding.adView.setVisibility(View.VISIBLE);
                binding.adView.setStyles(new NativeAdStyle.NativeAdStyleBuilder().build());
                binding.adView.setNativeAd(nativeAd);
            } else {
                // Stays hidden until loaded. A request starts on a bind that finds no stored ad
                // and no running request for this position.
                binding.adView.setVisibility(View.GONE);
                synchronized (adMap) {
                    // add returns false while a request for this position is still running, so
                    // repeated binds during loading send only one request.
                    if (!loadingAdPositions.add(position)) {
                        return;
                    }
                }
                AdLoader adLoader = new AdLoader.Builder(activity, AdConfig.adUnitIdThree)
                        .forNativeAd(ad -> onAdLoaded(position, ad))
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                                synchronized (adMap) {
                                    // Clearing the flag lets the next bind of this position try
                                    // again.
                                    loadingAdPositions.remove(position);
                                }
                            }
                        })
                        .build();
                AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);
                LogUtil.info("TemplateListAdapter", groupName + " bindData: 加载ad->" + position);
            }
        }

        /**
         * Clears the pending flag, keeps at most one ad per position, and rebinds that row so
         * bindData finds the stored ad.
         */
        private void onAdLoaded(int position, NativeAd ad) {
            synchronized (adMap) {
                loadingAdPositions.remove(position);
            }
            // Ads that arrive after the activity closes are not stored or shown; they are destroyed
            // instead.
            if (activity.isDestroyed() || activity.isFinishing()) {
                ad.destroy();
                return;
            }

            synchronized (adMap) {
                // A request from an earlier adapter on the same map may have stored one already.
                if (adMap.get(position) != null) {
                    ad.destroy();
                } else {
                    adMap.put(position, ad);
                }
                LogUtil.info("TemplateListAdapter", groupName + " bindData: 加载ad完成->" + position);
            }
            // Rebinds the row even when the new ad was discarded as a duplicate, so the row shows
            // the ad already stored.
            notifyItemChanged(position);
        }

    }

    /**
     * A null group is ignored. The group and its name are replaced on every non-null call, but the
     * list and the full refresh change only when the group has items, so an empty group leaves the
     * previous list on screen.
     */
    public void setGroup(TemplateGroup templateGroup) {
        if(templateGroup == null) return;

        this.templateGroup = templateGroup;
        groupName = templateGroup.getLcName();
        if(templateGroup.items != null && templateGroup.items.size() > 0) {
            templates = templateGroup.items;
            notifyDataSetChanged();
        }
    }

    /**
     * Only adapters given an ad map, even an empty one, reserve an ad slot.
     */
    private boolean hasAds() {
        return adMap != null;
    }

}
