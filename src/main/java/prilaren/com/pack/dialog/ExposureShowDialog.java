/*
 * A non-cancelable dialog that plays a tutorial video from a cache file, downloading it first when
 * that file is absent. If the file exists, the video path is set at once. Otherwise a progress tab
 * is shown and DownloadManager callbacks are posted to the main thread, where handleDownloadState
 * advances the progress circle, shows a toast on failure, or sets the path and hides the tab on
 * success. Once prepared, the video is resized to the screen's width and started, and on
 * completion it restarts from zero. The back icon closes the dialog immediately, while dismiss and
 * the back key stop the video and close it two seconds later.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.io.File;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.AppUITextView;
import prilaren.com.pack.view.CircleProgressView;
import prilaren.com.pack.view.VideoView.MutedVideoView;

public class ExposureShowDialog extends BaseDialog {
    @BindView(R.id.ivBack)
    public ImageView ivBack;
    @BindView(R.id.tvTitle)
    AppUITextView tvTitle;
    @BindView(R.id.tvDone)
    public TextView tvDone;
    @BindView(R.id.videoView)
    public MutedVideoView videoView;
    @BindView(R.id.tabDownload)
    LinearLayout tabDownload;
    @BindView(R.id.circleProgressView)
    CircleProgressView circleProgressView;
    @BindView(R.id.tvProgress)
    TextView tvProgress;

    /**
     * Set by the caller; tvDone forwards its clicks here and does not dismiss on its own.
     */
    public View.OnClickListener doneClickListener;

    public ExposureShowDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The back key still reaches the onBackPressed override below, which routes it to the
        // delayed dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_exposure);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (videoView != null){
                        videoView.stopVideo();
                    }
                }catch (Exception e){}

                // Calls the base dismiss directly, skipping this class's two-second delay.
                ExposureShowDialog.super.dismiss();
            }
        });

        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doneClickListener != null) {
                    doneClickListener.onClick(v);
                }
            }
        });


        videoView.requestFocus();

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    videoView.stopVideo();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("ExposureShowDialog", "onCompletion: exposure" );
                try {
                    videoView.seekTo(0);
                    videoView.start();
                }catch (Exception e){}

            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e("ExposureShowDialog", "onInfo: exposure" + what );
                // Returning false leaves default info handling in place; this listener only logs.
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e("ExposureShowDialog", "onPrepared: exposure");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                // The width is the screen width minus 60 dp, and the height keeps the clip's
                // aspect ratio. Example: screenWidth 1080 at density 3 gives 1080 - 180 = 900, and
                // a 1920x1080 clip gives h = 900 * 1080 / 1920 = 506.
                int w = MyApplication.screenWidth - ScreenUtil.dp2px(60.0F);
                int h = (int) ((float) w * mp.getVideoHeight() / mp.getVideoWidth());
                params.width = w;
                params.height = h;
                videoView.setLayoutParams(params);
                try {
                    videoView.seekTo(0);
                    videoView.start();
                }catch (Exception e){}
            }
        });

        // Whether this file exists alone decides between downloading and playing directly.
        final String cacheFilePath = FileUtils.getCacheDirPath(".aging") + "double_exposure.mp4";
        if (!new File(cacheFilePath).exists()) {
            tabDownload.setVisibility(View.VISIBLE);
            String url = ParamCodec.decode("tutorialsAdvance/toolbox/double_exposure.mp4");
            DownloadManager.getInstance().download("double_exposure", url
                    , cacheFilePath, (key, current, total, status) -> {
                        onDownloadUpdate(cacheFilePath, key, current, total, status);
                    });
        } else {
            tabDownload.setVisibility(View.GONE);
            videoView.setVideoPath(cacheFilePath);
        }
    }

    private void dismissInternal() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        try {
            if (videoView != null){
            videoView.stopVideo();
            }
        }catch (Exception e){}
        // The video stops at once, but the window closes 2000 ms later. dismissInternal swallows
        // any exception from closing it.
        ThreadUtil.postToMainDelayed(() -> dismissInternal(), 2000L);
    }

    private void handleDownloadState(DownloadStatus status, String path, long current, long total) {
        if (status == DownloadStatus.FAIL) {
            ToastUtil.show(R.string.Network_error_Please_try_again);
        } else if (status == DownloadStatus.SUCCESS) {
            videoView.setVideoPath(path);

            tabDownload.setVisibility(View.GONE);
        } else {
            // Any status other than FAIL or SUCCESS counts as progress; for example, current 250
            // of total 1000 sets the circle to 0.25. tvProgress is not updated.
            circleProgressView.setProgress((float) current / total);
        }
    }

    private void onDownloadUpdate(String path, String key, long current, long total, DownloadStatus status) {
        ThreadUtil.postToMain(() -> handleDownloadState(status, path, current, total));
    }

    @Override
    public void onBackPressed() {
        // Back uses the same stop-then-delayed-close path as dismiss.
        dismiss();
    }
}
