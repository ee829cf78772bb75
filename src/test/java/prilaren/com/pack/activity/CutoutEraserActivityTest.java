package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.helper.CutoutEraserHelper;
import prilaren.com.pack.helper.PathHistoryHelper;

/** Refine cutout (J45): the cut-out's opaque part becomes the mask; a stroke is undoable; Done returns a PNG. */
@RunWith(RobolectricTestRunner.class)
public class CutoutEraserActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void theCutoutBecomesTheMaskAndAStrokeIsUndoable() throws Exception {
        Bitmap cutout = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(0x80FF0000);
        new Canvas(cutout).drawRect(100, 75, 300, 225, p);
        // the cut-out screen leaves the photo in PathHistoryHelper and the cut-out in CutoutEraserHelper
        PathHistoryHelper.getInstance().originBitmap = BitmapFactory.decodeFile(ToolScreens.picture("cutout-photo", 400, 300));
        CutoutEraserHelper helper = CutoutEraserHelper.instance;
        helper.undoStack.clear();  // process-wide; other tests may have used it
        helper.redoStack.clear();
        helper.setSourceBitmap(cutout);
        assertEquals(Color.BLACK, helper.maskBitmap.getPixel(200, 150));
        assertEquals(0, helper.maskBitmap.getPixel(10, 10));

        CutoutEraserActivity activity = Robolectric.buildActivity(CutoutEraserActivity.class, new Intent()).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.surfaceReady));  // the cut-out loaded, the preview drawn
        assertTrue(!activity.findViewById(R.id.ivSettingDone).isShown());  // the settings Done waits for its panel
        ToolScreens.settingsPanelHolds(activity, R.id.opacitySeekBar, R.id.hardnessSeekBar);  // the opacity and hardness bars sit in the settings panel
        assertTrue(activity.findViewById(R.id.rlAutoHint).isShown() && activity.findViewById(R.id.rlAutoHint).getHeight() > 0);  // the Auto hint shows on the first uses
        ToolScreens.click(activity.findViewById(R.id.eraseSettingBtn));   // with the settings open too
        for (int id : new int[]{R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.eraseBtn, R.id.restoreBtn, R.id.autoBtn, R.id.offsetSeekBar, R.id.radiusSeekBar, R.id.ivSettingDone, R.id.hardnessSeekBar})
            assertTrue(FaceScreens.whole(activity.findViewById(id)));   // without scrolling
        ToolScreens.click(activity.findViewById(R.id.ivSettingDone));
        assertEquals(activity.findViewById(R.id.tabContent), activity.findViewById(R.id.offsetBigView).getParent());  // the brush ring is placed over the picture, not in the panel

        ToolScreens.click(activity.findViewById(R.id.eraseBtn));
        assertTrue(activity.findViewById(R.id.eraseTextView).isSelected());
        assertTrue(FaceScreens.readable(activity.findViewById(R.id.eraseTextView), activity.findViewById(R.id.restoreTextView)));  // blue or white labels
        assertEquals(activity.getString(R.string.Erase), ((android.widget.TextView) activity.findViewById(R.id.eraseTextView)).getText().toString());
        View touch = activity.findViewById(R.id.touchPointView);
        ToolScreens.stroke(touch, touch.getWidth() * 0.3f, touch.getHeight() * 0.5f, touch.getWidth() * 0.7f, touch.getHeight() * 0.5f);
        assertTrue(ToolScreens.until(() -> helper.undoStack.size() == 1));
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(0, helper.undoStack.size());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(1, helper.undoStack.size());

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
        // the GL frame read back at the surface's size (its pixels are blank off a device)
        View surface = activity.findViewById(R.id.surfaceView);
        assertEquals(surface.getWidth(), out.getWidth());
        assertEquals(surface.getHeight(), out.getHeight());
    }
}
