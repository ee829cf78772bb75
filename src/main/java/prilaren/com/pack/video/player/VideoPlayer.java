/*
 * Plays one video segment by decoding its video into an OpenGL texture and its audio into a
 * streaming AudioTrack, and composites the project's layers over each frame into a
 * VideoTextureView. A background loop (renderLoop) waits on lock, then seeks or decodes the video
 * decoder until its position is within one frame interval of a target time. The decoder's
 * SurfaceTexture signals each new frame; the view then calls onDrawFrame on its GL thread. There,
 * drawToTexture runs the OES frame through a crop pass and then through renderLayer once per drawn
 * layer, using three shared framebuffers. Setters store state and ask for a redraw. release stops
 * the loop, frees audio, then frees GL objects on the GL thread.
 */
package prilaren.com.pack.video.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.bean.ArtType;
import prilaren.com.pack.bean.Blend;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.manager.TextureCache;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.MemoryInfo;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.point.decoder.MediaDecoder;
import prilaren.com.pack.point.decoder.TrackDecoder;
import prilaren.com.pack.point.model.BlendModeRenderer;
import prilaren.com.pack.point.model.BlendRenderer;
import prilaren.com.pack.point.model.OutputRenderer;
import prilaren.com.pack.point.model.OesTextureRenderer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.VideoRenderer;
import prilaren.com.pack.video.gpuimage.BlendManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.MotionBlurFilter;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.gpuimage.filters.FilterPipeline;

/**
 * Plays a video segment and composites the project layers over it with OpenGL.
 */
public class VideoPlayer implements MediaDecoder.DecoderCallback,
        VideoTextureView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Monitor that renderLoop waits on between passes; it also guards the reads of the seek
     * fields, and stopAndJoin clears running and notifies under it.
     */
    private final Object lock = new Object();
    /**
     * Upper bound in microseconds for the loop's target time; setSegment sets it to the segment
     * duration.
     */
    private long maxPosition = 0;

    /**
     * Request counter: renderLoop compares it with lastSeekRequest, and any change since the last
     * pass forces a direct seek instead of decoding forward.
     */
    private volatile int seekRequest = 0;
    /**
     * Requested position in microseconds; at -1 the target computed in renderLoop becomes the
     * decoder's decoded position, since Math.max picks the larger value.
     */
    private volatile long seekTarget = -1L;
    /**
     * While negative, renderLoop stops decoding forward and leaves the inner loop; zero or
     * positive allows forward decoding.
     */
    private volatile long pendingSeek = 0L;
    private int lastSeekRequest = 0;

    /**
     * True while the render loop should keep running; initTexture and renderLoop set it,
     * stopAndJoin clears it under lock.
     */
    private volatile boolean running;
    private volatile boolean paused = false;
    private volatile boolean ready = true;

    private VideoTextureView textureView;
    private VideoSegment segment;
    private FrameListener listener;

    private Project project;

    private LayoutUtils.CropRect cropRect;
    private LayoutUtils.CropRect viewportRect;

    /**
     * Matrix from the segment, applied when the decoded frame is copied into framebufferTemp.
     */
    private float[] cropMatrix;
    /**
     * OES texture the decoder renders into; stays -1 until the GL thread creates it, and
     * drawToTexture does nothing while it is -1.
     */
    private int textureId = -1;
    /**
     * Texture transform of the latest SurfaceTexture frame, filled by uploadTexture and read by
     * oesTextureRenderer.
     */
    private float[] transformMatrix = new float[16];

    private VideoRenderer lutRenderer;
    private BlendRenderer compositeRenderer;
    private OesTextureRenderer oesTextureRenderer;
    private OutputRenderer outputRenderer;
    private FilterPipeline adjustFilter;

    /**
     * Three scratch framebuffers shared by every pass of drawToTexture and renderLayer; each pass
     * overwrites one, so its texture is only valid until that buffer is reused.
     */
    private FrameBuffer framebufferMain;
    private FrameBuffer framebufferTemp;
    private FrameBuffer framebufferOut;

    private CountDownLatch finishLatch;
    private volatile List<Layer> visibleLayers;
    private AudioTrack audioTrack;
    private TrackDecoder videoSource;
    private TrackDecoder audioSource;

    private int videoWidth;
    private int videoHeight;
    /**
     * Frame interval of the segment; the render loop stops seeking once the decoder is closer than
     * this to the target, and onOutputBuffer uses twice this value as its tolerance.
     */
    private long syncThreshold;

    private Layer selectedLayer;
    /**
     * Hidden, highlight and solo layers are matched by id in drawToTexture, not by reference.
     */
    private volatile Layer hiddenLayer;
    private volatile Layer highlightLayer;
    private volatile Layer soloLayer;
    /**
     * Caches LUT textures by image path; renderLayer loads filter LUTs through it.
     */
    private TextureCache lutCache;

    private volatile boolean opacityEnabled = true;
    private volatile boolean blendEnabled = true;

    private volatile boolean glitchEnabled = true;
    private volatile boolean exposureEnabled = true;
    private volatile boolean watercolorEnabled = true;
    private volatile boolean skyFilterEnabled = true;
    private volatile boolean artStyleEnabled = true;
    private volatile boolean adjustEnabled = true;

    /**
     * Fraction of the view size used for the preview render target, chosen from free memory in the
     * constructor.
     */
    private float drawScale = 1.0f;


    /**
     * textureView must be assigned before setSegment runs, because setSegment queues initTexture
     * on it when the segment has a video decoder.
     */
    public VideoPlayer(VideoSegment segment, VideoTextureView textureView) {
        this.textureView = textureView;
        this.textureView.setRenderer(this);

        lutCache = new TextureCache();

        setSegment(segment);

        // adjust draw aspect
        float gbNum = (float) MemoryInfo.getAvailableMemory() / (1024f * 1024f * 1024f);
        // Example: 1.5 GB available gives 0.8, so a 1080x1920 view renders at 864x1536; above 2 GB
        // gives 1; 0.4 GB gives 0.5. A value of zero or below keeps the initial 1.0.
        if (gbNum > 2) {
            //不压缩
            drawScale = 1;
        } else if (gbNum > 1) {
            drawScale = 0.8f;
        } else if (gbNum > 0) {
            drawScale = 0.5f;
        }
        Log.e("VideoPlayer", "Available memory gbNum:" + gbNum + " drawAspect:" + drawScale);
    }


    /**
     * Runs on a ThreadUtil worker until running is cleared. Each outer pass blocks on lock until
     * notified, then moves the decoder toward the target time, which is seekTarget or the decoded
     * position (whichever is larger), capped at maxPosition.
     */
    private Runnable renderLoop = new Runnable() {
        @Override
        public void run() {
            // Created on the worker thread; stopAndJoin waits on it so release can wait for this
            // loop to end.
            finishLatch = new CountDownLatch(1);
            // Start from position 0 and get one decoded frame. initTexture sets running before it
            // starts the loop, so a second call does not start another loop.
            videoSource.seek(0);
            decodeUntilFrame();
            running = true;
            while (running) {
                synchronized (lock) {
                    try {
                        // Checking running again while holding lock means a stopAndJoin that
                        // cleared running before this point is not missed by a wait that would
                        // never be woken.
                        if (running) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                long currentVideoTimeUs = videoSource.getCurrentPosition();
                long videoStartUs = videoSource.getStartPosition();

                long targetTimeUs = 0;
                long pendingTimeUs = 0;

                long endTimeUs = videoSource.getEndPosition();
                boolean newRequest = false;
                synchronized (lock) {
                    // Example: maxPosition 5,000,000, decoded position 1,200,000 and seekTarget
                    // 3,000,000 give a target of 3,000,000; with seekTarget -1 the target is
                    // 1,200,000.
                    targetTimeUs = Math.min(maxPosition, Math.max(videoSource.getDecodedPosition(),
                            seekTarget));
                    pendingTimeUs = pendingSeek;

                    // Taking lastSeekRequest here marks the request as handled, so only the first
                    // pass after a change seeks directly.
                    newRequest = seekRequest != lastSeekRequest;
                    lastSeekRequest = seekRequest;
                }

                // The inner loop ends when the decoder is within one frame interval of the target,
                // when running is cleared, or through the break below; it re-reads positions and
                // target after every step, so a new request made during decoding is picked up.
                while (running && Math.abs(targetTimeUs - currentVideoTimeUs) >= syncThreshold &&
                        videoSource != null) {

                    // A direct seek is used for targets before the decoder's start, for any new
                    // request, and for targets past the end while the current frame is more than
                    // 160,000 microseconds before the end. Example: end 10,000,000, current
                    // 9,900,000 and target 10,500,000 leave a gap of 100,000, so the loop decodes
                    // forward instead.
                    if (targetTimeUs< videoStartUs || newRequest
                            || (targetTimeUs > endTimeUs && endTimeUs - currentVideoTimeUs > 160000L)) {
                        videoSource.seek(targetTimeUs);
                        decodeUntilFrame();
                    } else {
                        if (targetTimeUs > currentVideoTimeUs) {
                            //向前
                            if (pendingTimeUs >= 0) {
                                try {
                                    videoSource.decodeTo(targetTimeUs);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                break;
                            }
                        } else if (currentVideoTimeUs != videoStartUs) {
                            //向后
                            videoSource.seek(targetTimeUs);
                            decodeUntilFrame();
                        }
                    }

                    currentVideoTimeUs = videoSource.getCurrentPosition();
                    videoStartUs = videoSource.getStartPosition();
                    endTimeUs = videoSource.getEndPosition();
                    synchronized (lock) {
                        targetTimeUs = Math.min(maxPosition, Math.max(videoSource.getDecodedPosition(), seekTarget));
                        pendingTimeUs = pendingSeek;
                        newRequest = seekRequest != lastSeekRequest;
                        lastSeekRequest = seekRequest;
                    }
                }
            }
            // Lets stopAndJoin return before its one-second timeout.
            finishLatch.countDown();
        }
    };

    /**
     * Starts the decode loop on a background thread.
     */
    public void requestRender() {
        // Each call submits another run of renderLoop, which keeps its worker thread until running
        // is cleared.
        ThreadUtil.execute(renderLoop);
    }

    private long lastFrameTime = 0;

    /**
     * Resume rendering (exit paused mode)
     */
    public void resumeRendering() {
        paused = false;
    }

    /**
     * Asks the view to draw the current frame again unless paused.
     */
    public void refreshView() {
        // While paused the setters still store their values, but nothing is redrawn here.
        if (paused) {
            return;
        }
        // A still canvas has no decoder: its frame is the layers over the empty video texture.
        if (textureView != null) {
            textureView.requestRender(videoSource != null ? videoSource.getSurfaceTexture() : null);
        }
    }

    /**
     * Copies size, frame interval, duration and crop matrix from the segment, and rebuilds a
     * decoder's wiring only when its instance changes, so passing the same decoders again keeps
     * the running texture and audio track.
     */
    public void setSegment(VideoSegment segment) {
        this.segment = segment;
        videoWidth = this.segment.width;
        videoHeight = this.segment.height;
        syncThreshold = this.segment.frameInterval;
        maxPosition = this.segment.duration;
        cropMatrix = this.segment.cropMatrix;
        if (videoSource != segment.videoDecoder) {
            videoSource = segment.videoDecoder;
            if (videoSource != null) {
                videoSource.setCallback(this);
                // configure needs the GL context, so texture setup runs on the view's GL thread.
                textureView.queueEvent(this::initTexture);
            }
        }
        if (audioSource != segment.audioDecoder) {
            audioSource = segment.audioDecoder;
            if (audioSource != null) {
                audioSource.setCallback(this);
                // The old track is stopped and released before a new one is built from the new
                // decoder's format.
                if (audioTrack != null) {
                    if (audioTrack.getPlayState()== AudioTrack.PLAYSTATE_PLAYING) {
                        audioTrack.stop();
                    }
                    audioTrack.release();
                }

                MediaFormat format = audioSource.getFormat();
                int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                // Mono or stereo is picked from the channel count; a channel mask in the format
                // replaces that choice.
                int channelConfig = channelCount == 1? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                if (format.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                    channelConfig = format.getInteger(MediaFormat.KEY_CHANNEL_MASK);
                }
                int encoding = AudioFormat.ENCODING_PCM_16BIT;
                // KEY_PCM_ENCODING is read only on API 24 and newer; otherwise 16-bit PCM is
                // assumed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                        format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
                int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelConfig,
                        encoding,
                        minBufferSize,
                        AudioTrack.MODE_STREAM);
                // The track starts playing at once, so PCM written by onOutputBuffer plays as soon
                // as it is decoded.
                audioTrack.play();
            }
        }
    }

    /**
     * Runs on the GL thread. The OES texture is created once and reused when the segment changes,
     * and passing this to configure registers onFrameAvailable for new frames.
     */
    private void initTexture() {
        if (textureId == -1) {
            textureId = GlUtils.createTexture();
        }
        videoSource.configure(textureId, this);
        textureView.requestRender(videoSource.getSurfaceTexture());

        // Starts the decode loop only for the first decoder; later segments reuse the loop already
        // running.
        if (!running) {
            running = true;
            requestRender();
        }
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void setCropRect(LayoutUtils.CropRect rect) {
        this.cropRect = rect;
        refreshView();
    }

    public void setProject(Project project) {
        this.project = project;
        refreshView();
    }

    public void setAdjustEnabled(boolean enabled) {
        this.adjustEnabled = enabled;
        refreshView();
    }

    public void setArtStyleEnabled(boolean enabled, boolean refresh) {
        this.artStyleEnabled = enabled;
        if (refresh) {
            refreshView();
        }
    }



    public interface FrameListener {
    }

    /**
     * Initialize OpenGL resources - called by VideoTextureView on GL thread
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        // Each GL object is created only when null, so a recreated surface keeps existing objects
        // and a call after releaseResources builds new ones.
        if (textureId == -1) {
            textureId = GlUtils.createTexture();
        }
        if (lutRenderer == null) {
            lutRenderer = new VideoRenderer();
            lutRenderer.setClearColor(Color.TRANSPARENT);
        }
        if (oesTextureRenderer == null) {
            oesTextureRenderer = new OesTextureRenderer();
        }
        if (compositeRenderer == null) {
            compositeRenderer = new BlendRenderer();
        }
        if (outputRenderer == null) {
            outputRenderer = new OutputRenderer();
        }
        if (framebufferMain == null) {
            framebufferMain = new FrameBuffer();
        }
        if (framebufferTemp == null) {
            framebufferTemp = new FrameBuffer();
        }
        if (framebufferOut == null) {
            framebufferOut = new FrameBuffer();
        }

        // BlendManager supplies the blend-mode renderers that renderLayer looks up per layer.
        BlendManager.getInstance().init();

        if (adjustFilter == null) {
            adjustFilter = new FilterPipeline();
        }
    }


    public long uploadTexture(SurfaceTexture surfaceTexture) {
        try {
            // Must run on the GL thread. It also refreshes transformMatrix, which oesTextureRenderer
            // reads in drawToTexture. Returns 0 if the update fails.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            // The timestamp is in nanoseconds as reported by SurfaceTexture; onDrawFrame ignores
            // it.
            return surfaceTexture.getTimestamp();
        } catch (Exception e) {
            Log.e("VideoPlayer", "uploadTexture: ", e);
        }
        return 0;
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        // A null surface texture (no decoder) draws with the last stored transform and whatever
        // the OES texture holds.
        if (surfaceTexture != null) {
            uploadTexture(surfaceTexture);
        }
        // The scene renders at the view size times drawScale; drawToTexture then draws the result
        // over the full view size.
        drawToTexture(textureId, (int)(textureView.getWidth() * drawScale),
                (int) (textureView.getHeight() * drawScale), false);
    }

    @Override
    public boolean onOutputBuffer(MediaDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Audio buffers are copied out in full and written to the track; write on a byte array in
        // stream mode blocks until the data is queued. Audio always returns false.
        if (decoder == audioSource) {
            if (!running || audioTrack == null) {
                return false;
            }
            byte[] shortArray = new byte[bufferInfo.size];
            buffer.get(shortArray);
            audioTrack.write(shortArray, 0, shortArray.length);
            return false;
        }
        long videoTimeUs = decoder.getCurrentPosition();
        // While paused, a video frame two or more frame intervals away from seekTarget returns
        // false. Example: interval 33,333, seekTarget 1,000,000 and frame at 900,000 give a gap of
        // 100,000, which is at least 66,666.
        if (paused && Math.abs(seekTarget - videoTimeUs) >= 2 * syncThreshold) {
            return false;
        }
        return true;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Only the adjust filter keeps a size between frames; the framebuffers are resized on
        // every draw.
        if (adjustFilter != null) {
            adjustFilter.setSize(width, height);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The SurfaceTexture may call this off the GL thread; handing it to the view lets
        // onDrawFrame latch the frame on the GL thread.
        textureView.requestRender(surfaceTexture);
    }

    public void setHiddenLayer(Layer layer) {
        this.hiddenLayer = layer;
        refreshView();
    }

    public void setViewportRect(LayoutUtils.CropRect rect) {
        this.viewportRect = rect;
        refreshView();
    }

    public void setSelectedLayer(Layer layer) {
        this.selectedLayer = layer;
        refreshView();
    }

    public void setVisibleLayers(List<Layer> visibleLayers) {
        this.visibleLayers = visibleLayers;
        refreshView();
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
        refreshView();
    }

    public void setOpacityEnabled(boolean opacityEnabled) {
        this.opacityEnabled = opacityEnabled;
        refreshView();
    }

    public void setSkyFilterEnabled(boolean enabled) {
        this.skyFilterEnabled = enabled;
        refreshView();
    }

    public void setExposureEnabled(boolean exposureEnabled) {
        this.exposureEnabled = exposureEnabled;
        refreshView();
    }

    public void setWatercolorEnabled(boolean watercolorEnabled) {
        this.watercolorEnabled = watercolorEnabled;
        refreshView();
    }

    public void setGlitchEnabled(boolean flag) {
        this.glitchEnabled = flag;
        refreshView();
    }

    public void setSoloLayer(Layer layer) {
        this.soloLayer = layer;
        refreshView();
    }

    public void setHighlightLayer(Layer layer) {
        this.highlightLayer = layer;
        refreshView();
    }

    /**
     * Decode until we get at least one frame
     * @return true if a frame was decoded, false on error or after 50 attempts
     */
    public boolean decodeUntilFrame() {
        // Up to 50 decodeTo calls with a target of 0; the first one that reports a decoded frame
        // ends the loop.
        for (int i = 0; i < 50; i++) {
            boolean decoded = false;
            try {
                decoded = videoSource.decodeTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
            if (decoded) {
                return true;
            }
        }
        return false;
    }

    public void stopAndJoin() {
        // Clears paused first so a paused player does not stay paused after it is stopped.
        paused = false;
        synchronized (lock) {
            running = false;
            // Wakes a loop blocked in lock.wait so it sees running false and exits its outer loop.
            lock.notifyAll();
        }
        if (finishLatch != null) {
            try {
                // Waits at most one second; after a timeout this returns even if the loop is still
                // decoding.
                finishLatch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loop is stopped before the audio track is released, and audioTrack is set to null so
     * onOutputBuffer skips writing afterwards.
     */
    public synchronized void release() {
        stopAndJoin();
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
        }
        audioTrack = null;

        if (textureView != null) {
            // GL objects must be freed on the thread that owns the context, so cleanup is queued
            // on the view; without a view it runs on the caller's thread.
            textureView.queueEvent(this::destroy);
        } else {
            releaseResources();
        }
    }

    /**
     * Nulls each renderer and framebuffer after release, so drawToTexture returns early and
     * onSurfaceCreated would build new ones. Layer textures are freed through each layer's
     * destroy.
     */
    private void releaseResources() {
        if (framebufferMain != null) {
            framebufferMain.release();
            framebufferMain = null;
        }
        if (framebufferTemp != null) {
            framebufferTemp.release();
            framebufferTemp = null;
        }
        if (framebufferOut != null) {
            framebufferOut.release();
            framebufferOut = null;
        }
        if (oesTextureRenderer != null) {
            oesTextureRenderer.release();
            oesTextureRenderer = null;
        }
        if (compositeRenderer != null) {
            compositeRenderer.release();
            compositeRenderer = null;
        }
        if (outputRenderer != null) {
            outputRenderer.release();
            outputRenderer = null;
        }
        if (lutRenderer != null) {
            lutRenderer.release();
            lutRenderer = null;
        }

        BlendManager.getInstance().release();

        if (lutCache != null) {
            lutCache.release();
        }
        if (adjustFilter != null) {
            adjustFilter.release();
            adjustFilter = null;
        }

        if (project != null) {
            if (project.layers != null) {
                for (Layer layer : project.layers) {
                    layer.destroy();
                }
            }
        }
    }

    /**
     * Draws one frame at width by height and either shows it in the view or, when captureCallback
     * is set, reads it back as a bitmap. Each pass sizes a framebuffer, sets the viewport, draws,
     * calls bindSavedFramebuffer and takes that framebuffer's texture as the next input. Any
     * exception is logged and the frame is dropped.
     */
    public void drawToTexture(int requestId, int width, int height, boolean isCapture) {
        if (requestId == -1) {
            return;
        }
        try {
            if (framebufferMain == null || framebufferTemp == null || framebufferOut == null) {
                return;
            }
            int currentTextureId = requestId;
            framebufferMain.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            // Applies the SurfaceTexture transform to turn the OES video frame into a plain
            // texture in framebufferMain.
            oesTextureRenderer.draw(transformMatrix, currentTextureId);
            framebufferMain.bindSavedFramebuffer();
            int mainTextureId = framebufferMain.getTextureId();

            framebufferTemp.setSize(width, height);
            // A viewport rectangle limits where the cropped video lands inside the frame; without
            // one it fills the frame.
            if (viewportRect != null) {
                GLES20.glViewport((int) viewportRect.x, (int) viewportRect.y,
                        (int) viewportRect.width, (int) viewportRect.height);
            } else {
                GLES20.glViewport(0, 0, width, height);
            }
            compositeRenderer.drawFlipped(null, null, null, cropMatrix,
                    mainTextureId, true);
            framebufferTemp.bindSavedFramebuffer();
            currentTextureId = framebufferTemp.getTextureId();

            // Layers are drawn in list order, each blended over the result of the previous ones,
            // and currentTextureId carries that result forward.
            if (project != null && project.layers != null) {
                for (int i = 0; i < project.layers.size(); i++) {
                    Layer layer = project.layers.get(i);
                    if (layer == null || layer.positions == null) {
                        continue;
                    }

                    if (layer.isHide) {
                        continue;
                    }
                    // With a solo layer set, every other layer is skipped.
                    if (soloLayer != null && layer.id != soloLayer.id) {
                        continue;
                    }
                    if (hiddenLayer != null && layer.id == hiddenLayer.id) {
                        continue;
                    }

                    // stop at the highlighted layer
                    if (highlightLayer != null && layer.id == highlightLayer.id) {
                        break;
                    }

                    // render the layer
                    if (visibleLayers != null && !visibleLayers.contains(layer)) {
                        continue;
                    }
                    currentTextureId = renderLayer(currentTextureId, layer, width, height, isCapture);
                }
            }

            // The first draw after snapshotFrame sets the callback is read back and delivered;
            // clearing the callback makes later draws go to the view again.
            if (captureCallback != null) {
                framebufferMain.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                outputRenderer.draw(null, null, null, null,
                        currentTextureId);
                Bitmap previewBitmap = GlUtils.readPixels(width, height, true);
                captureCallback.onResult(previewBitmap);
                captureCallback = null;

                framebufferMain.bindSavedFramebuffer();
            } else {
                if (isCapture && cropRect != null) {
                    // Shifting the viewport by the negative crop offset puts the crop area at the
                    // origin. Example: a crop at x 100, y 50 gives a viewport starting at (-100,
                    // -50).
                    GLES20.glViewport(-(int) cropRect.x, -(int) cropRect.y, width, height);
                } else {
                    GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
                }
                outputRenderer.draw(null, null, null, null, currentTextureId);
            }
        } catch (Exception e) {
            Log.e("VideoPlayer", "draw: ", e);
        }
    }

    /**
     * Blends one layer over prevId and returns the resulting texture id. Its effect chain runs
     * only when the layer is flagged changed or changeTexture is true, and drawToTexture passes
     * its isCapture flag here, so every capture rebuilds the effects. Otherwise the cached
     * changeTextureId is reused.
     */
    private int renderLayer(int prevId, Layer layer, int width, int height, boolean changeTexture) {
        // Disabling blending draws every layer with the original mode; a mode with no renderer
        // skips the layer and passes prevId through unchanged.
        Blend blend = blendEnabled ? layer.blend : Blend.original;
        BlendModeRenderer modeRenderer = BlendManager.getInstance().getRenderer(blend);
        if (modeRenderer == null) {
            return prevId;
        }
        // The layer bitmap is loaded and uploaded only when needed, capped at CanvasSize.MAX_SIZE;
        // a new upload marks the layer changed so the effects run on it.
        if (layer.textureId == -1) {
            android.graphics.Bitmap bitmap = BitmapUtil.loadBitmap(layer.getImagePath(project.id),
                    CanvasSize.MAX_SIZE);
            if (bitmap == null) {
                return prevId;
            }
            layer.textureId = OpenGlUtils.uploadBitmap(bitmap, -1, true);
            layer.isChangeTexture = true;
            changeTexture = true;
        }
        int layerId = layer.textureId;

        framebufferMain.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        // prevId can be the texture of framebufferTemp or framebufferOut, and both are overwritten
        // later in this method, so the base image is copied into framebufferMain first.
        compositeRenderer.draw(null, null, null, null, prevId);
        framebufferMain.bindSavedFramebuffer();
        int mainId = framebufferMain.getTextureId();

        if (layer.isChangeTexture || changeTexture) {
            // apply the effects, then draw the result into the change frame buffer
            if (artStyleEnabled && layer.artStyle != null && layer.artStyle.id != 0) {
                if (layer.artStyle.artEffect != null && layer.artStyle.getType() == ArtType.Cartoon) {
                    // cartoon
                    if (!changeTexture && layer.artStyle.artEffect.textureId != -1) {
                        layerId = layer.artStyle.artEffect.textureId;
                    } else {
                        // The cartoon effect runs at the size that calcCropRect gives for fitting
                        // the layer into the frame, not at the frame size.
                        LayoutUtils.CropRect cartoonCropRect = LayoutUtils.calcCropRect(width, height, layer.width, layer.height);
                        layer.artStyle.artEffect.setSize((int) cartoonCropRect.width, (int) cartoonCropRect.height);
                        layerId = layer.artStyle.artEffect.apply(layerId);
                    }
                } else {
                    if (layer.artStyle.filter != null) {
                        GLES20.glViewport(0, 0, width, height);
                        if (!layer.artStyle.filter.isInitialized()) {
                            layer.artStyle.filter.init();
                        }
                        layer.artStyle.filter.setSize(width, height);
                        layerId = layer.artStyle.filter.apply(layerId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
                    }
                }
            }

            if (skyFilterEnabled) {
                if (layer.skyFilter != null && layer.skyFilter.filter != null && layer.skyFilter.id != 0) {
                    GLES20.glViewport(0, 0, width, height);
                    if (!layer.skyFilter.filter.isInitialized()) {
                        layer.skyFilter.filter.init();
                    }
                    layer.skyFilter.filter.setSize(width, height);
                    layerId = layer.skyFilter.filter.apply(layerId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
                }
            }

            if (adjustEnabled) {
                // apply the layer's adjust values
                if (layer.adjust != null && adjustFilter != null && !layer.adjust.isDefaultVal()) {
                    adjustFilter.applyAdjust(layer.adjust);
                    GLES20.glViewport(0, 0, width, height);
                    adjustFilter.setSize(width, height);
                    layerId = adjustFilter.render(layerId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
                }
            }

            if (glitchEnabled) {
                if (layer.glitch != null && layer.glitch.filter != null &&
                        layer.glitch.id != 0) {
                    // The glitch time is set only when the effect chain runs; cached frames keep
                    // the last glitch output.
                    layer.glitch.filter.setTime(layer.glitch.getShowTime());
                    GLES20.glViewport(0, 0, width, height);
                    if (!layer.glitch.filter.isInitialized()) {
                        layer.glitch.filter.init();
                    }
                    layer.glitch.filter.setSize(width, height);
                    layerId = layer.glitch.filter.apply(layerId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
                }
            }
            if (exposureEnabled) {
                if (layer.exposure != null && layer.exposure.filter != null &&
                        layer.exposure.id != 0) {
                    GLES20.glViewport(0, 0, width, height);
                    if (!layer.exposure.filter.isInitialized()) {
                        layer.exposure.filter.init();
                    }
                    layer.exposure.filter.setSize(width, height);
                    layerId = layer.exposure.filter.apply(layerId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
                }
            }
            if (watercolorEnabled) {
                if (layer.watercolor != null && layer.watercolor.filter != null &&
                        layer.watercolor.id != 0) {
                    GLES20.glViewport(0, 0, width, height);
                    if (!layer.watercolor.filter.isInitialized()) {
                        layer.watercolor.filter.init();
                    }
                    layer.watercolor.filter.setSize(width, height);
                    layerId = layer.watercolor.filter.apply(layerId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
                }
            }

            // The effect result is copied into the layer's own framebuffer so it survives the
            // shared buffers being reused; while isChangeTexture stays false and no capture is
            // drawn, later frames reuse changeTextureId as is.
            layer.changeFrameBuffer.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            compositeRenderer.draw(null, null, null, null, layerId);
            layer.changeFrameBuffer.bindSavedFramebuffer();
            layer.changeTextureId = layer.changeFrameBuffer.getTextureId();

            layer.isChangeTexture = false;
        }

        int resultId = layer.changeTextureId;
        // A project-wide filter replaces each layer's own filter when set.
        Filter filter = project.adaptAllFilter;
        if (filter == null) {
            filter = layer.filter;
        }
        int lutId = -1;
        float lutPercent = 0;
        float lutGrain = 0;
        int lutType = 0;
        // A LUT is used when the filter has an id or grain, and never for the selected layer,
        // which is drawn without its filter. With no LUT, lutId stays -1 and percent and grain
        // stay 0.
        if (filter != null && (filter.id != 0 || filter.lutGrain != 0)
                && !(selectedLayer != null && layer.id == selectedLayer.id)) {
            if (filter.type != null) {
                lutType = filter.type.ordinal();
            }
            // Type ordinal 0 loads the LUT at 512 by 512 with the last flag true; other types load
            // it at the layer's size.
            if (lutType != 0) {
                lutId = lutCache.loadTexture(filter.getImagePath(),
                        filter.scaleType, layer.width, layer.height, false);
            } else {
                lutId = lutCache.loadTexture(filter.getImagePath(),
                        filter.scaleType, 512, 512, true);
            }
            lutPercent = filter.lutPercent;
            // Grain counts as an adjustment, so disabling adjust also zeroes it.
            lutGrain = adjustEnabled ? filter.lutGrain : 0f;
        }

        framebufferTemp.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        // layer.positions place the layer on the canvas while the LUT is applied, so the result is
        // a full frame with the layer in position.
        lutRenderer.draw(layer.positions, null, GlUtils.IDENTITY_MATRIX, null,
                resultId, lutId, lutPercent, lutGrain, lutType, true);
        framebufferTemp.bindSavedFramebuffer();
        int layerTextureId = framebufferTemp.getTextureId();


        framebufferOut.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);

        // Opacity applies only when both blending and opacity are enabled; otherwise the layer is
        // drawn fully opaque.
        float opacity = (blendEnabled && opacityEnabled) ? Layer.getSmoothPercent(layer.opacityPercent) : 1;
        modeRenderer.apply(mainId, layerTextureId, opacity);

        framebufferOut.bindSavedFramebuffer();
        int outId = framebufferOut.getTextureId();

        // With motion blur on, the returned texture is the blur pass drawn into framebufferTemp
        // from the positioned layer, in place of framebufferOut's blend.
        if (layer.motionBlur) {
            framebufferTemp.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);

            MotionBlurFilter motionBlurFilter = new MotionBlurFilter();
            motionBlurFilter.setPositions(new float[]{-1.f, 1.f}, new float[]{-1.f, -1.f},
                    new float[]{1.f, -1.f}, new float[]{1.f, 1.f});
            motionBlurFilter.setVertexMatrix(GlUtils.IDENTITY_MATRIX);
            motionBlurFilter.draw(layerTextureId);

            framebufferTemp.bindSavedFramebuffer();
            outId = framebufferTemp.getTextureId();
        }

        return outId;
    }

    /**
     * Runs on the GL thread through release; the view is released only after the GL objects are
     * freed.
     */
    private void destroy() {
        releaseResources();
        if (textureView != null) {
            textureView.release();
        }
    }

    /**
     * Set and cleared only on the GL thread: snapshotFrame stores it and drawToTexture consumes
     * it.
     */
    private ResultCallback<Bitmap> captureCallback;
    /**
     * The capture runs later on the GL thread; with no view, the callback is never called.
     */
    public void captureBitmap(int width, int height, ResultCallback<Bitmap> callback) {
        if (textureView == null) {
            return;
        }
        textureView.queueEvent(() -> snapshotFrame(callback, width, height));
    }

    /**
     * Returns without calling the callback when there is no decoder or the view has no size yet.
     * Otherwise it latches the newest frame, renders once at the requested size for the capture,
     * then again at preview size so the view shows the preview.
     */
    private void snapshotFrame(ResultCallback<Bitmap> callback, int width, int height) {
        int textureWidth = textureView.getWidth();
        int textureHeight = textureView.getHeight();
        if (videoSource == null || textureWidth == 0 || textureHeight == 0) {
            return;
        }
        captureCallback = callback;
        SurfaceTexture surfaceTexture = videoSource.getSurfaceTexture();
        uploadTexture(surfaceTexture);

        // draw at the requested size for the capture, then redraw the preview size
        drawToTexture(textureId, width, height, true);
        drawToTexture(textureId, (int)(textureView.getWidth() * drawScale),
                (int) (textureView.getHeight() * drawScale), false);
    }

    public boolean isPaused() {
        return paused;
    }

}
