package prilaren.com.pack.point.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes one track of a media file with MediaCodec. Each output buffer goes to the callback; for
 * video its answer decides whether the frame is rendered to the output surface. Every decode step
 * gives up after a bounded number of attempts, so a codec that produces nothing cannot hang the
 * caller.
 */
public class MediaDecoder {
    public interface DecoderCallback {
        boolean onOutputBuffer(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }

    private static final String TAG = "MediaDecoder";
    private static final long TIMEOUT_US = 10000;
    private static final int MAX_TRIES = 100;

    protected final MediaExtractor extractor = new MediaExtractor();
    protected MediaFormat format;
    protected MediaCodec codec;
    private DecoderCallback callback;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean inputDone, outputDone;
    /** Time of the last frame passed to the callback, and of the last frame decoded at all. */
    protected long currentPosition, decodedPosition;

    /** Opens the first track whose mime type starts with mimePrefix ("video/", "audio/"). */
    public MediaDecoder(String path, String mimePrefix) throws IOException {
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("no " + mimePrefix + " track in " + path);
        }
    }

    public void setCallback(DecoderCallback callback) {
        this.callback = callback;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    /** Creates and starts the codec, rendering to the surface (null: output stays in buffers). */
    protected void start(Surface surface) {
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot start decoder", e);
            if (codec != null) {
                codec.release();
            }
            codec = null;
        }
    }

    /**
     * Decodes until a frame at or after targetUs is passed to the callback (earlier frames are
     * dropped). True when one was; false at the end of the stream, without a codec, or when the
     * codec gives nothing in time.
     */
    public boolean decodeTo(long targetUs) {
        if (codec == null) {
            return false;
        }
        for (int tries = 0; tries < MAX_TRIES && !outputDone; tries++) {
            feedInput();
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index < 0) {
                continue;
            }
            outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (info.size > 0) {
                decodedPosition = info.presentationTimeUs;
                tries = 0;
            }
            if (info.size > 0 && info.presentationTimeUs >= targetUs) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                boolean render = callback == null || callback.onOutputBuffer(this, buffer, info);
                currentPosition = info.presentationTimeUs;
                codec.releaseOutputBuffer(index, render);
                return true;
            }
            codec.releaseOutputBuffer(index, false);
        }
        return false;
    }

    private void feedInput() {
        if (inputDone) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
        }
    }

    /** Moves to the sync frame at or before timeUs; decoding continues from there. */
    public void seek(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        if (codec != null) {
            codec.flush();
        }
        inputDone = outputDone = false;
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
            codec.release();
            codec = null;
        }
        extractor.release();
    }
}
