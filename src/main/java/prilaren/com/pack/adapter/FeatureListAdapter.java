/*
 * Lays out a two-column list of Feature cards with a tutorial card fixed at position 7. When the
 * remove-ads purchase is absent, native ad slots go at positions 3, 10, 17 and so on.
 * getItemCount, getItemViewType and FeatureViewHolder.bindData share one index scheme that maps
 * adapter positions back to indexes in the features list around these inserted rows. Card heights
 * come from the shared column width and each feature's width-to-height ratio. Ads load lazily per
 * position into a lock-guarded map, while the tutorial card either plays a local looping video or
 * shows an image and fetches the video in the background.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.AdConfig;
import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.TutorialAdvanceActivity;
import prilaren.com.pack.ad.nativeAd.NativeAdStyle;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.databinding.ItemFeatureAdListBinding;
import prilaren.com.pack.databinding.ItemFeatureListBinding;
import prilaren.com.pack.databinding.ItemFeatureTutorialListBinding;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.VideoView.MutedVideoView;

import com.bumptech.glide.Glide;
import com.prilaren.utils.LogUtil;

public class FeatureListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Width of one of the two columns: screen width minus 20dp, halved. It is evaluated once, when
     * the class loads.
     */
    private static final float columnWidth = (ScreenUtil.getCachedScreenWidth() - ScreenUtil.dp2px(20.0f)) / 2f;
    private static final String tutorialVideoPath = PathManager.getInstance().getVideosDir() + "tutorialsAdvance/贴纸框.mp4";
    /**
     * The fixed 580 by 780 size gives the tutorial card a ratio of about 0.74, so its height is
     * about 1.34 times the column width.
     */
    private static final Feature tutorialFeature =
            new Feature(MyApplication.appContext.getString(R.string.Crazy_Tutorials), 580, 780);

    private List<Feature> features;
    private boolean showAds;
    private FeatureClickListener clickListener;
    private final Activity activity;
    /**
     * Loaded ads keyed by adapter position. Every access locks on the map, because binding, ad
     * load callbacks and destroyNativeAds all touch it.
     */
    private final Map<Integer, NativeAd> nativeAds = new HashMap<>();
    /**
     * The last tutorial video view that was bound with an existing file; pauseVideo and
     * resumeVideo act only on this view.
     */
    private MutedVideoView playingVideo;


    public FeatureListAdapter(Activity activity) {
        this.activity = activity;
    }



    @Override
    public int getItemCount() {
        if(features == null){
            return 0;
        }
        int pCount = 0;
        int fCount = features.size();
        if(showAds){
            // Adds one ad per six features beyond the first few, plus one, using integer division.
            // For example, 10 features give (10 + 1 - 3) / 6 + 1 = 2 ads, and 2 + 10 + 1 = 13
            // rows, where the extra 1 is the tutorial card.
            pCount = (fCount + 1 - 3) / 6 + 1;
        }
        return pCount + fCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 7 is always the tutorial card. With ads, positions 3, 10, 17 and so on are ad
        // rows, and every other position is a feature.
        if(position == 7){
            return 1;
        }
        if(showAds){
            if(position >= 3){
                if((position - 3) % 7 == 0){
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * 销毁所有加载的ad
     */
    public void destroyNativeAds() {
        // Destroys every cached ad and empties the map under its lock, so later binds of ad rows
        // start fresh loads.
        synchronized (nativeAds) {
            Collection<NativeAd> values = nativeAds.values();
            LogUtil.log("FeatureListAdapter", "destroyNativeAd: 数量->" + values.size());
            for (NativeAd nativeAd : values) {
                nativeAd.destroy();
            }
            nativeAds.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TutorialViewHolder(ItemFeatureTutorialListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            case 2:
                return new AdViewHolder(ItemFeatureAdListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            default:
                return new FeatureViewHolder(ItemFeatureListBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }
    }

    public void pauseVideo() {
        // Both pause and resume do nothing until a tutorial video has been bound and the view
        // reports that it can pause.
        if (playingVideo != null && playingVideo.canPause()) {
            playingVideo.pause();
        }
    }

    public void resumeVideo() {
        if (playingVideo != null && playingVideo.canPause()) {
            playingVideo.start();
        }
    }

    public void setFeatures(List<Feature> fs) {
        // A null or empty list is ignored and the previous features stay. A non-empty list is
        // copied, so later changes to the caller's list have no effect until this is called again.
        if(fs == null || fs.size() <= 0){
            return;
        }
        features = new ArrayList<>(fs);
        // Whether ads show is decided here from the purchase state at this moment. It stays fixed
        // until the next setFeatures call.
        showAds = !BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads");
        notifyDataSetChanged();
    }


    public void setClickListener(FeatureClickListener clickListener) {
        this.clickListener = clickListener;
    }


    private abstract static class BaseFeatureViewHolder extends BaseViewHolder {
        BaseFeatureViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns at once for a null feature. Otherwise it logs the show events once per Feature
         * object, sizes both views to the column width divided by the ratio, and then lets the
         * subclass fill in the content.
         */
        protected void bindFeature(Feature feature,View cover,View containerView,TextView tvName){
            if(feature == null){
                return;
            }

            if (!feature.haveSendShowAnalysis) {
                feature.haveSendShowAnalysis = true;
                EventTracker.logTaggedEvent("Features", feature.getAnalyzeName(), "展示");
                EventTracker.logTaggedEvent("Features", "总展示", "");
            }

            float ratio = 1;
            // A zero width or height falls back to a square card. For example, 400 by 500 gives a
            // ratio of 0.8, so a 530 px column gives 662.5, truncated to 662 px.
            if (feature.width != 0 && feature.height != 0) {
                ratio = feature.width * 1.0f / feature.height;
            }
            float itemHeightF = columnWidth / ratio;

            ViewGroup.LayoutParams coverLp;
            coverLp = cover.getLayoutParams();
            coverLp.height = (int) (itemHeightF);
            cover.setLayoutParams(coverLp);

            ViewGroup.LayoutParams containerLp;
            containerLp = containerView.getLayoutParams();
            containerLp.height = (int) (itemHeightF);
            containerView.setLayoutParams(containerLp);

            int itemHeight = (int) itemHeightF;
            setItemHeight(itemHeight);
            bindContent(feature);
            tvName.setText(feature.name);
        }

        /**
         * Hook for subclasses that must size extra views to the card height; by default it does
         * nothing.
         */
        protected void setItemHeight(int itemHeight) {

        }

        protected abstract void bindContent(Feature feature);
    }

    private class FeatureViewHolder extends BaseFeatureViewHolder {
        private final ItemFeatureListBinding binding;

        public FeatureViewHolder(ItemFeatureListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        void bindData(int p) {
            int bindPosition = p;
            // Removes the inserted rows before indexing features. With ads, positions 4 to 6 skip
            // only the ad at 3, while later positions also skip the tutorial at 7; for example,
            // position 11 gives 11 - 8 / 7 - 2 = 8. Without ads, only rows after 7 shift back by
            // one.
            if (showAds) {
                if (bindPosition > 3) {
                    if (bindPosition <= 7) {
                        bindPosition = bindPosition - (bindPosition - 3) / 7 - 1;
                    } else {
                        bindPosition = bindPosition - (bindPosition - 3) / 7 - 1 - 1;
                    }
                }
            } else if (bindPosition > 7) {
                bindPosition = bindPosition - 1;
            }
            // A position that maps past the end of the list leaves the card as it was.
            if (features != null && bindPosition < features.size()) {
                Feature feature = features.get(bindPosition);
                bindFeature(feature,binding.container,binding.ivShow,binding.tvName);
            }
        }

        @Override
        protected void bindContent(Feature feature) {
            // The project text is set but stays hidden.
            binding.tvProject.setVisibility(View.GONE);
            binding.tvProject.setText(feature.project);
            List<String> previews = feature.previews;
            // Image loads are skipped for an empty preview list or a finishing or destroyed
            // activity. The last preview becomes the thumbnail, and any exception is logged
            // instead of thrown.
            if (previews != null && !previews.isEmpty() && !activity.isFinishing() && !activity.isDestroyed()){
                try {
                    Feature.loadThumbnail(binding.ivShow, feature.previews.get(feature.previews.size() - 1),false);
                    Glide.with(binding.ivShow.getContext())
                            .load(R.drawable.template_icon_loading_4) // load动画
                            .into(binding.ivLoading); //展示
                } catch (Exception e) {
                    LogUtil.log("FeatureListAdapter", "initShow: " + e);
                }
            }

            binding.ivTag.setVisibility(View.VISIBLE);
            int showState = feature.getShowState();
            switch (showState) {
                case 1:
                    binding.ivTag.setImageResource(R.drawable.tag_pro1);
                    break;
                case 4:
                    binding.ivTag.setImageResource(R.drawable.icon_free_limited);
                    break;
                case 5:
                    binding.ivTag.setImageResource(R.drawable.tag_limited);
                    break;
                default:
                    binding.ivTag.setVisibility(View.GONE);
                    break;
            }

            // Set again on every bind so that a tap always reports the feature currently shown.
            itemView.setOnClickListener(view -> onItemClick(feature, view));
        }

        private void onItemClick(Feature feature, View view) {
            // Repeated taps that FastClickHelper treats as too fast are dropped.
            if(FastClickHelper.isFastClick(view)){
                return;
            }
            if (clickListener != null) {
                clickListener.onFeatureClick(feature);
            }
        }


    }

    private class AdViewHolder extends BaseViewHolder {
        private final ItemFeatureAdListBinding binding;

        public AdViewHolder(ItemFeatureAdListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        void bindData(int p) {
            // The purchase is checked again here, so an unlock after setFeatures hides ad rows on
            // their next bind.
            if (showAds && !BillingManager.isUnlockedSku("com.cerdillac.phototool.removeads")) {
                NativeAd nativeAd;
                synchronized (nativeAds) {
                    nativeAd = nativeAds.get(p);
                }
                if (nativeAd != null) {
                    binding.templateView.setVisibility(View.VISIBLE);

                    NativeAdStyle style = new NativeAdStyle.NativeAdStyleBuilder().build();
                    binding.templateView.setStyles(style);

                    FrameLayout frameLayout = binding.templateView.getMediaView();
                    if (frameLayout != null) {
                        MediaContent mediaContent = nativeAd.getMediaContent();
                        if (mediaContent != null) {
                            float aspectRatio = mediaContent.getAspectRatio();

                            // The media area height is the column width divided by the ad's aspect
                            // ratio, rounded; for example, a 530 px column at 16:9 gives about 298
                            // px.
                            float height = columnWidth / aspectRatio;
                            ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
                            lp.height = Math.round(height);
                            frameLayout.setLayoutParams(lp);
                        }
                    }
                    binding.templateView.setNativeAd(nativeAd);

                } else {
                    // With no cached ad, the row is hidden and a load starts for this position.
                    // Each bind that happens before a load completes can start another request.
                    binding.templateView.setVisibility(View.GONE);
                    new AdLoader.Builder(activity, AdConfig.adUnitIdThree)
                            .forNativeAd(loadedAd -> onAdLoaded(p, loadedAd)).build()
                            .loadAd(new AdRequest.Builder().build());
                    LogUtil.log("FeatureListAdapter", "bindData: 加载ad->" + p);
                }
            } else {
                binding.templateView.setVisibility(View.GONE);
            }
        }

        private void onAdLoaded(int p, NativeAd loadedAd) {
            // An ad that arrives after the activity is gone is destroyed and not cached.
            if (activity.isDestroyed() || activity.isFinishing()) {
                loadedAd.destroy();
                return;
            }

            synchronized (nativeAds) {
                // If another request already filled this position, the newer ad is destroyed, so
                // only one ad per position is kept and later released by destroyNativeAds.
                if (nativeAds.containsKey(p)) {
                    loadedAd.destroy();
                    return;
                }
                nativeAds.put(p, loadedAd);
                LogUtil.log("FeatureListAdapter", "bindData: 加载ad完成->" + p);
            }
            // nativeAd加载是异步的 过会加载完了notify刷新一下
            notifyItemChanged(p);
        }
    }

    private class TutorialViewHolder extends BaseFeatureViewHolder {

        private final ItemFeatureTutorialListBinding binding;

        public TutorialViewHolder(ItemFeatureTutorialListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        void bindData(int p) {
            // Always binds the fixed tutorialFeature, whatever the position.
            bindFeature(tutorialFeature,binding.container,binding.ivShow,binding.tvName);
        }

        @Override
        protected void setItemHeight(int containerHeight) {
            // Gives the video view the same height as the card.
            super.setItemHeight(containerHeight);

            ViewGroup.LayoutParams lp;
            lp = binding.videoView.getLayoutParams();
            lp.height = containerHeight;
            binding.videoView.setLayoutParams(lp);
        }

        @Override
        protected void bindContent(Feature feature) {
            File videoFile = new File(tutorialVideoPath);
            // With the video on disk, the card plays it and hides the image. Otherwise it shows a
            // fallback image and schedules a download of the video 5 seconds later.
            if(videoFile.exists()){
                playingVideo = binding.videoView;
                binding.videoView.setVisibility(View.VISIBLE);
                binding.ivShow.setVisibility(View.INVISIBLE);

                binding.videoView.setOnPreparedListener(mp -> onPrepared(mp));
                // Restarting on completion makes the video loop, while onPrepared starts the first
                // run.
                binding.videoView.setOnCompletionListener(mp -> onCompletion(mp));
                binding.videoView.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
                try {
                    binding.videoView.setVideoPath(tutorialVideoPath);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }else {
                binding.videoView.setVisibility(View.INVISIBLE);
                binding.ivShow.setVisibility(View.VISIBLE);
                if(!activity.isFinishing() && !activity.isDestroyed()){
                    String targetPath = "tutorialsAdvance/sticker_box_5.webp";
                    // Uses the bundled asset when it exists. Otherwise the path goes through
                    // ParamCodec.decode, and GlideLoader loads the result.
                    boolean loadAssets = AssetUtil.hasAsset(activity,targetPath);
                    if(loadAssets){
                        Glide.with(activity)
                                .load("file:///android_asset/" + targetPath)
                                .into(binding.ivShow);
                    }else {
                        targetPath = ParamCodec.decode(targetPath);
                        GlideLoader.loadImage(activity, targetPath).into(binding.ivShow);
                    }
                }
                // Runs on every bind where the file is missing, so each such bind schedules its
                // own download.
                ThreadUtil.executeDelayed(()->downloadTutorial(),5000L);
            }
            itemView.setOnClickListener(view -> onClick(view));
        }

        private boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                // Playback stops on error, and returning true reports the error to the player as
                // handled.
                binding.videoView.stopPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        private void onCompletion(MediaPlayer mp) {
            binding.videoView.start();
        }

        private void onPrepared(MediaPlayer mp) {
            binding.videoView.start();
        }

        private void downloadTutorial() {
            // Looks up tutorial entry 9 in the config and downloads its show file to getShowPath.
            // Nothing happens if the entry is missing.
            TutorialAdvance tutorialAdvance = ConfigManager.getInstance().getTutorialAdvanceById(9);
            if(tutorialAdvance == null){
                return;
            }
            File out = new File(tutorialAdvance.getShowPath());
            DownloadManager.getInstance().download(tutorialAdvance.showName,
                    tutorialAdvance.getShowUrl(), out.getAbsolutePath(),(tag, current, total, status) -> {
                        if (status == DownloadStatus.SUCCESS) {
                            // A success that arrives after the activity is gone is dropped;
                            // otherwise the main thread marks the tutorial as downloaded.
                            if(activity.isDestroyed() || activity.isFinishing()){
                                return;
                            }
                            ThreadUtil.postToMain(()->markDownloaded(out,tutorialAdvance));
                        } else if (status == DownloadStatus.FAIL) {
                            Log.e("download failed", tutorialAdvance.getShowUrl());
                        } else {
                            Log.e(tag, current+"--"+total+"--"+((float) current / total)+status);
                        }
            });
        }

        private void markDownloaded(File out, TutorialAdvance tutorialAdvance) {
            // Only a file that now exists marks the tutorial downloaded, and row 7, the tutorial
            // card, is then rebound.
            if(out.exists()){
                tutorialAdvance.setDownloaded(true);
                notifyItemChanged(7);
            }
        }

        private void onClick(View view) {
            if(FastClickHelper.isFastClick(view)){
                return;
            }
            openTutorial();
        }

        private void openTutorial() {
            // Opens the tutorial screen with fromTutorialType set to 2 and logs two click events.
            Intent intent = new Intent(activity, TutorialAdvanceActivity.class);
            intent.putExtra("fromTutorialType", 2);
            activity.startActivity(intent);
            EventTracker.logTaggedEvent("Features", "P图学院", "点击");
            EventTracker.logTaggedEvent("Features", "教程", "点击");
        }
    }


    /**
     * Receives taps on ordinary feature cards; the tutorial card handles its own taps inside the
     * adapter.
     */
    public interface FeatureClickListener {
        void onFeatureClick(Feature feature);
    }

}
