/*
 * Runs HumanSeg on a drawn 160 x 240 picture, first without a net and then after sync with an
 * NcnnNet, checking the result's success, size and alpha inside and outside the drawn figure.
 */
package com.prilaren.hdl.humanseg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.prilaren.segment.NcnnNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dispersion (J52) segments the person automatically before falling back to the re-mask screen. */
@RunWith(RobolectricTestRunner.class)
public class HumanSegTest {

    /**
     * A dark rectangle from (50,50) to (110,230) on a light background stands for the person.
     */
    private static Bitmap personOnPlainBackground() {
        Bitmap bitmap = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE0E8F0);
        Paint p = new Paint();
        p.setColor(0xFF803020);
        new Canvas(bitmap).drawRect(50, 50, 110, 230, p);
        return bitmap;
    }

    @Test
    public void notReadyFails() {
        HumanSeg seg = new HumanSeg();
        // Without sync the call fails and gives no bitmap.
        HumanSeg.Output out = seg.seg(personOnPlainBackground(), 640);
        assertNull(out.getBitmap());
        assertFalse(out.isSuccess());
    }

    @Test
    public void readyNetFindsThePersonAtTheInputSize() {
        HumanSeg seg = new HumanSeg();
        seg.sync(new NcnnNet(), true);
        Bitmap bitmap = personOnPlainBackground();
        HumanSeg.Output out = seg.seg(bitmap, 640);
        assertTrue(out.isSuccess());
        // The mask has the input's 160 x 240 size, not the 640 passed in.
        assertEquals(160, out.getBitmap().getWidth());
        assertEquals(240, out.getBitmap().getHeight());
        assertTrue(out.getBitmap().isMutable());
        // (80,140) lies inside the rectangle and (5,5) outside it.
        assertTrue(Color.alpha(out.getBitmap().getPixel(80, 140)) > 127);
        assertTrue(Color.alpha(out.getBitmap().getPixel(5, 5)) < 128);
        // Fewer than all 38400 pixels are counted.
        assertTrue(out.getSegCount() < 160 * 240);
    }
}
