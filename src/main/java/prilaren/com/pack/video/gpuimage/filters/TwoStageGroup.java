/*
 * Filter group built with two GpuFilters from the two shader pairs, added in order, so the first
 * pair is filters index 0 and the second is index 1.
 */
package prilaren.com.pack.video.gpuimage.filters;

import prilaren.com.pack.video.gpuimage.GpuFilterGroup;
import prilaren.com.pack.video.gpuimage.GpuFilter;

public class TwoStageGroup extends GpuFilterGroup {

    public TwoStageGroup(String vertexShader1, String fragmentShader1,
                         String vertexShader2, String fragmentShader2) {
        super(null);
        addFilter(new GpuFilter(vertexShader1, fragmentShader1));
        addFilter(new GpuFilter(vertexShader2, fragmentShader2));
    }
}
