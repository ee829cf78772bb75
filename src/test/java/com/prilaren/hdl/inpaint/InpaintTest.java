/*
 * Checks Inpaint on 40 x 40 bitmaps: applyMask and prepareMask fill the marked square of a green
 * picture with a colour near the surrounding green and leave far pixels exact, and erode pulls the
 * edges of an opaque square inward.
 */
package com.prilaren.hdl.inpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Object removal (J65) and the dispersion background (J52, J54). */
@RunWith(RobolectricTestRunner.class)
public class InpaintTest {

    private static final int GREEN = 0xFF20A040;

    /** A green picture with a red square (the object) at 15..25. */
    private static Bitmap pictureWithObject() {
        Bitmap pic = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        pic.eraseColor(GREEN);
        Paint p = new Paint();
        p.setColor(Color.RED);
        new Canvas(pic).drawRect(15, 15, 25, 25, p);
        return pic;
    }

    /**
     * Alpha must match exactly and each of red, green and blue may differ by less than 30; the
     * failure message shows the actual pixel in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.alpha(expected), Color.alpha(actual));
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 30);
        assertTrue(Integer.toHexString(actual), Math.abs(Color.green(expected) - Color.green(actual)) < 30);
        assertTrue(Integer.toHexString(actual), Math.abs(Color.blue(expected) - Color.blue(actual)) < 30);
    }

    /** Retouch mask: opaque white, the removal stroke drawn in another colour. */
    private static Bitmap strokeMask() {
        // The stroke covers the same square as the object, so filling it must remove the red.
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(0xFF6246FE);
        new Canvas(mask).drawRect(15, 15, 25, 25, p);
        return mask;
    }

    @Test
    public void applyMaskFillsTheStrokeWithTheSurroundingColour() {
        Bitmap pic = pictureWithObject();
        // The picture is changed in place.
        new Inpaint().applyMask(pic, strokeMask());
        assertEquals(40, pic.getWidth());
        assertNear(GREEN, pic.getPixel(20, 20));
        assertNear(GREEN, pic.getPixel(16, 24));
        // (2,2) is far from the stroke and must stay exactly green.
        assertEquals(GREEN, pic.getPixel(2, 2));
    }

    @Test
    public void prepareMaskFillsWhereTheForegroundIsOpaque() {
        Bitmap pic = pictureWithObject();
        // A transparent foreground with an opaque black square over the object marks what to fill.
        Bitmap fg = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        new Canvas(fg).drawRect(15, 15, 25, 25, p);
        new Inpaint().prepareMask(pic, fg);
        assertNear(GREEN, pic.getPixel(20, 20));
        assertEquals(GREEN, pic.getPixel(38, 38));
    }

    @Test
    public void erodeShrinksTheOpaqueArea() {
        Bitmap mask = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        new Canvas(mask).drawRect(10, 10, 30, 30, p);
        new Inpaint().erode(mask, 9);
        assertEquals(255, Color.alpha(mask.getPixel(20, 20)));
        // (11,20) is one pixel inside the left edge and (28,28) near the corner; both must turn
        // transparent while the centre stays opaque.
        assertEquals(0, Color.alpha(mask.getPixel(11, 20)));
        assertEquals(0, Color.alpha(mask.getPixel(28, 28)));
    }
}
