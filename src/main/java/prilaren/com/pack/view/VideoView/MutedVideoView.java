package prilaren.com.pack.view.VideoView;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A VideoView that plays without sound (tutorial and banner clips). Assets are played from a copy
 * in the cache dir, since MediaPlayer cannot open an asset path.
 */
public class MutedVideoView extends VideoView {

    private boolean stopped;

    public MutedVideoView(Context context) {
        super(context);
        setOnPreparedListener(null);
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(mp -> {
            mp.setVolume(0f, 0f);
            if (l != null) l.onPrepared(mp);
        });
    }

    @Override
    public void setVideoPath(String path) {
        stopped = false;
        super.setVideoPath(path);
    }

    /** Plays assets/<assetPath>, copied once into the cache dir. */
    public void setVideoAssetPath(String assetPath) throws IOException {
        File file = new File(getContext().getCacheDir(), "asset_video/" + assetPath);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = getContext().getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
        }
        setVideoPath(file.getPath());
    }

    /** Stops playback and releases the player; resumePlay opens the video again. */
    public void stopPlay() {
        stopped = true;
        stopPlayback();
    }

    public void stopVideo() {
        stopPlay();
    }

    public void releasePlayer() {
        stopPlay();
    }

    public void release() {
        stopPlay();
    }

    public void recoverPlayback() {
        stopPlay();
    }

    /** Continues after pause, or reopens and plays after stopPlay. */
    public void resumePlay() {
        if (stopped) {
            stopped = false;
            resume();
        }
        start();
    }
}
