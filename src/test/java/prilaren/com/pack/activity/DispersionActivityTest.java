package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prilaren.com.pack.bitmapcache.BitmapStore;

/**
 * Dispersion (J52): the subject is found and cut into shards (white around it in the shard mask);
 * a shard change can be undone and redone; Done returns the rendered PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class DispersionActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void shardsAreBuiltAndAShardChangeIsUndoable() throws Exception {
        BitmapStore.clear();  // process-wide; the re-mask test may have filled it
        String path = ToolScreens.picture("dispersion", 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispersionActivity.class)
                .putExtra("imagePath", path).putExtra("projectId", 1L);
        DispersionActivity activity = Robolectric.buildActivity(DispersionActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(BitmapStore::isReady));
        // the user can tap only once the applying dialog is gone: the controls and undo listeners are set up by then
        assertTrue(ToolScreens.until(() -> !ShadowDialog.getLatestDialog().isShowing()));

        Bitmap shards = BitmapStore.getTertiaryBitmap();
        assertEquals(360, shards.getWidth());
        assertEquals(Color.WHITE, shards.getPixel(0, 0));
        assertTrue(Color.red(shards.getPixel(180, shards.getHeight() / 2)) < 240);

        // a tap on the picture centres the direction circles there, on screen over the picture
        View pic = activity.findViewById(R.id.touchPointView), circle = activity.findViewById(R.id.bigCircle);
        FaceScreens.tap(pic, 120, 90);
        int[] p = new int[2], c = new int[2];
        pic.getLocationOnScreen(p);
        circle.getLocationOnScreen(c);
        assertTrue(circle.isShown() && pic.getHeight() > 90 && pic.getWidth() > 120);
        assertEquals(p[0] + 120, c[0] + circle.getWidth() / 2, 2);
        assertEquals(p[1] + 90, c[1] + circle.getHeight() / 2, 2);

        View shard1 = activity.findViewById(R.id.shardSelect1), shard2 = activity.findViewById(R.id.shardSelect2);
        View shardBtn2 = activity.findViewById(R.id.shardBtn2), seekBar = activity.findViewById(R.id.seekBar);
        // Stretch opens with its slider and no shard choices; only the first shard's mark is set; the Shards tab swaps them
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.backBtn)) && FaceScreens.whole(activity.findViewById(R.id.doneBtn)) && FaceScreens.whole(activity.findViewById(R.id.brushBtn)) && FaceScreens.whole(seekBar));   // without scrolling
        assertTrue(seekBar.isShown() && !shardBtn2.isShown() && !shard2.isShown() && !activity.findViewById(R.id.shardSelect5).isShown());
        ToolScreens.click(activity.findViewById(R.id.shardsBtn));
        assertTrue(!seekBar.isShown() && shard1.isShown() && !shard2.isShown());
        assertTrue(FaceScreens.whole(shardBtn2) && FaceScreens.whole(activity.findViewById(R.id.shardBtn5)));
        assertTrue(shardBtn2.isShown() && shardBtn2 instanceof TextView && ((TextView) shardBtn2).getText().length() > 0);  // the shard choices show their word
        ToolScreens.click(shardBtn2);
        assertEquals(View.VISIBLE, shard2.getVisibility());
        // the mark shows beside its own button, in the button's row
        shardBtn2.getLocationOnScreen(p);
        shard2.getLocationOnScreen(c);
        assertTrue(shard2.isShown() && Math.abs(c[0] - p[0] - shardBtn2.getWidth()) < 2);
        assertEquals(p[1] + shardBtn2.getHeight() / 2f, c[1] + shard2.getHeight() / 2f, 2);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        ToolScreens.settle(100);
        assertEquals(View.VISIBLE, shard1.getVisibility());
        assertEquals(View.INVISIBLE, shard2.getVisibility());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        ToolScreens.settle(100);
        assertEquals(View.VISIBLE, shard2.getVisibility());

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String out = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
        // the effect read back from GL at the picture's size (its pixels are blank off a device)
        Bitmap result = BitmapFactory.decodeFile(out);
        assertEquals(400, result.getWidth());
        assertEquals(300, result.getHeight());
    }

    /** Storing the bitmaps again with one of them unchanged keeps that one usable; only the replaced one is recycled. */
    @Test
    public void aBitmapStoredAgainIsNotRecycled() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), fg = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap shards = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), newFg = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        BitmapStore.setBitmaps(photo, fg, shards);
        BitmapStore.setBitmaps(photo, newFg, shards);
        assertTrue(!photo.isRecycled() && !shards.isRecycled() && fg.isRecycled());
        BitmapStore.clear();
    }
}
