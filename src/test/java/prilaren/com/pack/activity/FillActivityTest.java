package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilaren.com.pack.util.LayoutUtils;

/** Fill (J59): a free gradient, dragged; Done returns the rendered PNG and the gradient's name. */
@RunWith(RobolectricTestRunner.class)
public class FillActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void aDraggedGradientIsReturnedWithItsName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillActivity.class)
                .putExtra("projectId", 1L).putExtra("imagePath", ToolScreens.picture("fill-layer", 400, 300))
                .putExtra("projectImagePath", ToolScreens.picture("fill-project", 400, 300))
                .putExtra("rect", new LayoutUtils.CropRect(0, 0, 400, 300)).putExtra("rotation", 0f);
        FillActivity activity = Robolectric.buildActivity(FillActivity.class, intent).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        assertTrue(ToolScreens.until(() -> activity.rendererReady));  // the layer and the fill set up, the preview drawn
        assertFalse(activity.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        assertFalse(activity.findViewById(R.id.rvGradient).isShown() || activity.findViewById(R.id.subDoneBtn).isShown());   // only the colour tab's panel, no idle sub Back/Done
        android.view.ViewGroup tab = activity.findViewById(R.id.tabContent);  // the project picture under the fill's preview
        assertTrue(tab.indexOfChild(activity.findViewById(R.id.backImageView)) < tab.indexOfChild(activity.findViewById(R.id.textureView)));
        ToolScreens.click(activity.findViewById(R.id.ivFillPicker));   // the pick bar shows at the panel's top
        assertTrue(FaceScreens.whole(activity.findViewById(R.id.ivMovePickBack)) && FaceScreens.whole(activity.findViewById(R.id.ivMovePickDone))
                && FaceScreens.whole(activity.findViewById(R.id.ivFillPanel)));
        ToolScreens.click(activity.findViewById(R.id.ivMovePickBack));

        ToolScreens.click(activity.findViewById(R.id.tvFillGradient));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFillGradient).getVisibility());
        RecyclerView gradients = activity.findViewById(R.id.rvGradient);
        assertTrue(ToolScreens.until(() -> gradients.findViewHolderForAdapterPosition(0) != null));
        android.graphics.Rect seen = new android.graphics.Rect();   // Back/Done and the tabs in rows: the gradients show whole under them
        assertTrue(gradients.getChildAt(0).getGlobalVisibleRect(seen) && seen.height() == gradients.getChildAt(0).getHeight());
        assertEquals(activity.getString(R.string.Pattern), ((android.widget.TextView) activity.findViewById(R.id.tvFillPattern)).getText().toString());   // the tabs in words
        ToolScreens.click(gradients.findViewHolderForAdapterPosition(0).itemView);  // the free sunrise gradient

        View touch = activity.findViewById(R.id.touchAffineView);
        ToolScreens.stroke(touch, touch.getWidth() * 0.5f, touch.getHeight() * 0.5f, touch.getWidth() * 0.6f, touch.getHeight() * 0.5f);
        assertNotEquals(0f, activity.offset[0], 0f);
        assertFalse(gradients.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progressState).isShown());   // downloaded: no download state

        ToolScreens.click(activity.findViewById(R.id.doneBtn));
        assertTrue(ToolScreens.finished(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("g_sunrise.png", result.getStringExtra("fillUseName"));
        // the GL frame read back at the texture view's size (its pixels are blank off a device)
        Bitmap out = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertEquals(activity.findViewById(R.id.textureView).getWidth(), out.getWidth());
        assertEquals(activity.findViewById(R.id.textureView).getHeight(), out.getHeight());
    }

    /** A tall photo (the editor's canvas is taller than the picture here): the photo layer covers the picture, as in the editor. */
    @Test
    public void onATallPhotoTheLayerCoversThePicture() throws Exception {
        FillActivity activity = Robolectric.buildActivity(FillActivity.class, ToolScreens.fromEditor("fill-tall", R.id.tvFill, 300, 700)).setup().get();
        ToolScreens.settle(100);
        ToolScreens.surfaceUp(activity.findViewById(R.id.textureView));
        assertTrue(ToolScreens.until(() -> activity.rendererReady));
        assertEquals(activity.findViewById(R.id.tabContent).getHeight(), activity.findViewById(R.id.textureView).getHeight(), 1);
    }
}
