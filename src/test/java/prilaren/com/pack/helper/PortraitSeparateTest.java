/*
 * Runs face detection and portrait matting against the local server that stands in for the cloud
 * service. Each call is asynchronous. Its callback stores the arguments in an AtomicReference, and
 * the test polls with Async.until until the values arrive, then checks them on the test thread.
 */
package prilaren.com.pack.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.bean.face.FaceInfoBean;

/** Cloud face detection and matting (J41) through the local replacement of the face/body service. */
@RunWith(RobolectricTestRunner.class)
public class PortraitSeparateTest {

    @Before
    public void setUp() {
        // Every test in the class talks to the local server, so it is started before each one.
        LocalServer.start();
    }

    @Test
    public void mattingGivesAMaskOfThePersonAtTheSourceSize() throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The mask must match this source size, 200 x 160, whatever size the service works at.
        Bitmap photo = Async.picture(200, 160, Color.GRAY, Color.RED);

        PortraitSeparateManager.INSTANCE.separatePortraitAsync(photo,
                (success, code, mask) -> answer.set(new Object[]{success, code, mask}));

        assertTrue(Async.until(() -> answer.get() != null));
        assertEquals(true, answer.get()[0]);
        assertEquals(5, answer.get()[1]);
        Bitmap mask = (Bitmap) answer.get()[2];
        assertEquals(200, mask.getWidth());
        assertEquals(160, mask.getHeight());
        // The centre (100, 80) must be fully opaque, as part of the person, and the corner (5, 5)
        // fully transparent, as background.
        assertEquals(255, Color.alpha(mask.getPixel(100, 80)));
        assertEquals(0, Color.alpha(mask.getPixel(5, 5)));
    }

    @Test
    public void aFlatPictureHasNoFaceAndAPortraitHasOneWithItsLandmarks() throws Exception {
        AtomicReference<Object[]> flat = new AtomicReference<>();
        AtomicReference<Object[]> portrait = new AtomicReference<>();

        // Both requests are in flight at once. Each callback fills only its own reference, so the
        // wait below needs both results.
        PortraitSeparateManager.INSTANCE.detectFaceAsync(Async.picture(200, 200, Color.GRAY, Color.GRAY),
                (success, code, faces, score) -> flat.set(new Object[]{success, code}));
        PortraitSeparateManager.INSTANCE.detectFaceAsync(Async.picture(200, 200, Color.GRAY, Color.YELLOW),
                (success, code, faces, score) -> portrait.set(new Object[]{success, faces}));

        assertTrue(Async.until(() -> flat.get() != null && portrait.get() != null));
        // A uniform grey picture fails with code 2, while a successful match reports code 5.
        assertEquals(false, flat.get()[0]);
        assertEquals(2, flat.get()[1]);
        assertEquals(true, portrait.get()[0]);
        @SuppressWarnings("unchecked")
        List<FaceInfoBean> faces = (List<FaceInfoBean>) portrait.get()[1];
        assertEquals(1, faces.size());
        float[] points = faces.get(0).getFaceInfos();
        assertEquals(144, points.length);
        // Every landmark coordinate must lie inside the 200 x 200 picture.
        for (float p : points) assertFalse(p < 0 || p > 200);
    }
}
