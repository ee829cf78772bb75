/*
 * Shows one sticker group as a full-screen panel: a header image, a four-column grid of its
 * stickers and a price or "Use" label. Callers obtain it through create, which inflates the layout
 * and runs init to bind views and record the parent. bindGroupWithMode then fills the panel and
 * starts downloading the group. slideIn attaches the panel to that parent and slides it in from
 * the left, and dismissAnimated slides it out to the right and detaches it. Taps on a sticker or
 * on the header are forwarded to llDownload's click listener, which this class never sets.
 */
package prilaren.com.pack.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.bumptech.glide.GenericTransitionOptions;
import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.adapter.StickerStoreListAdapter;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class StickerGroupDetailLayout extends RelativeLayout {

    @BindView(R.id.ivBack)
    public ImageView  ivBack;
    @BindView(R.id.tvTitle)
    public TextView    tvTitle;
    @BindView(R.id.llDownload)
    public LinearLayout       llDownload;
    @BindView(R.id.ivState)
    public ImageView   ivState;
    @BindView(R.id.tvPrice)
    public TextView           tvPrice;
    @BindView(R.id.vProgress)
    public ProgressBar        vProgress;
    @BindView(R.id.rvList)
    WrapRecyclerView rvList;
    /**
     * Last group passed to bindGroupWithMode; the header, grid, title and label all come from it.
     */
    public StickerGroup group;
    /**
     * Download status from StickerHelper.getGroupDownloadStatus, refreshed on each bind.
     */
    public int          groupState      =  0;
    StickerStoreListAdapter adapter;
    Context             context;
    ViewGroup           parent;
    /**
     * True from slideIn until dismissAnimated starts, not until the panel is actually removed.
     */
    public boolean showing = false;
    /**
     * 0 or 1, with the meaning given in the comment on bindGroupWithMode.
     */
    public int mode = 0;


    /**
     * Inflates with a null root, so the panel has no layout params until slideIn adds it with
     * MATCH_PARENT. init must run before bindGroupWithMode or slideIn, because those rely on the
     * bound views, context and parent.
     */
    public static StickerGroupDetailLayout create(Context context, ViewGroup parent) {
        StickerGroupDetailLayout page = (StickerGroupDetailLayout) (LayoutInflater.from(context)
                .inflate(R.layout.layout_sticker_group_detail, null, false));
        page.init(context, parent);
        return page;
    }

    public StickerGroupDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        ButterKnife.bind(this);
        setOnClickListener((v)-> {

        });
    }

    /**
     * A sticker tap gives the same result as tapping the download/use button, through whatever
     * listener llDownload carries.
     */
    private void onItemClick(StickerItem item) {
        Log.e("TAG", "initData: " + item.name);
        llDownload.callOnClick();
    }

    //收起样式
    public void dismiss() {
        dismissAnimated(null);
    }

    /**
     * The view is removed from parent only when the 400 ms animation ends, and endCallback runs
     * after that removal. If removal throws, the exception is logged and endCallback is skipped.
     */
    public void dismissAnimated(Runnable endCallback) {
        showing = false;
        AnimationUtil.animateTranslationX(this, 0, MyApplication.screenWidth, 400, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    super.onAnimationEnd(animation);
                    parent.removeView(StickerGroupDetailLayout.this);
                    if (endCallback != null) {
                        endCallback.run();
                    }
                }catch (Exception e){
                    LogUtil.log("StickerGroupDetailLayou","onAnimationEnd: " + e);
                }
            }
        });
    }

    public void bindGroup(StickerGroup group) {
        bindGroupWithMode(group,0);
    }

    // mode为0时，根据显示状态设置tvPrice的字样为价格、Free或Use。
    // 当为1时，无论状态是什么样，tvPrice的字样一直为Use.
    public void bindGroupWithMode(StickerGroup group,int mode) {
        this.mode = mode;
        this.group = group;
        // Adds 80dp of bottom padding that the list can scroll through, while rows still draw
        // inside that padding.
        rvList.setClipToPadding(false);
        rvList.setPadding(0,0,0, ScreenUtil.dp2px(80f));
        RelativeLayout rl = null;
        ImageView bgView = null;
        ImageView ivHeader = null;
        rvList.setLayoutManager(new GridLayoutManager(context,4));
        // A fresh adapter and header are built on every bind; item clicks go to onItemClick.
        adapter = new StickerStoreListAdapter();
        adapter.setOnItemClickListener((item) -> onItemClick(item));
        adapter.setItems(group.items);
        tvTitle.setText(group.getName());
        //add header
        bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bgView.setBackgroundResource(R.drawable.border_image);
        bgView.setImageResource(R.drawable.template_icon_loading);
        ivHeader = new ImageView(context);
        ivHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rl = new RelativeLayout(context);
        // The header is almost square: screen width minus 30dp. For example, a 1080 px screen at
        // density 3 gives 1080 - 90 = 990 px. The same params object sizes bgView, ivHeader and
        // rl.
        int height = MyApplication.screenWidth - ScreenUtil.dp2px(30f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        ivHeader.setLayoutParams(params);
        bgView.setLayoutParams(params);
        // bgView is added first, so ivHeader draws over it. The loading placeholder therefore
        // shows until Glide puts the store detail image into ivHeader.
        rl.addView(bgView);
        rl.addView(ivHeader);
        rl.setLayoutParams(params);
        rvList.addHeaderView(rl);
        rl.setOnClickListener(new OnClickListener() {//使用
            @Override
            public void onClick(View v) {
                llDownload.callOnClick();
            }
        });
        // Loads the group's store detail image into ivHeader, animating it with the slide_in_left
        // transition.
        GlideLoader.loadImageView(this, group.getStoreDetailUrl())
                .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                .into(ivHeader);
        rvList.setAdapter(adapter);
        rvList.getAdapter().notifyDataSetChanged();

        groupState = StickerHelper.instance.getGroupDownloadStatus(group);
        // 模式 0
        if (mode == 0){
            int showState = group.getShowState();
            if (showState == 1){  //显示$
                ivState.setVisibility(GONE);
                tvPrice.setText("$" + group.price);
            }else if (showState == 2){
                ivState.setVisibility(VISIBLE);
                tvPrice.setText(com.cerdillac.phototoom.R.string.Free);
            }else if (showState == 4){
                ivState.setVisibility(GONE);
                if (groupState == 0){
                    tvPrice.setText(com.cerdillac.phototoom.R.string.Use);
                }else{
                    tvPrice.setText(com.cerdillac.phototoom.R.string.Use);
                }
            }else if (showState == 0){
                ivState.setVisibility(View.GONE);
                if (groupState == 0){
                    tvPrice.setText(R.string.Use);
                }else{
                    tvPrice.setText(com.cerdillac.phototoom.R.string.Use);
                }
            }
        }else{  // 模式 1
            ivState.setVisibility(View.GONE);
            tvPrice.setText(com.cerdillac.phototoom.R.string.Use);
        }

        // The bar stays hidden until setDownloadProgress is called; the onProgress callback here
        // ignores progress.
        vProgress.setVisibility(INVISIBLE);
        StickerHelper.instance.downloadGroup(group, new StickerHelper.DownloadCallback() {
            @Override
            public void onProgress(int total, int count, float progress) {
            }

            @Override
            public void onFinished(boolean finishAll) {
                if (finishAll) {
                    // The refresh is posted to the main thread because views may only be touched
                    // there, and the callback's thread is not fixed by this code.
                    ThreadUtil.postToMain(this::refreshList);
                }
            }

            private void refreshList() {
                rvList.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Returning false leaves the long press unconsumed, so the title keeps its default long-press
     * handling.
     */
    @OnLongClick(R.id.tvTitle)
    public boolean onLongClickTitle() {
        return false;
    }

    /**
     * Needs the parent from init. Setting the translation before animating keeps the panel
     * off-screen at the left edge until the 400 ms slide to 0 starts.
     */
    public void slideIn() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(this,params);
        showing = true;
        setTranslationX(-MyApplication.screenWidth);
        AnimationUtil.animateTranslationX(this, -MyApplication.screenWidth, 0, 400, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    super.onAnimationEnd(animation);
                    // Pins the final position at exactly 0 once the animation ends.
                    setTranslationX(0);
                }catch (Exception e){
                    LogUtil.log("StickerGroupDetailLayou","onAnimationEnd: " + e);
                }
            }
        });
    }

    /**
     * Takes a fraction and converts it to a percent, e.g. 0.456 becomes 45. Negative values clamp
     * to 0. A value above 1.0, e.g. 1.01 giving 101, sets 100 and hides the bar, while exactly 1.0
     * gives 100 and keeps the bar visible. Calling it before binding does nothing.
     */
    public void setDownloadProgress(float progress) {
        int p = (int) (progress * 100);
        if (null == vProgress) {
            return;
        }
        if (vProgress.getVisibility() != View.VISIBLE) {
            vProgress.setVisibility(View.VISIBLE);
        }
        if (p < 0) p = 0;
        if (p > 100) {
            vProgress.setVisibility(View.INVISIBLE);
            p = 100;
        }
        vProgress.setProgress(p);
    }
}
