package prilaren.com.pack.video.player;

import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;

import prilaren.com.pack.point.decoder.TrackDecoder;
import prilaren.com.pack.video.gpuimage.GlUtils;

/** A video file to play: its size, frame interval and duration (µs), crop and track decoders. */
public class VideoSegment {
    public int width;
    public int height;
    public long frameInterval;
    public long duration;
    public float[] cropMatrix = GlUtils.IDENTITY_MATRIX.clone();
    public TrackDecoder videoDecoder;
    public TrackDecoder audioDecoder;

    /** A still canvas: no tracks, so the player draws the layers over an empty video frame. */
    public VideoSegment(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Opens the file's video track, and its audio track when it has one. */
    public VideoSegment(String path) throws IOException {
        videoDecoder = new TrackDecoder(path, "video/");
        MediaFormat format = videoDecoder.getFormat();
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        int frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
        frameInterval = 1000000L / Math.max(1, frameRate);
        try {
            audioDecoder = new TrackDecoder(path, "audio/");
        } catch (IOException e) {
            Log.i("VideoSegment", "no audio: " + e.getMessage());
        }
    }
}
