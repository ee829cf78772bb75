package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import localserver.LocalServer;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.Async;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.util.PermissionHelper;

/** New project from the gallery (J8: a photo seeded in MediaStore, or a demo picture, tapped in the grid) or the camera (J9) opens the editor on a new project. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")  // room for the grid under the placeholder layout
public class NewProjectGalleryTest {

    /** A picture on disk, the only photo in the MediaStore the gallery queries. */
    static String seedMediaStore(String name) throws Exception {
        String path = ToolScreens.picture(name, 200, 150);
        PhotoLibrary.of(path);
        return path;
    }

    /** Taps the grid cell at position once the album has loaded into it. */
    static void tapGridItem(Activity activity, int position) throws Exception {
        RecyclerView rv = activity.findViewById(R.id.rvFileItem);
        assertTrue(ToolScreens.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position
                && rv.findViewHolderForAdapterPosition(position) != null));
        Thread.sleep(1100);  // the grid's FastClickHelper (process-wide, wall clock) drops a tap within 1 s of an earlier test's
        ToolScreens.click(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void pickedPhotoOpensTheEditorOnANewProject() throws Exception {
        String path = seedMediaStore("gallery");
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.rvFileKind).isShown());  // the album drawer is shut until Album is tapped
        ToolScreens.click(activity.findViewById(R.id.btnSort));   // the album sort opens with its choices
        android.app.Dialog sort = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sort.isShowing() && sort.findViewById(R.id.sortNameDesc).isShown());
        ToolScreens.click(sort.findViewById(R.id.btnCancel));
        android.widget.TextView find = activity.findViewById(R.id.tvFindHistoryProject);   // the link to the moved-pictures help reads its title
        assertTrue(find.isShown() && find.getText().toString().equals(activity.getString(R.string.Cant_find_the_picture_you_want)));

        tapGridItem(activity, 2);  // camera, canvas, then the photo
        // the camera tile's white word is on the dark tile (its lower part), not below it on the light page
        View camera = ((RecyclerView) activity.findViewById(R.id.rvFileItem)).findViewHolderForAdapterPosition(0).itemView;
        Bitmap tile = FaceScreens.draw(camera);
        boolean word = false;
        for (int x = 0; x < tile.getWidth(); x++) word |= Color.red(tile.getPixel(x, camera.findViewById(R.id.ivShow).getBottom() - 18)) > 0xC0;
        assertTrue(word);

        assertTrue(ToolScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        Project project = DataManager2.getInstance().findCachedProject(next.getLongExtra("projectId", 0));
        assertNotNull(project);
        assertTrue(new File(Project.getInfoPath(project.id)).exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void finishHandlerCodeOneReturnsThePath() throws Exception {
        String path = seedMediaStore("gallery1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProjectActivity.class).putExtra("finishHandlerCode", 1);
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();

        tapGridItem(activity, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
    }

    @Test
    public void demoPictureIsDownloadedAndOpensTheEditor() throws Exception {
        LocalServer.start();
        seedMediaStore("gallery2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProjectActivity.class).putExtra("toolboxIndex", 2);
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();

        tapGridItem(activity, 1);  // camera, then the eraser's demo picture (not on the device yet)

        assertTrue(ToolScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("haveUseToolboxDemo", 0));
        Project project = DataManager2.getInstance().findCachedProject(next.getLongExtra("projectId", 0));
        assertEquals(128, project.layers.get(0).width);  // the downloaded demo picture
    }

    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        Async.fresh(PathManager.class, "instance");  // its folders in this test's app dirs, as in a fresh process
        seedMediaStore("camera");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.PERMISSIONS[0], PermissionHelper.PERMISSIONS[1], Manifest.permission.CAMERA);
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();

        ToolScreens.click(activity.findViewById(R.id.ivCamera));

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();  // the capture is on the started list too: off it, so the editor's start is seen
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cerdillac.phototoom.fileprovider", output.getAuthority());
        // the camera app writes the photo through the Uri and answers RESULT_OK
        try (OutputStream out = activity.getContentResolver().openOutputStream(output);
             InputStream in = new FileInputStream(ToolScreens.picture("shot", 120, 90))) {
            in.transferTo(out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        assertTrue(ToolScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(DataManager2.getInstance().findCachedProject(next.getLongExtra("projectId", 0)));
    }
}
