/*
 * Shows a single Unsplash photo inside a dialog, with its author and links, and hands a local copy
 * of the photo to a selection callback. create inflates the layout, binds the views and stores the
 * dialog and item; the caller then sets selectListener and calls setupViews, which loads the
 * preview and wires the clicks. The download button either copies a bundled asset to the cache on
 * a worker thread, or downloads the regular-size image behind a progress dialog and reports it to
 * the item's download_location. Either way it then passes the file path to selectListener and
 * closes the dialog. The name and Unsplash labels open the author's page or the Unsplash home page
 * in a browser.
 */
package prilaren.com.pack.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.feature.unsplash.UnsplashItem;
import prilaren.com.pack.helper.UnsplashHelper;
import prilaren.com.pack.http.resposeBean.ResponseBean;
import prilaren.com.pack.net.NetRequest;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class UnsplashLookDetailLayout extends RelativeLayout {
    /**
     * Access key sent both as the client_id query parameter and in the Client-ID authorization
     * header.
     */
    private static final String APP_ID = "YOUR_UNSPLASH_ACCESS_KEY";

    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivDown)
    ImageView ivDown;

    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvSplash)
    TextView tvSplash;

    private Context context;

    /**
     * Receives the item and the local file path; when null, the download still runs but nothing is
     * reported.
     */
    public UnsplashHelper.ItemCallback selectListener;
    public Dialog detailDialog;
    public UnsplashItem item;

    public UnsplashLookDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The inflated root must be this class for the cast to hold, and ButterKnife.bind fills the
     * bound view fields. The returned view has no listeners or content until setupViews is called.
     */
    public static UnsplashLookDetailLayout create(Context context, Dialog detailDialog, UnsplashItem item) {
        UnsplashLookDetailLayout unsplashLookDetailLayout = (UnsplashLookDetailLayout) LayoutInflater.from(context).inflate(R.layout.layout_unsplash_detail, null);
        ButterKnife.bind(unsplashLookDetailLayout);
        unsplashLookDetailLayout.detailDialog = detailDialog;
        unsplashLookDetailLayout.item = item;

        return unsplashLookDetailLayout;
    }

    private void closeDialog(View v) {
        detailDialog.dismiss();
    }

    /**
     * Runs on the main thread and notifies the listener before closing both the loading dialog and
     * the detail dialog.
     */
    private void finishSelect(String path, LoadingDialog dialog) {
        if (selectListener != null) {
            selectListener.onItemSelected(item, path);
        }

        dialog.dismiss();
        detailDialog.dismiss();
    }

    /**
     * Runs on a worker thread. It copies the bundled asset into a cache file named by timestamp,
     * in 100 KB chunks, then posts the hand-off to the main thread, where the dialogs can be
     * dismissed.
     */
    private void copyAssetToCache(LoadingDialog dialog) {
        String localPath = FileUtils.getCacheDirPath(".cache") + FileUtils.getTimestamp();
        File local = new File(localPath);

        // 内嵌的图片copy到cache目录
        try {
            String filePath = "unsplash/" + item.image;
            try (InputStream is = getContext().getAssets().open(filePath)) {
                local.createNewFile();
                try (FileOutputStream os = new FileOutputStream(local)) {
                    byte[] buff = new byte[100 * 1024];
                    int len = -1;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((len = is.read(buff)) > 0) {
                        os.write(buff, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UnsplashDownload", "onResourceReady: " + e.getMessage());
        }
        ThreadUtil.postToMain(() -> {
            finishSelect(localPath, dialog);
        });
    }

    private void downloadOriginal(LoadingDialog dialog, View v) {
        EventTracker.logTaggedEvent("首页", "新建项目", "下载原图");

        // Bundled items need no network; the loading dialog stays up while the asset copy runs.
        if (item.isLocal) {
            dialog.show();
            ThreadUtil.execute(() -> copyAssetToCache(dialog));
            return;
        }

        try {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.show();

            // Each download gets a new file in the temp cache directory, named by timestamp.
            String path = FileUtils.getCacheDirPath(".temp") + "unsplash-" + FileUtils.getTimestamp();

            DownloadManager.getInstance().download(
                    item.urls.regular, item.urls.regular, path,
                    new DownloadManager.DownloadListener() {
                        @Override
                        public void onProgress(String url, long currentByte, long totalByte, DownloadStatus status) {
                            // On SUCCESS the download is reported to Unsplash before the UI
                            // hand-off. FAIL only closes the progress dialog, and any other status
                            // shows the downloaded fraction: 512 of 2048 bytes shows 0.25. Each
                            // dialog update is posted to the main thread.
                            if (status == DownloadStatus.SUCCESS) {
                                triggerDownloadLocation(item);
                                ThreadUtil.postToMain(() -> {
                                    finishDownload(progressDialog, path);
                                });
                            } else if (status == DownloadStatus.FAIL) {
                                ThreadUtil.postToMain(() -> {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                });
                            } else {
                                ThreadUtil.postToMain(() -> {
                                    if (progressDialog != null) {
                                        progressDialog.setProgress((float) currentByte / totalByte);
                                    }
                                });
                            }
                        }

                        // The file is reported only if the progress dialog is still showing, so
                        // closing it during the download means no selection even though the file
                        // was written. An exception from the detail dialog's dismiss is logged, so
                        // the progress dialog is still dismissed after it.
                        private void finishDownload(ProgressDialog progressDialog, String path) {
                            if (selectListener != null &&  progressDialog != null && progressDialog.isShowing()) {
                                selectListener.onItemSelected(item, path);

                                if (detailDialog != null) {
                                    try {
                                        detailDialog.dismiss();
                                    } catch (Exception e) {
                                        Log.e("UnsplashDownload", "update: ", e);
                                    }
                                }
                            }

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserPage(View v) {
        try {
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            // The author's profile link gets utm_source and utm_medium query parameters; if the
            // view intent cannot be built or started, a toast is shown instead.
            Uri uri = Uri.parse(item.user.html + "?utm_source=PhoTool for Android&utm_medium=referral");
            i.setData(uri);
            getContext().startActivity(i);
        } catch (Exception e) {
            ToastUtil.show("Copied! Open your browser to paste the url.");
        }
    }

    private void openUnsplashHome(View v) {
        try {
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse("https://unsplash.com/" + "?utm_source=PhoTool for Android&utm_medium=referral");
            i.setData(uri);
            getContext().startActivity(i);
        } catch (Exception e) {
            ToastUtil.show("Copied! Open your browser to paste the url.");
        }
    }

    /**
     * Sends a GET to the item's download_location with Accept-Version and Authorization headers.
     * The response is only logged and errors are ignored, so the result never affects the
     * hand-off.
     */
    private void triggerDownloadLocation(UnsplashItem item) {
        try {
            final String donwloadUrl = item.links.download_location + "?client_id=" + APP_ID;
            Map<String, String> params = new HashMap<>();
            params.put("Accept-Version", "v1");
            params.put("Authorization", "Client-ID " + APP_ID);

            Log.i("UnsplashDownload", "download_location:" + donwloadUrl);
            NetRequest.getWithHeaders(donwloadUrl, params, new TypeReference<String>() {
                    }, new NetRequest.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.i("UnsplashDownload", "download_location return:" + data);
                        }

                        @Override
                        public void onError(ResponseBean res) {
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupViews() {
        setClickable(true);

        // One loading dialog is shared by the preview load and the download button's asset-copy
        // path.
        LoadingDialog loadingDialog = new LoadingDialog(context);

        if (item.isLocal) {
            // Bundled items load straight from the assets through Glide's android_asset URI.
            String filePath = "file:///android_asset/unsplash/" + item.image;
            Glide.with(getContext())
                    .load(filePath)
                    .into(ivImage);
            loadingDialog.dismiss();
        } else {
            // Remote previews are fetched as a file through submit, then loaded into ivImage from
            // that file on the main thread. Both listener methods return false, so Glide's own
            // handling continues.
            Glide.with(getContext())
                    .asFile()
                    .load(item.urls.small)
                    .addListener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            Log.e("UnsplashDownload", "onLoadFailed: " + item.urls.small);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            ThreadUtil.postToMain(() -> {
                                Glide.with(getContext())
                                        .load(file)
                                        .into(ivImage);
                                loadingDialog.dismiss();
                            });

                            return false;
                        }
                    }).submit();
        }


        ivBack.setOnClickListener(this::closeDialog);
        ivDown.setOnClickListener(v -> downloadOriginal(loadingDialog, v));


        tvName.setText(item.user.name);

        // The underline flag is added to the paint's existing flags.
        tvName.getPaint().setFlags(tvName.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvSplash.getPaint().setFlags(tvSplash.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvName.setOnClickListener(this::openUserPage);
        tvSplash.setOnClickListener(this::openUnsplashHome);
    }
}
