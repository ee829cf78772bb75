/*
 * Checks what the effect code builds when GL produces no image. render looks up an art style by
 * name, renders a 64x48 white and black picture, and returns whatever bitmap the callback
 * received. The glitch test builds a filter for every glitch effect in the config and checks the
 * shape of the resulting filter group.
 */
package prilaren.com.pack.video.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import prilaren.com.pack.Async;
import prilaren.com.pack.bean.Effect;
import prilaren.com.pack.bean.EffectGroup;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.FilterFactory;

/** Art styles (J84) and glitch effects (J86): GL draws nothing here, so what the code builds around it is checked. */
@RunWith(RobolectricTestRunner.class)
public class EffectFactoriesTest {

    private static Bitmap render(String name) {
        // The 1x1 placeholder is only replaced if the callback fires, so a 64x48 result shows the
        // callback delivered a bitmap, and null means it was handed null.
        AtomicReference<Bitmap> out = new AtomicReference<>(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ConfigManager.getInstance().getArtStyleByName(name).render(Async.picture(64, 48, Color.WHITE, Color.BLACK), out::set);
        return out.get();
    }

    @Test
    public void anEffectStyleRendersAtTheSourceSizeAndAModelStyleIsNotRenderedHere() {
        Bitmap sketch = render("Sketch");
        assertEquals(64, sketch.getWidth());
        assertEquals(48, sketch.getHeight());
        // The "Mosaic" style delivers null to the callback instead of a bitmap.
        assertNull(render("Mosaic"));
    }

    @Test
    public void everyGlitchOfTheConfigBuildsAFilterGroup() {
        for (EffectGroup group : ConfigManager.getInstance().getGlitchGroups()) {
            for (Effect effect : group.effects) {
                GpuFilterGroup filter = (GpuFilterGroup) FilterFactory.createFilter(effect.name);
                // Each glitch effect must yield a group of exactly one filter, and setTime(0.5f)
                // must run on it without error.
                assertEquals(effect.name, 1, filter.filters.size());
                filter.setTime(0.5f);
            }
        }
        // "Blur" yields two filters, and a null name still returns a GpuFilterGroup rather than
        // failing.
        assertEquals(2, ((GpuFilterGroup) FilterFactory.createFilter("Blur")).filters.size());
        assertTrue(FilterFactory.createFilter(null) instanceof GpuFilterGroup);
    }
}
