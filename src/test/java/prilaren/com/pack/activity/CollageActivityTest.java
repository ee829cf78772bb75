package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.collage.CollageActivity;
import prilaren.com.pack.activity.collage.CollagePhotosActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.view.CollageStickerView;

/** Collage (J8x/issue 15): pick two photos, the area shows them, switch the layout (undo, redo), Done builds the project for the editor. */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {

    /** The photo cells of the collage (the layout holds other views too). */
    private static List<View> layers(ViewGroup over) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < over.getChildCount(); i++) {
            if (over.getChildAt(i) instanceof CollageStickerView) list.add(over.getChildAt(i));
        }
        return list;
    }

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone size the panel is laid out for
    @Test
    public void twoPhotosMakeACollageProject() throws Exception {
        PhotoLibrary.of(ToolScreens.picture("collage1", 400, 300), ToolScreens.rows("collage2", 300, 400));

        // the picker, as the toolbox opens it
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CollagePhotosActivity.class).putExtra("fromType", 0);
        CollagePhotosActivity photos = Robolectric.buildActivity(CollagePhotosActivity.class, pick).setup().get();
        RecyclerView grid = photos.findViewById(R.id.rvFileItem);
        boolean listed = ToolScreens.until(() -> grid.getChildCount() == 2);
        assertTrue("items " + grid.getAdapter().getItemCount() + " h " + grid.getHeight(), listed);
        // the album drawer opens dark over the grid (its names are white), each album's cover whole (yellow top right)
        ToolScreens.click(photos.findViewById(R.id.tvAlbum));
        ToolScreens.settle(1000);
        Bitmap drawer = FaceScreens.draw(photos.findViewById(R.id.rlFileKind));
        assertEquals(0xFF202020, drawer.getPixel(drawer.getWidth() - 2, drawer.getHeight() - 2));
        View album = ((RecyclerView) photos.findViewById(R.id.rvFileKind)).getChildAt(0), cover = album.findViewById(R.id.ivShow);
        assertEquals(Color.YELLOW, FaceScreens.draw(album).getPixel(cover.getRight() - 2, cover.getTop() + 2));
        ToolScreens.click(grid.getChildAt(0));
        ToolScreens.click(grid.getChildAt(1));
        View next = photos.findViewById(R.id.btnNext);
        assertTrue(next.isEnabled());
        ToolScreens.click(next);
        Intent open = shadowOf(photos).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getStringArrayListExtra("imagePaths").size());

        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, open).setup().get();
        ViewGroup over = collage.findViewById(R.id.tabOverLayer);
        assertTrue(ToolScreens.until(() -> layers(over).size() == 2 && layers(over).get(1).getWidth() > 0));
        assertFalse(collage.findViewById(R.id.tvMovePickHint).isShown());   // the picker hint waits for the picker
        RecyclerView layouts = collage.findViewById(R.id.rvList);
        assertTrue(ToolScreens.until(() -> layouts.getChildCount() == 2));
        // at rest, without scrolling: Back, Done, undo/redo, the tabs and the layout list
        assertTrue(FaceScreens.wholeIn(collage, R.id.ivBack, R.id.btnDone, R.id.ivUndo, R.id.ivRedo, R.id.btnLayout, R.id.btnSize,
                R.id.btnBackground, R.id.btnFrame, R.id.rvList));
        // first layout: side by side
        assertNotEquals(layers(over).get(0).getX(), layers(over).get(1).getX(), 1f);
        // the collage area shows the photos over the background (left: collage2's yellow top, right: collage1's green
        // centre); a tapped cell shows its selected border
        View area = collage.findViewById(R.id.tabContent), a = layers(over).get(0), c = layers(over).get(1);
        int ax = (int) (over.getX() + a.getX()), ay = (int) (over.getY() + a.getY() + a.getHeight() / 4);
        Bitmap shot = FaceScreens.draw(area);
        assertEquals(Color.YELLOW, shot.getPixel(ax, ay));
        assertEquals(Color.GREEN, shot.getPixel((int) (over.getX() + c.getX() + c.getWidth() / 2), (int) (over.getY() + c.getY() + c.getHeight() / 2)));
        FaceScreens.tap(over, a.getX() + a.getWidth() / 2f, a.getY() + a.getHeight() / 2f);
        ToolScreens.settle(300);
        assertEquals(0xFF5062FB, FaceScreens.draw(area).getPixel(ax, ay));
        // the selected photo's edit menu shows over the tabs, Back/Done/undo/redo still above it
        assertTrue(FaceScreens.wholeIn(collage, R.id.btnAdd, R.id.btnCopy, R.id.btnReplace, R.id.btnRestore, R.id.btnDelete, R.id.btnEditDown,
                R.id.ivBack, R.id.btnDone, R.id.ivUndo, R.id.ivRedo));
        ToolScreens.click(layouts.getChildAt(1));
        ToolScreens.settle(300);
        // second layout: one above the other
        assertEquals(layers(over).get(0).getX(), layers(over).get(1).getX(), 1f);
        ToolScreens.click(collage.findViewById(R.id.ivUndo));
        ToolScreens.settle(300);
        assertNotEquals(layers(over).get(0).getX(), layers(over).get(1).getX(), 1f);
        ToolScreens.click(collage.findViewById(R.id.ivRedo));
        ToolScreens.settle(300);
        List<View> stacked = layers(over);
        assertEquals(stacked.get(0).getX(), stacked.get(1).getX(), 1f);

        ToolScreens.click(collage.findViewById(R.id.btnDone));
        Intent[] edit = new Intent[1];
        assertTrue(ToolScreens.until(() -> (edit[0] = shadowOf(collage).getNextStartedActivity()) != null));
        assertEquals(EditActivity.class.getName(), edit[0].getComponent().getClassName());
        assertEquals(1, edit[0].getIntExtra("fromCollageType", 0));
        Project project = DataManager2.getInstance().findCachedProject(edit[0].getLongExtra("projectId", -1));
        assertNotNull(project);
        List<Layer> photoLayers = new ArrayList<>();
        for (Layer l : project.layers) if (!l.showPlus) photoLayers.add(l);
        assertTrue(photoLayers.size() >= 2);
        Layer top = photoLayers.get(photoLayers.size() - 2), bottom = photoLayers.get(photoLayers.size() - 1);
        // stacked: same left edge, the second below the first; each layer's picture is on disk
        assertEquals(top.x, bottom.x, 1f);
        assertTrue(bottom.y > top.y);
        Bitmap b = BitmapFactory.decodeFile(bottom.getImagePath(project.id));
        assertNotNull(b);
    }
}
