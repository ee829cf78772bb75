/*
 * Picks and shows one of the free-unlock dialogs, and renders the free-VIP notice dialog with its
 * share button. showGifThenShare acts only while StatusManager's free-limit count is -1. It plays
 * FreeLimitGifDialog, and when that animation ends it shows a LifetimeVipDialog, turns free
 * lifetime on and sets the count to 0. showFreeLimitRankDialog chooses a share-unlock or
 * rate-unlock dialog from the rank flag, allowing at most two pops, counted in preferences under
 * popFreeLimitRankTimes. Instances of this class come only from showBottomDialog, and onCreate
 * binds the views before updateViews fills them.
 */
package prilaren.com.pack.dialog.freelimit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.io.File;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.view.VideoView.MutedVideoView;

public class FreeLimitDialog extends BaseDialog {

    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.mutedVideoView)
    MutedVideoView mutedVideoView;
    @BindView(R.id.tvTips)
    TextView tvTips;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    /**
     * Used for Glide, resources and the share intent, so it must outlive the dialog.
     */
    private Activity activity;
    /**
     * Glide loads this android.resource URI into ivImage in updateViews.
     */
    private String imageUrl;
    /**
     * True shows the gift-claim layout and makes OK only dismiss; false shows the share layout and
     * makes OK share; showBottomDialog always passes false.
     */
    private boolean isGiftMode;

    private FreeLimitDialog(Activity activity, boolean isGiftMode) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
        this.isGiftMode = isGiftMode;
        imageUrl = "android.resource://" + activity.getPackageName() + "/2131558576";
    }

    /**
     * Same as showGifThenShare with no dismiss listener; returns true only when a dialog was
     * shown.
     */
    public static boolean showIfNeeded(Activity activity) {
        return showGifThenShare(activity, null);
    }

    public static boolean showGifThenShare(Activity activity, DialogInterface.OnDismissListener listener) {
        // A count of -1 marks the free gift as unclaimed; anything else returns false and shows
        // nothing.
        if (StatusManager.getInstance().getFreeLimitTimes() == -1) {
            EventTracker.logEvent("直接获取_付费资源_确定_弹窗");
            FreeLimitGifDialog dialog = new FreeLimitGifDialog(activity);
            // Because a finish listener is set, the gif dialog does not dismiss itself when the
            // animation ends; it stays underneath until dialog2 is dismissed.
            dialog.setFinishListener(() -> {
                EventTracker.logEvent("双印限免_获免费券");
                LifetimeVipDialog dialog2 = new LifetimeVipDialog(activity);
                if (dialog2.getWindow() != null) {
                    dialog2.getWindow().setWindowAnimations(R.style.center_anim_style);
                }
                // Back presses and outside taps cannot close it, so the dismiss listener below is
                // the single path back to the caller.
                dialog2.setCancelable(false);
                dialog2.setCanceledOnTouchOutside(false);
                // Closes the gif dialog left open underneath, then forwards dialog2 to the
                // caller's listener if one was given.
                dialog2.setOnDismissListener(dlg -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDismiss(dlg);
                    }
                    EventTracker.logEvent("双印限免_获免费券_领券");
                });
                dialog2.show();

                // Written when dialog2 appears, not when it closes; setting the count to 0 ends
                // the -1 condition, so this flow runs at most once.
                StatusManager.getInstance().setFreeLifeTime(true);
                StatusManager.getInstance().setFreeLimitTimes(0);
                EventTracker.logCategoryEvent("编辑页面", "付费资源_确定_弹窗");
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Returns true when a dialog is shown; the outcome arrives later through resultCallback, which
     * is called without a null check and so must not be null.
     */
    public static boolean showFreeLimitRankDialog(Activity activity, ResultCallback<Boolean> resultCallback) {
        // A one-element array lets the lambdas below change the count, since a lambda may only
        // capture effectively final locals.
        int[] popCount = {PrefsManager.getInstance().getPrefs().getInt("popFreeLimitRankTimes", 0)};
        // Example: stored 0 shows pop 1; a refusal stores 1 and the next call shows pop 2; a
        // second refusal stores 2, and every later call returns false.
        if (popCount[0] < 2) {
            int flag = StatusManager.getInstance().getFreeLimitRankFlag();
            // -2 selects the share dialog and -1 the rate dialog; any other flag returns false.
            if (flag == -2) {
                EventTracker.logEvent("分享解锁_付费资源_确定_弹窗");

                FreeShareLifeDialog dialog = new FreeShareLifeDialog(activity, popCount[0] + 1);
                dialog.setTipText(activity.getString(R.string.Save_percent));
                dialog.setResultCallback(shareOk -> {
                    if (shareOk)  {
                        // Success jumps the stored count straight to 2, so no more pops follow.
                        StatusManager.getInstance().setFreeLimitRankFlag(2);
                        PrefsManager.getInstance().getPrefs().putInt("popFreeLimitRankTimes", 2);
                    } else {
                        PrefsManager.getInstance().getPrefs().putInt("popFreeLimitRankTimes", popCount[0] + 1);
                    }

                    resultCallback.onResult(shareOk);
                });
                dialog.setTipText(activity.getString(R.string.Share_friends_access_free));
                dialog.show();

                // Showing a rank dialog also consumes an unclaimed -1 count, so showGifThenShare
                // stops acting afterwards.
                if (StatusManager.getInstance().getFreeLimitTimes() == -1) {
                    StatusManager.getInstance().setFreeLimitTimes(0);
                }
                return true;
            } else if (flag == -1) {
                // MAX_VALUE is written below once two rate pops are used, which turns this path
                // off for good.
                if (StatusManager.getInstance().getRateUsFlag() == Integer.MAX_VALUE) {
                    return false;
                }
                EventTracker.logEvent("评星解锁_付费资源_确定_弹窗");
                FreeRateLifeDialog rateDlg = new FreeRateLifeDialog(activity, popCount[0] + 1);
                rateDlg.setResultCallback(result -> {
                    if (result) {
                        StatusManager.getInstance().setFreeLimitRankFlag(1);
                        // Success counts as both allowed pops; a refusal uses one.
                        popCount[0] = 2;
                    } else {
                        ++popCount[0];
                    }
                    PrefsManager.getInstance().getPrefs().putInt("popFreeLimitRankTimes", popCount[0]);
                    if (popCount[0] >= 2) {
                        // 标记已达到解锁次数
                        StatusManager.getInstance().setRateUsFlag(Integer.MAX_VALUE);
                    }

                    resultCallback.onResult(result);
                });
                rateDlg.show();

                if (StatusManager.getInstance().getFreeLimitTimes() == -1) {
                    StatusManager.getInstance().setFreeLimitTimes(0);
                }
                return true;
            }
        }

        return false;
    }

    public static Uri createShareImageUri(Context context) {
        // The file name is appended with no separator, so getDcimDir's result must already end
        // with one.
        String shareImagePath = PathManager.getInstance().getDcimDir() + "free_limit_share_img.jpg";
        File shareImage = new File(shareImagePath);
        // copy the bundled share image out of the assets, then expose it as a shareable uri
        AssetUtil.ConfigFiles.copyAsset("vip/free_limit_share_img.jpg", shareImagePath);
        // The File is built before the copy so the same path can be turned into a shareable image
        // URI.
        return share.file.uri.ShareUriHelper.getUri(context, "image/*", shareImage);
    }

    /**
     * The video view is always hidden here; this dialog shows only the static image. The hint
     * depends on the free-lifetime flag, and the tips and buttons depend on isGiftMode.
     */
    private void updateViews() {
        mutedVideoView.setVisibility(View.GONE);
        Glide.with(activity).load(imageUrl).into(ivImage);

        if (StatusManager.getInstance().isFreeLifeTime()) {
            tvHint.setText(R.string.FREE_Lifetime_VIP);
        } else {
            tvHint.setText(R.string.Limited_Time_Free);
        }

        if (isGiftMode) {
            tvTips.setText(R.string.limit_pop_tips);

            btnCancel.setVisibility(View.GONE);
            Drawable icon = activity.getResources().getDrawable(R.drawable.free_icon_gifthdpi);
            // setCompoundDrawables draws using the drawable's current bounds, so without this the
            // icon would not appear.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            btnOk.setCompoundDrawables(icon, null, null, null);
            btnOk.setText(R.string.CLAIM_GIFT);
        } else {
            tvTips.setText(R.string.won_Lifetime_VIP_free_enjoy);

            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(R.string.Got_it);
            Drawable icon = activity.getResources().getDrawable(R.drawable.free_icon_sharehdpi);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            btnOk.setCompoundDrawables(icon, null, null, null);
            btnOk.setText(R.string.Share_PicsKit);
        }
    }

    /**
     * The window null check keeps the animation step from failing when the dialog has no window.
     */
    public static void showBottomDialog(Activity activity) {
        FreeLimitDialog freeLimitDialog = new FreeLimitDialog(activity, false);
        if (freeLimitDialog.getWindow() != null) {
            freeLimitDialog.getWindow().setWindowAnimations(R.style.bottom_anim_style);
        }
        freeLimitDialog.show();
    }

    @OnClick(R.id.btnCancel)
    void clickCancel() {
        dismiss();
    }

    @OnClick(R.id.btnOk)
    void clickOk() {
        // The dialog is dismissed first; in share mode the chooser then opens with the copied
        // image. The event is logged in both modes.
        dismiss();
        if (!isGiftMode) {
            Uri uri = createShareImageUri(activity);
            new share.lib.intent.builder.ShareIntentBuilder(activity)
                    .setType("image/*")
                    .setImageUri(uri)
                    .chooser()
                    .share();
        }
        EventTracker.logCategoryEvent("编辑页面", "限免_弹窗_确定");
    }

    @Override
    public void dismiss() {
        // Null until ButterKnife binds in onCreate, so dismissing earlier skips the release.
        if (mutedVideoView != null) {
            mutedVideoView.release();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding so the views exist, and updateViews must run after
        // binding because it uses the bound fields.
        setContentView(R.layout.dialog_free_limit);
        ButterKnife.bind(this);
        updateViews();
    }
}
