package prilaren.com.pack.video.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters in order, each on the previous one's output. Size, time, intensity, init and
 * destroy are passed on to every filter.
 */
public class GpuFilterGroup extends GpuFilter {
    protected List<GpuFilter> filters;

    public GpuFilterGroup() {
        this(null);
    }

    public GpuFilterGroup(List<GpuFilter> filters) {
        this.filters = filters == null ? new ArrayList<>() : filters;
    }

    public void add(GpuFilter filter) {
        addFilter(filter);
    }

    public void addFilter(GpuFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    @Override
    public void onInit() {
        for (GpuFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (GpuFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GpuFilter filter : filters) {
            filter.setSize(width, height);
        }
    }

    @Override
    public void setTime(float time) {
        for (GpuFilter filter : filters) {
            filter.setTime(time);
        }
    }

    @Override
    public void setIntensity(float intensity) {
        for (GpuFilter filter : filters) {
            filter.setIntensity(intensity);
        }
    }

    /**
     * The first filter reads the input with the given buffers; later ones copy framebuffer to
     * framebuffer row for row, so the group turns the image as one filter would.
     */
    @Override
    public int apply(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return apply(textureId, cubeBuffer, textureBuffer, filters.size());
    }

    /** As apply, but the last filter draws into the framebuffer bound by the caller. */
    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!isInitialized() || filters.isEmpty()) {
            return -1;
        }
        int last = filters.size() - 1;
        int texture = last == 0 ? textureId : apply(textureId, cubeBuffer, textureBuffer, last);
        return filters.get(last).onDraw(texture, last == 0 ? cubeBuffer : GlUtils.VERTEX_BUFFER,
                last == 0 ? textureBuffer : GlUtils.FLIPPED_TEX_COORD_BUFFER);
    }

    private int apply(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int count) {
        int texture = textureId;
        for (int i = 0; i < count; i++) {
            texture = filters.get(i).apply(texture, i == 0 ? cubeBuffer : GlUtils.VERTEX_BUFFER,
                    i == 0 ? textureBuffer : GlUtils.FLIPPED_TEX_COORD_BUFFER);
        }
        return texture;
    }
}
