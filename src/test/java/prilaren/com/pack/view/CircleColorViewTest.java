/*
 * Draws a CircleColorView 100 pixels square, filled red, into a bitmap at two hardness values.
 * Both times it checks that the centre pixel is opaque. A pixel 40 pixels right of the centre must
 * stay fully opaque at hardness 1 and drop below half alpha at 0.2.
 */
package prilaren.com.pack.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layer eraser's brush preview (J46) shows the hardness slider. */
@RunWith(RobolectricTestRunner.class)
public class CircleColorViewTest {

    private static int alphaNearEdge(float hardness) {
        CircleColorView view = new CircleColorView(RuntimeEnvironment.getApplication());
        // The size goes straight into the fields because the view is never measured or laid out
        // here.
        view.width = view.height = 100;
        view.fillColor = Color.RED;
        view.setHardness(hardness);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(255, Color.alpha(bitmap.getPixel(50, 50)));
        return Color.alpha(bitmap.getPixel(50 + 40, 50));
    }

    @Test
    public void softBrushFadesTowardsTheEdge() {
        assertEquals(255, alphaNearEdge(1f));
        assertTrue(alphaNearEdge(0.2f) < 128);
    }
}
