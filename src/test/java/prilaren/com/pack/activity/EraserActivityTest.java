package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import prilaren.com.pack.helper.EraserHelper;
import prilaren.com.pack.helper.PathHistoryHelper;
import prilaren.com.pack.util.LayoutUtils;

/**
 * Layer eraser (J46): an erase stroke is one undo step, and so is the cut-out the scissors screen
 * returns; Done returns the mask, the image, the layer rect and its rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void strokeUndoScissorsAndDone() throws Exception {
        EraserHelper.INSTANCE.undoStack.clear();  // process-wide; other tests may have used it
        EraserHelper.INSTANCE.redoStack.clear();
        Intent intent = ToolScreens.fromEditor("eraser-layer", R.id.tvEraser);
        EraserActivity activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.surfaceReady));  // the layer is loaded and drawn once
        // the magnifier waits for a stroke; the unerased layer (over the erased one) shows only while Compare is held
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.magnifierLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivOrigin).getVisibility());
        assertEquals(activity.findViewById(R.id.tabContent), activity.findViewById(R.id.offsetBigView).getParent());  // the brush ring is placed over the picture, not in the panel
        assertEquals(activity.findViewById(R.id.tabContent), activity.findViewById(R.id.ivRestoreOverlay).getParent());  // so is restore's overlay
        assertTrue(FaceScreens.readable(activity.findViewById(R.id.eraseTextView), activity.findViewById(R.id.restoreTextView), activity.findViewById(R.id.reverseTextView)));  // tool labels: blue or white
        assertEquals(activity.getString(R.string.Size), ((android.widget.TextView) activity.findViewById(R.id.sizeBtn)).getText().toString());
        for (int id : new int[]{R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.eraseBtn, R.id.restoreBtn, R.id.reverseBtn, R.id.autoBtn, R.id.cutoutBtn, R.id.opacityBtn, R.id.radiusSeekBar})
            assertTrue(FaceScreens.whole(activity.findViewById(id)));   // without scrolling
        ToolScreens.click(activity.findViewById(R.id.opacityBtn));  // one adjustment bar at a time
        assertTrue(activity.findViewById(R.id.opacitySeekBar).isShown() && FaceScreens.whole(activity.findViewById(R.id.opacitySeekBar)));
        assertFalse(activity.findViewById(R.id.radiusSeekBar).isShown());
        View hint = activity.findViewById(R.id.restoreHintView), mask = activity.findViewById(R.id.restoreHintMask);
        ToolScreens.click(activity.findViewById(R.id.restoreBtn));   // the first Restore tap shows its hint; the mask, up 2 s later, closes it
        ToolScreens.settle(2100);
        assertTrue(hint.isShown() && FaceScreens.whole(hint) && FaceScreens.whole(mask));
        ToolScreens.click(mask);
        assertFalse(hint.isShown());

        ToolScreens.eraseUndoRedo(activity);

        // the scissors screen (request 3008) hands its cut-out back through PathHistoryHelper; it becomes an erase step
        PathHistoryHelper.getInstance().resultBitmap = BitmapFactory.decodeFile(ToolScreens.picture("eraser-cut", 400, 300));
        activity.onActivityResult(3008, Activity.RESULT_OK, new Intent());
        assertTrue(ToolScreens.until(() -> EraserHelper.INSTANCE.undoStack.size() == 2));

        ShadowActivity shadow = shadowOf(activity);
        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("eraserPath")));
        // the layer's on-screen bounds (unzoomed here) and the GL frame read back at that size
        View surface = activity.findViewById(R.id.surfaceView);
        LayoutUtils.CropRect rect = (LayoutUtils.CropRect) result.getSerializableExtra("resultRect");
        assertEquals(surface.getWidth(), rect.width, 0.5f);
        assertEquals(surface.getHeight(), rect.height, 0.5f);
        // in the editor's frame, where the layer came from: it stays in place
        LayoutUtils.CropRect layer = (LayoutUtils.CropRect) intent.getSerializableExtra("rect");
        assertEquals(layer.x, rect.x, 0.5f);
        assertEquals(layer.y, rect.y, 0.5f);
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertEquals(surface.getWidth(), out.getWidth());
        assertEquals(surface.getHeight(), out.getHeight());
        assertEquals(0f, result.getFloatExtra("rotation", -1f), 0f);
    }

    /** A tall photo (the editor's canvas is taller than the picture here): the photo layer covers the picture, and comes back in the editor's units. */
    @Test
    public void onATallPhotoTheLayerCoversThePicture() throws Exception {
        Intent intent = ToolScreens.fromEditor("eraser-tall", R.id.tvEraser, 300, 700);
        EraserActivity activity = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.surfaceView));
        assertTrue(ToolScreens.until(() -> activity.surfaceReady));
        assertEquals(activity.findViewById(R.id.backImageView).getHeight(), activity.findViewById(R.id.surfaceView).getHeight(), 1);
        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        LayoutUtils.CropRect rect = (LayoutUtils.CropRect) shadowOf(activity).getResultIntent().getSerializableExtra("resultRect");
        assertEquals(((LayoutUtils.CropRect) intent.getSerializableExtra("rect")).height, rect.height, 1);
    }
}
