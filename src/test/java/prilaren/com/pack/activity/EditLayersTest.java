package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.OkStickersLayout;
import prilaren.com.pack.view.StickerView;

/**
 * The editor's layer list (J42, J43): a row's menu duplicates, replaces, hides and deletes a layer, and
 * the merge panel merges the picked layers into one image; undo and redo take each step back and forth.
 */
@RunWith(RobolectricTestRunner.class)
public class EditLayersTest {

    private EditActivity activity;

    /** Taps the layer list's row, then a button of the layer menu it opens (or of the merge panel). */
    private void row(int position, int button) throws InterruptedException {
        ToolScreens.settle(50);
        RecyclerView rv = activity.findViewById(R.id.rvLayers);
        ToolScreens.click(rv.findViewHolderForAdapterPosition(position).itemView);
        if (button != 0) {
            ToolScreens.click(ShadowDialog.getLatestDialog().findViewById(button));
        }
    }

    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int preview() {
        return centre(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivPreview)).getDrawable()).getBitmap());
    }

    @Test
    public void layerMenuAndMergePanelEditTheLayersWithUndo() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("layers", 400, 300));
        activity = Robolectric.buildActivity(EditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditActivity.class).putExtra("projectId", project.id)).setup().get();
        OkStickersLayout stickers = activity.findViewById(R.id.okStickersLayout);
        assertTrue(ToolScreens.until(() -> stickers.getChildCount() > 0));
        Layer photo = project.layers.get(0);

        // duplicate: a copy with its own image file goes above the photo
        row(0, R.id.btnDuplicate);
        assertEquals(2, project.layers.size());
        Layer copy = project.layers.get(1);
        assertNotEquals(photo.image, copy.image);
        assertEquals(2, stickers.getChildCount());

        // replace: the photo picker's yellow picture goes into the copy
        row(1, R.id.btnReplace);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NewProjectActivity.class.getName(), pick.getComponent().getClassName());
        Bitmap yellow = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        File yellowFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "yellow.png");
        try (FileOutputStream out = new FileOutputStream(yellowFile)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", yellowFile.getPath()));
        assertEquals(Color.YELLOW, preview());
        row(0, R.id.btnDuplicate);
        Layer twin = project.layers.get(1);

        // merge the photo and its twin: one image in their place, under the copy; undo and redo
        row(0, R.id.btnMerge);
        row(1, 0);
        assertEquals(activity.getString(R.string.Merge_Layers) + "|" + activity.getString(R.string.cancel),   // the panel's buttons read Merge Layers and Cancel
                ((TextView) activity.findViewById(R.id.btnLayersMerge)).getText() + "|" + ((TextView) activity.findViewById(R.id.btnLayersCancel)).getText());
        ToolScreens.click(activity.findViewById(R.id.btnLayersMerge));
        assertNull(activity.findViewById(R.id.btnLayersMerge));
        Layer merged = project.layers.get(0);
        assertEquals(Arrays.asList(merged, copy), project.layers);
        assertEquals(Color.GREEN, centre(BitmapFactory.decodeFile(merged.getImagePath(project.id))));
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(Arrays.asList(photo, twin, copy), project.layers);
        assertEquals(3, stickers.getChildCount());
        ToolScreens.click(activity.findViewById(R.id.ivRedo));
        assertEquals(Arrays.asList(merged, copy), project.layers);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));

        // hide: the preview skips the copy
        row(2, R.id.btnHide);
        assertTrue(copy.isHide);
        assertEquals(Color.GREEN, preview());

        // delete the copy; undo puts it back in its place
        row(2, R.id.btnDelete);
        assertEquals(Arrays.asList(photo, twin), project.layers);
        ToolScreens.click(activity.findViewById(R.id.ivUndo));
        assertEquals(Arrays.asList(photo, twin, copy), project.layers);

        // the menu covers the screen, its top at its row's; a tap beside it closes it and selects the row under the finger
        row(2, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        View decor = menu.getWindow().getDecorView(), delete = menu.findViewById(R.id.btnDelete);
        RecyclerView rv = activity.findViewById(R.id.rvLayers);
        int[] at = new int[2], top = new int[2];
        rv.findViewHolderForAdapterPosition(2).itemView.getLocationOnScreen(at);
        menu.findViewById(R.id.btnLock).getLocationOnScreen(top);
        assertEquals(at[1], top[1]);
        assertEquals(activity.getWindow().getDecorView().getHeight(), decor.getHeight());
        delete.getLocationOnScreen(top);
        assertTrue(top[1] + delete.getHeight() <= decor.getHeight());
        rv.findViewHolderForAdapterPosition(1).itemView.getLocationOnScreen(at);
        FaceScreens.tap(decor, at[0] + 1, at[1] + 1);
        assertFalse(menu.isShowing());
        assertTrue(((StickerView) stickers.getChildAt(1)).isShowBorder());
        assertEquals(twin, ((StickerView) stickers.getChildAt(1)).getLayer());
    }

    @Test
    public void aTapWhereALockedLayerHidesItsDeleteIconKeepsTheLayer() throws Exception {
        Project project = DataManager2.getInstance().createImageProject(ToolScreens.picture("locked", 400, 300));
        activity = ToolScreens.editor(project);
        row(0, R.id.btnLock);
        StickerView sticker = (StickerView) ((OkStickersLayout) activity.findViewById(R.id.okStickersLayout)).getChildAt(0);
        assertTrue(sticker.isLocked() && sticker.isShowBorder());
        FaceScreens.tap(sticker, 5, 5);   // the delete icon's corner
        assertEquals(1, project.layers.size());
    }
}
