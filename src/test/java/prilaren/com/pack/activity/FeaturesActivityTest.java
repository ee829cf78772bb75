package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.PermissionHelper;

/** Feature landing (issue 15): a filter feature, a photo picked from the album, the editor opens on a project of it. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesActivityTest {

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void pickedPhotoOpensTheEditorWithTheFeature() throws Exception {
        LocalServer.start();
        String photo = ToolScreens.picture("feature-photo", 400, 300);
        PhotoLibrary.of(photo);
        Feature feature = ConfigManager.getInstance().findFeatureByName("Warm_Filter");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturesActivity.class).putExtra("feature", feature);
        FeaturesActivity activity = Robolectric.buildActivity(FeaturesActivity.class, intent).setup().get();
        assertEquals("Warm_Filter", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        View back = activity.findViewById(R.id.iv_back);
        assertTrue(FaceScreens.whole(back) && FaceScreens.whole(activity.findViewById(R.id.tvTitle)));   // Back and the feature's title lead the panel

        // the grid: the header, the camera tile, the feature's demo pictures, then the album (newest first)
        RecyclerView grid = activity.findViewById(R.id.rvFiles);
        assertTrue(ToolScreens.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 2));
        ToolScreens.settle(300);
        assertEquals(activity.getString(R.string.Cant_find_the_picture_you_want),   // the album's hint, opening that dialog
                ((TextView) grid.findViewById(R.id.tvGalleryFindHeaderHint)).getText().toString());
        // the album list waits for the Album tap, which opens it; picking a kind or a second tap closes it
        RecyclerView kinds = activity.findViewById(R.id.rvKinds);
        View album = grid.findViewById(R.id.tvAlbum);
        assertFalse(kinds.isShown() || activity.findViewById(R.id.albumTopBar).isShown());
        ToolScreens.click(album);
        assertTrue(ToolScreens.until(() -> kinds.isShown() && kinds.findViewHolderForAdapterPosition(0) != null));
        ToolScreens.click(kinds.findViewHolderForAdapterPosition(0).itemView);
        assertFalse(kinds.isShown());
        ToolScreens.click(album);
        assertTrue(kinds.isShown());
        ToolScreens.click(album);
        assertFalse(kinds.isShown());
        int last = grid.getAdapter().getItemCount() - 1;   // the album photo, below the header
        grid.scrollToPosition(last);
        assertTrue(ToolScreens.until(() -> grid.findViewHolderForAdapterPosition(last) != null));
        Thread.sleep(1100);  // the grid's FastClickHelper (process-wide, wall clock) drops a tap within 1 s of an earlier test's
        ToolScreens.click(grid.findViewHolderForAdapterPosition(last).itemView);

        Intent[] edit = new Intent[1];
        assertTrue(ToolScreens.until(() -> (edit[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(EditActivity.class.getName(), edit[0].getComponent().getClassName());
        assertEquals("Warm_Filter", ((Feature) edit[0].getSerializableExtra("feature")).name);
        Project project = DataManager2.getInstance().findCachedProject(edit[0].getLongExtra("projectId", -1));
        assertNotNull(project);
        assertEquals(1, project.layers.size());
        Bitmap layer = BitmapFactory.decodeFile(project.layers.get(0).getImagePath(project.id));
        assertNotNull(layer);
        assertEquals(Color.RED, layer.getPixel(layer.getWidth() / 8, layer.getHeight() / 2));
        int[] at = new int[2];   // a tap where Back shows closes the page
        back.getLocationInWindow(at);
        FaceScreens.tap(activity.getWindow().getDecorView(), at[0] + back.getWidth() / 2f, at[1] + back.getHeight() / 2f);
        assertTrue(ToolScreens.finished(activity));
    }

    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    @Test
    public void photoTakenWhileThePageWasRecreatedOpensTheEditorAndFreesTheOldPage() throws Exception {
        LocalServer.start();
        Async.fresh(PathManager.class, "instance");  // its folders in this test's app dirs (the camera's file goes out through the FileProvider), as in a fresh process
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS[0], PermissionHelper.PERMISSIONS[1], Manifest.permission.CAMERA);
        Feature feature = ConfigManager.getInstance().findFeatureByName("Warm_Filter");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturesActivity.class).putExtra("feature", feature);
        ActivityController<FeaturesActivity> page = Robolectric.buildActivity(FeaturesActivity.class, intent).setup();
        java.lang.ref.WeakReference<FeaturesActivity> first = new java.lang.ref.WeakReference<>(page.get());
        int camera = openCamera(page.get());
        File[] taken = new File(PathManager.getInstance().getImagesDir() + "camera/").listFiles();
        File photo = java.util.Arrays.stream(taken).max(java.util.Comparator.comparing(File::getName)).get();
        java.nio.file.Files.copy(new File(ToolScreens.picture("feature-camera", 400, 300)).toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);   // the camera app writes it

        page.recreate();   // turned while the camera app was open
        FeaturesActivity second = page.get();
        second.onActivityResult(camera, Activity.RESULT_OK, null);
        Intent[] edit = new Intent[1];
        assertTrue(ToolScreens.until(() -> (edit[0] = shadowOf(second).getNextStartedActivity()) != null));
        assertEquals(EditActivity.class.getName(), edit[0].getComponent().getClassName());
        assertTrue(ToolScreens.until(() -> { System.gc(); return first.get() == null; }));   // nothing keeps the destroyed page
    }

    /** Taps the camera tile; returns the request code of the camera app's launch. */
    private static int openCamera(FeaturesActivity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.rvFiles);
        assertTrue(ToolScreens.until(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null));
        Thread.sleep(1100);  // the grid's FastClickHelper (process-wide, wall clock) drops a tap within 1 s of an earlier test's
        ToolScreens.click(grid.findViewHolderForAdapterPosition(1).itemView);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera.requestCode;
    }

    @Test
    public void proFeaturesJoinProOpensThePaywall() throws Exception {
        LocalServer.start();
        Feature feature = ConfigManager.getInstance().findFeatureByName("Paper_Watercolor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturesActivity.class).putExtra("feature", feature);
        FeaturesActivity activity = Robolectric.buildActivity(FeaturesActivity.class, intent).setup().get();
        View join = activity.findViewById(R.id.tabJoinPro);
        assertTrue(ToolScreens.until(join::isShown));
        assertTrue(join.getHeight() > 0);   // a button with a size, which a finger can hit
        ToolScreens.click(join);
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().contains(".vip.Vip"));
    }
}
