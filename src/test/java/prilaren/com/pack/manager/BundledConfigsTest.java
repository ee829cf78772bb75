/*
 * Builds an ordered table from a label to a supplier for each list getter of the config singleton,
 * plus the Unsplash helper's query list, then calls every supplier in turn and asserts its list is
 * neither null nor empty. Each assertion carries the label as its message, so a failure names the
 * config that came back empty. The test ends by requiring the countdown sale in the parsed config
 * to have a positive duration.
 */
package prilaren.com.pack.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import prilaren.com.pack.helper.UnsplashHelper;

/** Every bundled config the app reads at start-up parses into entries (a broken file leaves a screen empty). */
@RunWith(RobolectricTestRunner.class)
public class BundledConfigsTest {

    @Test
    public void everyBundledConfigParses() {
        ConfigManager c = ConfigManager.getInstance();
        // A LinkedHashMap keeps the insertion order, so configs are checked in the order listed
        // and the first broken one is the one reported; the keys serve only as failure messages.
        Map<String, Supplier<List<?>>> configs = new LinkedHashMap<>();
        configs.put("blends", c::getBlends);
        configs.put("filters", c::getFilterGroups);
        configs.put("favorite_filters", c::getFavoriteFilterGroups);
        configs.put("glitch", c::getGlitchGroups);
        configs.put("vip_features", c::getVipFeatures);
        configs.put("tutorials", c::getTutorials);
        configs.put("tutorials_advance", c::getTutorialAdvances);
        configs.put("brushes", c::getBrushGroups);
        configs.put("doodles", c::getDoodleGroups);
        configs.put("artstyles", c::getArtStyleGroups);
        configs.put("canvasSize", c::getCanvasSizes);
        configs.put("exposures", c::getExposures);
        configs.put("watercolors", c::getWatercolors);
        configs.put("template categories", c::getTemplateGroups);
        configs.put("template preference", c::getPreferenceGroups);
        configs.put("features", c::getFeatures);
        configs.put("skyfilters", c::getSkyFilterGroups);
        configs.put("shops", c::getShopGroups);
        configs.put("frames", c::getFrames);
        configs.put("collage", c::getCollageGroups);
        configs.put("color_hsl", c::getHSLColors);
        // This is the only supplier not taken from ConfigManager; it is bound to the helper's
        // static instance.
        configs.put("unsplash queries", UnsplashHelper.instance::getQueryItems);
        for (Map.Entry<String, Supplier<List<?>>> config : configs.entrySet()) {
            // The getter runs here rather than at put time, because each method reference binds
            // its receiver but is only invoked by get.
            List<?> entries = config.getValue().get();
            assertNotNull(config.getKey(), entries);
            assertFalse(config.getKey(), entries.isEmpty());
        }
        // A duration of zero fails as surely as a negative one, since the check is strictly
        // greater than zero.
        assertTrue(c.getConfig().VipCountdownSale.durationSeconds > 0);
    }
}
