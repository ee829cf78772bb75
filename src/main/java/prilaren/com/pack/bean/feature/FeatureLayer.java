/*
 * Holds one feature layer: an ordered list of typed steps plus flags for aspect handling and layer
 * state. Each helper scans the steps by their type string and treats a null list as having no
 * steps. The "get" helpers return the params of the first matching step only, and the boolean
 * helpers report whether such steps exist.
 */
package prilaren.com.pack.bean.feature;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class FeatureLayer implements Serializable {
    public int idx;
    public List<FeatureStep> steps;
    public boolean aspectFill;
    public boolean aspectFit;
    public boolean aspectOrigin;
    public boolean aspectFitStart;
    public boolean useLayerState;

    /**
     * The constant is compared with equals on its own side, so a step whose type is null just
     * doesn't match.
     */
    @JsonIgnore
    @Nullable
    public FeatureParams getAdjustParams() {
        if (steps != null) {
            for (FeatureStep step : steps) {
                if ("adjust".equals(step.type)) {
                    return step.params;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    @Nullable
    public FeatureParams getStepTranslateParams() {
        if (steps != null) {
            for (FeatureStep step : steps) {
                if ("translate".equals(step.type)) {
                    return step.params;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public boolean needTrim() {
        if (steps != null) {
            for (FeatureStep step : steps) {
                if ("trim".equals(step.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the list has both a "portrait" step and a "cacheImage" step, in any
     * order. The loop stops as soon as both have been seen.
     */
    @JsonIgnore
    public boolean havePortraitCacheStep() {
        if (steps != null) {
            boolean havePortrait = false;
            boolean haveCacheImage = false;
            for (FeatureStep step : steps) {
                if ("portrait".equals(step.type)) {
                    havePortrait = true;
                } else if ("cacheImage".equals(step.type)) {
                    haveCacheImage = true;
                }
                if (havePortrait && haveCacheImage) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean havePortraitStep() {
        if (steps != null) {
            for (FeatureStep step : steps) {
                if ("portrait".equals(step.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    @Nullable
    public FeatureParams getFilterParams() {
        if (steps != null) {
            for (FeatureStep step : steps) {
                if ("filter".equals(step.type)) {
                    return step.params;
                }
            }
        }
        return null;
    }
}
