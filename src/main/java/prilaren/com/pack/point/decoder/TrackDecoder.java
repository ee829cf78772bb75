package prilaren.com.pack.point.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * A track of a video segment. Video decodes into a SurfaceTexture on the player's GL texture
 * (configure); audio decodes into buffers handed to the callback. The start and end positions
 * bound the group of frames the decoder is in: the sync frame it last sought to and the next one.
 */
public class TrackDecoder extends MediaDecoder {
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private long startPosition, endPosition;

    public TrackDecoder(String path, String mimePrefix) throws IOException {
        super(path, mimePrefix);
        endPosition = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
    }

    /** Video output: frames go to a SurfaceTexture on textureId, whose listener hears of each. */
    public void configure(int textureId, SurfaceTexture.OnFrameAvailableListener listener) {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(listener);
        surface = new Surface(surfaceTexture);
        start(surface);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public boolean decodeTo(long targetUs) {
        if (codec == null && surface == null) {
            start(null);
        }
        return super.decodeTo(targetUs);
    }

    @Override
    public void seek(long timeUs) {
        extractor.seekTo(timeUs + 1, MediaExtractor.SEEK_TO_NEXT_SYNC);
        long next = extractor.getSampleTime();
        super.seek(timeUs);
        startPosition = Math.max(0, extractor.getSampleTime());
        if (next > startPosition) {
            endPosition = next;
        } else if (format.containsKey(MediaFormat.KEY_DURATION)) {
            endPosition = format.getLong(MediaFormat.KEY_DURATION);
        }
        currentPosition = decodedPosition = startPosition;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public long getDecodedPosition() {
        return decodedPosition;
    }

    @Override
    public void release() {
        super.release();
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
        }
    }
}
